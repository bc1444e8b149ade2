package com.dorrobex.zhaofei.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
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
 * outcome through sendDate.
 */
public class WriteTextActivity extends BaseNfcActivity
{

    private String mText;

    public WriteTextActivity()
    {
        mText = "";
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mText = getIntent().getStringExtra("WriteData");
        // Missing or empty text reports errorCode 4, but the activity still starts reading. Every
        // later tag then repeats code 4 in onNewIntent.
        if(TextUtils.isEmpty(mText))
        {
            JSONObject jsonobject = new JSONObject();
            JSONObject jsonobject1 = new JSONObject();
            setJSONObject(jsonobject, "status", Boolean.valueOf(false));
            setJSONObject(jsonobject1, "errorCode", Integer.valueOf(4));
            setJSONObject(jsonobject1, "errorMessage", "\u5199\u5165\u6570\u636E\u4E0D\u80FD\u4E3A\u7A7A");
            sendDate(jsonobject, jsonobject1);
        }
        onReadeCreate();
    }

    public void onNewIntent(Intent intent)
    {
        boolean flag = TextUtils.isEmpty(mText);
        Boolean boolean1 = Boolean.valueOf(false);
        if(flag)
        {
            JSONObject jsonobject6 = new JSONObject();
            JSONObject jsonobject7 = new JSONObject();
            setJSONObject(jsonobject6, "status", boolean1);
            setJSONObject(jsonobject7, "errorCode", Integer.valueOf(4));
            setJSONObject(jsonobject7, "errorMessage", "\u5199\u5165\u6570\u636E\u4E0D\u80FD\u4E3A\u7A7A");
            sendDate(jsonobject6, jsonobject7);
        } else
        {
            try
            {
                Tag tag = (Tag)intent.getParcelableExtra("android.nfc.extra.TAG");
                NdefMessage ndefmessage = new NdefMessage(new NdefRecord[] {
                    createTextRecord(mText)
                });
                // i is the encoded message size in bytes, checked against the tag's capacity
                // before any write is attempted.
                int i = ndefmessage.toByteArray().length;
                Ndef ndef = Ndef.get(tag);
                if(ndef != null)
                {
                    // The connection is required by writeNdefMessage. Read-only tags stop with
                    // errorCode 5 and tags that are too small stop with errorCode 6, both before
                    // writing.
                    ndef.connect();
                    if(!ndef.isWritable())
                    {
                        JSONObject jsonobject4 = new JSONObject();
                        JSONObject jsonobject5 = new JSONObject();
                        setJSONObject(jsonobject4, "status", boolean1);
                        setJSONObject(jsonobject5, "errorCode", Integer.valueOf(5));
                        setJSONObject(jsonobject5, "errorMessage", "NFC Tag\u662F\u53EA\u8BFB\u7684");
                        ndef.close();
                        sendDate(jsonobject4, jsonobject5);
                        return;
                    }
                    if(ndef.getMaxSize() < i)
                    {
                        JSONObject jsonobject2 = new JSONObject();
                        JSONObject jsonobject3 = new JSONObject();
                        setJSONObject(jsonobject2, "status", boolean1);
                        setJSONObject(jsonobject3, "errorCode", Integer.valueOf(6));
                        setJSONObject(jsonobject3, "errorMessage", "NFC Tag\u7684\u7A7A\u95F4\u4E0D\u8DB3");
                        ndef.close();
                        sendDate(jsonobject2, jsonobject3);
                        return;
                    }
                    ndef.writeNdefMessage(ndefmessage);
                    ndef.close();
                    JSONObject jsonobject = new JSONObject();
                    setJSONObject(jsonobject, "status", Boolean.valueOf(true));
                    setJSONObject(jsonobject, "result", "\u5199\u5165\u6210\u529F");
                    sendDate(jsonobject, null);
                } else
                {
                    // A tag without NDEF that can be formatted gets formatted and written in one
                    // step. Failures there report -1, and tags supporting neither technology
                    // report errorCode 7.
                    NdefFormatable ndefformatable = NdefFormatable.get(tag);
                    if(ndefformatable != null)
                    {
                        try
                        {
                            ndefformatable.connect();
                            ndefformatable.format(ndefmessage);
                            JSONObject jsonobject9 = new JSONObject();
                            setJSONObject(jsonobject9, "status", Boolean.valueOf(true));
                            setJSONObject(jsonobject9, "result", "\u5199\u5165\u6210\u529F");
                            sendDate(jsonobject9, null);
                            return;
                        }
                        catch(Exception exception)
                        {
                            JSONObject jsonobject10 = new JSONObject();
                            JSONObject jsonobject11 = new JSONObject();
                            setJSONObject(jsonobject10, "status", boolean1);
                            setJSONObject(jsonobject11, "errorCode", Integer.valueOf(-1));
                            setJSONObject(jsonobject11, "errorMessage", exception.getMessage());
                            sendDate(jsonobject10, jsonobject11);
                        }
                        finally
                        {
                            ndefformatable.close();
                        }
                    } else
                    {
                        JSONObject jsonobject8 = new JSONObject();
                        JSONObject jsonobject12 = new JSONObject();
                        setJSONObject(jsonobject8, "status", boolean1);
                        setJSONObject(jsonobject12, "errorCode", Integer.valueOf(7));
                        setJSONObject(jsonobject12, "errorMessage", "\u8BE5NFC\u6807\u7B7E\u4E0D\u652F\u6301NDEF\u683C\u5F0F");
                        sendDate(jsonobject8, jsonobject12);
                    }
                }
            }
            catch(Exception exception1)
            {
                // Any other failure, such as a missing TAG extra or I/O during connect or write,
                // reports -1 with the exception message.
                JSONObject jsonobject = new JSONObject();
                JSONObject jsonobject1 = new JSONObject();
                setJSONObject(jsonobject, "status", boolean1);
                setJSONObject(jsonobject1, "errorCode", Integer.valueOf(-1));
                setJSONObject(jsonobject1, "errorMessage", exception1.getMessage());
                sendDate(jsonobject, jsonobject1);
                return;
            }
        }
    }

    /**
     * Builds a well-known Text record in the layout ReadTextActivity decodes.
     */
    public static NdefRecord createTextRecord(String s)
    {
        // Text record payload: status byte (UTF-8, language code length), language code, text
        byte abyte0[] = Locale.CHINA.getLanguage().getBytes(Charset.forName("US-ASCII"));
        byte abyte1[] = s.getBytes(Charset.forName("UTF-8"));
        // The status byte is just the language length, so bit 7 stays clear and the text is marked
        // UTF-8. The length must stay below 64 to fit the low 6 bits.
        int i = 0 + abyte0.length;
        // With Locale.CHINA the language code is "zh" (2 bytes). Text "hi" gives 1 + 2 + 2 = 5
        // payload bytes and status byte 2.
        byte abyte2[] = new byte[1 + (abyte0.length + abyte1.length)];
        abyte2[0] = (byte)i;
        System.arraycopy(abyte0, 0, abyte2, 1, abyte0.length);
        System.arraycopy(abyte1, 0, abyte2, 1 + abyte0.length, abyte1.length);
        // The record ID is empty.
        return new NdefRecord(android.nfc.NdefRecord.TNF_WELL_KNOWN, android.nfc.NdefRecord.RTD_TEXT, new byte[0], abyte2);
    }
}
