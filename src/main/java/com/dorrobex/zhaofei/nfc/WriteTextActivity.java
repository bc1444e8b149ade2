/*
 * Writes the text passed in the launch intent onto NFC tags. onCreate stores the "WriteData" extra
 * in mText and calls initPage. Each tag delivered to onNewIntent is wrapped in a one-record NDEF
 * message built by createTextRecord. The message is written through Ndef when the tag supports it.
 * Otherwise the tag is formatted with the message through NdefFormatable, and a tag with neither
 * technology is reported as errorCode 7. Every outcome goes out through sendData as a result
 * object plus either an error object or null.
 */
package com.dorrobex.zhaofei.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Writes the "WriteData" extra as a single NDEF text record to each tag presented, and reports the
 * outcome through sendData.
 */
public class WriteTextActivity extends BaseNfcActivity
{

    /**
     * Replaced in onCreate by the extra, which may be null. TextUtils.isEmpty treats null and ""
     * alike, so both empty checks catch a missing extra.
     */
    private String mText = "";

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mText = getIntent().getStringExtra("WriteData");
        // An empty extra is reported here, but the page still opens. Every tag scanned later gets
        // the same errorCode 4 from onNewIntent, and nothing is written.
        if(TextUtils.isEmpty(mText))
        {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "errorCode", 4);
            setJSONObject(err, "errorMessage", "\u5199\u5165\u6570\u636E\u4E0D\u80FD\u4E3A\u7A7A");
            sendData(ret, err);
        }
        initPage();
    }

    public void onNewIntent(Intent intent)
    {
        if(TextUtils.isEmpty(mText))
        {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "errorCode", 4);
            setJSONObject(err, "errorMessage", "\u5199\u5165\u6570\u636E\u4E0D\u80FD\u4E3A\u7A7A");
            sendData(ret, err);
        } else
        {
            try
            {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // The message is built before the tag is inspected, so the same bytes serve both
                // the Ndef write and the format path.
                NdefMessage message = new NdefMessage(new NdefRecord[] {
                    createTextRecord(mText)
                });
                // The encoded message size in bytes, checked against the tag's capacity before any
                // write is attempted.
                int size = message.toByteArray().length;
                Ndef ndef = Ndef.get(tag);
                if(ndef != null)
                {
                    // The connection is opened before the writable and capacity checks, and each
                    // early return below closes it before reporting.
                    ndef.connect();
                    if(!ndef.isWritable())
                    {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        setJSONObject(ret, "status", false);
                        setJSONObject(err, "errorCode", 5);
                        setJSONObject(err, "errorMessage", "NFC Tag\u662F\u53EA\u8BFB\u7684");
                        ndef.close();
                        sendData(ret, err);
                        return;
                    }
                    // The write is refused when the encoded message is larger than the tag's
                    // capacity. For example, a 50-byte message on a tag with a maximum of 48
                    // reports errorCode 6 and nothing is written.
                    if(ndef.getMaxSize() < size)
                    {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        setJSONObject(ret, "status", false);
                        setJSONObject(err, "errorCode", 6);
                        setJSONObject(err, "errorMessage", "NFC Tag\u7684\u7A7A\u95F4\u4E0D\u8DB3");
                        ndef.close();
                        sendData(ret, err);
                        return;
                    }
                    ndef.writeNdefMessage(message);
                    ndef.close();
                    JSONObject ret = new JSONObject();
                    setJSONObject(ret, "status", true);
                    setJSONObject(ret, "result", "\u5199\u5165\u6210\u529F");
                    sendData(ret, null);
                } else
                {
                    // A tag without Ndef support may still be formattable. format both prepares
                    // the tag and writes the message in one call.
                    NdefFormatable formatable = NdefFormatable.get(tag);
                    if(formatable != null)
                    {
                        try
                        {
                            formatable.connect();
                            formatable.format(message);
                            JSONObject ret = new JSONObject();
                            setJSONObject(ret, "status", true);
                            setJSONObject(ret, "result", "\u5199\u5165\u6210\u529F");
                            sendData(ret, null);
                            // Returning inside the try still runs the finally block, so the
                            // formatable connection is closed on success as well as on failure.
                            return;
                        }
                        catch(Exception exception)
                        {
                            // A failure in connect or format is reported as errorCode -1 with the
                            // exception's message. No Ndef retry is made.
                            JSONObject ret = new JSONObject();
                            JSONObject err = new JSONObject();
                            setJSONObject(ret, "status", false);
                            setJSONObject(err, "errorCode", -1);
                            setJSONObject(err, "errorMessage", exception.getMessage());
                            sendData(ret, err);
                        }
                        finally
                        {
                            formatable.close();
                        }
                    } else
                    {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        setJSONObject(ret, "status", false);
                        setJSONObject(err, "errorCode", 7);
                        setJSONObject(err, "errorMessage", "\u8BE5NFC\u6807\u7B7E\u4E0D\u652F\u6301NDEF\u683C\u5F0F");
                        sendData(ret, err);
                    }
                }
            }
            catch(Exception exception)
            {
                // Any exception not caught above ends here, including one from connect,
                // writeNdefMessage or building the message. It is reported as errorCode -1 with
                // its message.
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "errorCode", -1);
                setJSONObject(err, "errorMessage", exception.getMessage());
                sendData(ret, err);
                return;
            }
        }
    }

    /**
     * Static and free of activity state, so it can build a record for any string. The record's ID
     * is left empty.
     */
    public static NdefRecord createTextRecord(String text)
    {
        // Text record payload: status byte (UTF-8, language code length), language code, text
        byte languageBytes[] = Locale.CHINA.getLanguage().getBytes(Charset.forName("US-ASCII"));
        byte textBytes[] = text.getBytes(Charset.forName("UTF-8"));
        // The status byte is just the language length, so bit 7 stays clear and the text is marked
        // UTF-8. The length must stay below 64 to fit the low 6 bits.
        // With Locale.CHINA the language code is "zh" (2 bytes). Text "hi" gives 1 + 2 + 2 = 5
        // payload bytes and status byte 2.
        byte payload[] = new byte[1 + (languageBytes.length + textBytes.length)];
        payload[0] = (byte)languageBytes.length;
        System.arraycopy(languageBytes, 0, payload, 1, languageBytes.length);
        System.arraycopy(textBytes, 0, payload, 1 + languageBytes.length, textBytes.length);
        // A well-known TNF with the Text RTD is the pair that ReadTextActivity decodes using this
        // status byte.
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
    }
}
