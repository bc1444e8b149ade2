package com.dorrobex.zhaofei.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Reports the scanned tag as JSON through sendData. The tag is read once from the launch intent
 * and again for every tag delivered to onNewIntent.
 */
public class ReadTextActivity extends BaseNfcActivity
{

    private String mTextRecord;

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if(intent != null)
        {
            // Failures on the launch intent are dropped silently, while onNewIntent reports them
            // as errorCode -1.
            try
            {
                parseIntent(intent);
            }
            catch(Exception exception) { }
        }
        initPage();
    }

    public void onNewIntent(Intent intent)
    {
        try
        {
            parseIntent(intent);
        }
        catch(Exception exception)
        {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", false);
            JSONObject err = new JSONObject();
            setJSONObject(err, "errorCode", -1);
            setJSONObject(err, "errorMessage", exception.getMessage());
            sendData(ret, err);
        }
    }

    /**
     * The tag ID is sent as hex. mTextRecord starts as the Ndef type string, or null for a tag
     * without Ndef, and is replaced only when readNfcTag decodes a record. Without the TAG extra,
     * tag is null and getId() throws.
     */
    private void parseIntent(Intent intent)
        throws Exception
    {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String tagId = ByteArrayToHexString(tag.getId());
        Ndef ndef = Ndef.get(tag);
        if(ndef != null)
            mTextRecord = ndef.getType();
        else
            mTextRecord = null;
        // readNfcTag can send a failure result itself, and the success result below is still sent
        // afterwards.
        readNfcTag(intent);
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        setJSONObject(ret, "result", mTextRecord);
        setJSONObject(ret, "tagId", tagId);
        sendData(ret, null);
    }

    /**
     * Only NDEF_DISCOVERED intents are decoded. Other actions leave mTextRecord as the caller set
     * it.
     */
    private void readNfcTag(Intent intent)
        throws Exception
    {
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))
        {
            Parcelable rawMessages[] = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // A null array and an empty array both report errorCode 8.
            if(rawMessages == null)
            {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "errorCode", 8);
                setJSONObject(err, "errorMessage", "\u4ECE\u6807\u7B7E\u8BFB\u53D6\u6570\u636EParcelable\u5BF9\u8C61\u4E3A\u7A7A");
                sendData(ret, err);
            } else
            if(rawMessages.length <= 0)
            {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "errorCode", 8);
                setJSONObject(err, "errorMessage", "\u4ECE\u6807\u7B7E\u8BFB\u53D6\u6570\u636EParcelable\u5BF9\u8C61\u4E3A\u7A7A");
                sendData(ret, err);
            } else
            {
                NdefMessage messages[] = new NdefMessage[rawMessages.length];
                for(int i = 0; i < rawMessages.length; i++)
                    messages[i] = (NdefMessage)rawMessages[i];

                // Only the first record of the first message is examined. Any later records or
                // messages are ignored.
                NdefRecord record = messages[0].getRecords()[0];
                // Within the well-known type, only the Text RTD is accepted; anything else gives
                // errorCode 9.
                if(record.getTnf() == NdefRecord.TNF_WELL_KNOWN)
                {
                    if(!Arrays.equals(record.getType(), NdefRecord.RTD_TEXT))
                    {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        setJSONObject(ret, "status", false);
                        setJSONObject(err, "errorCode", 9);
                        setJSONObject(err, "errorMessage", "NFC\u6570\u636E\u4E0D\u662FNDEF\u6587\u672C\u683C\u5F0F\u6570\u636E");
                        sendData(ret, err);
                    } else
                    {
                        // Status byte: bit 7 selects UTF-16, low 6 bits hold the language code length
                        byte payload[] = record.getPayload();
                        String encoding;
                        if((0x80 & payload[0]) == 0)
                            encoding = "UTF-8";
                        else
                            encoding = "UTF-16";
                        int languageLength = 0x3F & payload[0];
                        // The text starts after the status byte and the language bytes. For
                        // payload {0x02,'z','h','h','i'}, languageLength = 2, offset = 3 and
                        // length = 5 - 1 - 2 = 2, giving "hi".
                        mTextRecord = new String(payload, languageLength + 1, payload.length - 1 - languageLength, encoding);
                    }
                } else
                {
                    // MIME media payloads are taken whole as UTF-8. Any other TNF reports
                    // errorCode 9.
                    if(record.getTnf() == NdefRecord.TNF_MIME_MEDIA)
                        mTextRecord = new String(record.getPayload(), "UTF-8");
                    else
                    {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        setJSONObject(ret, "status", false);
                        setJSONObject(err, "errorCode", 9);
                        setJSONObject(err, "errorMessage", "NFC\u6570\u636E\u4E0D\u662FNDEF\u6587\u672C\u683C\u5F0F\u6570\u636E");
                        sendData(ret, err);
                    }
                }
            }
        }
    }
}
