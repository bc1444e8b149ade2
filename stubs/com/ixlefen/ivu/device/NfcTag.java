// Stand-in for an NFC tag, a device: it presents itself as the phone's NFC service does, as an
// intent with the tag, its id and the NDEF message it holds, and keeps in memory what is written
// to it. Robolectric's connect() only sets a flag, so the tag comes already connected to the
// technology it offers.
package com.ixlefen.ivu.device;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public class NfcTag extends INfcTag.Default {
	/** The kinds a user can hold; the text is the one a TEXT, MIME, URI or READ_ONLY tag holds. */
	public enum Kind { TEXT, MIME, URI, EMPTY, READ_ONLY, SMALL, FORMATABLE, NO_NDEF }

	private static final int OK = 0, ERROR_IO = -1;
	private static int count;
	public final byte[] id = {0x04, (byte) 0xE1, 0x0A, (byte) ++count};
	private boolean ndef = true, formatable, writable = true;
	private int maxSize = 137;
	private NdefMessage message;

	public NfcTag(Kind kind, String text) {
		switch (kind) {
			case TEXT: case READ_ONLY:
				message = new NdefMessage(NdefRecord.createTextRecord("en", text));
				writable = kind == Kind.TEXT;
				break;
			case MIME:
				message = new NdefMessage(NdefRecord.createMime("text/plain", text.getBytes(StandardCharsets.UTF_8)));
				break;
			case URI:
				message = new NdefMessage(NdefRecord.createUri(text));
				break;
			case SMALL:
				maxSize = 4;
				break;
			case FORMATABLE:
				formatable = true;
				// fall through
			case NO_NDEF:
				ndef = false;
				break;
			default:
		}
	}

	/**
	 * The intent the phone sends for the tag with this action; an NDEF_DISCOVERED one is typed by
	 * the first record of the message that the tag holds.
	 */
	public Intent intent(String action) {
		Intent intent = new Intent(action);
		if (message != null) {
			NdefRecord first = message.getRecords()[0];
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
				intent.setDataAndType(first.toUri(), first.toMimeType());
			}
			intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
		}
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag());
		intent.putExtra(NfcAdapter.EXTRA_ID, id);
		return intent;
	}

	private Tag tag() {
		Bundle extras = new Bundle();
		int tech = ndef ? TagTechnology.NDEF : formatable ? TagTechnology.NDEF_FORMATABLE : TagTechnology.NFC_A;
		if (ndef) {
			extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
			extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
			extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
			extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		}
		Tag tag = new Tag(id, new int[] {tech}, new Bundle[] {extras}, 1, 0, this);
		tag.setConnectedTechnology(tech);
		return tag;
	}

	public NdefMessage message() {
		return message;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	@Override
	public boolean isNdef(int handle) {
		return ndef;
	}

	@Override
	public int ndefWrite(int handle, NdefMessage written) {
		if (!writable || written.getByteArrayLength() > maxSize) {
			return ERROR_IO;
		}
		message = written;
		return OK;
	}

	@Override
	public int formatNdef(int handle, byte[] key) {
		if (!formatable) {
			return ERROR_IO;
		}
		formatable = false;
		ndef = true;
		return OK;
	}
}
