package com.dorrobex.zhaofei.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Reports the scanned tag as JSON through sendDate. The tag is read once from the launch intent
 * and again for every tag delivered to onNewIntent.
 */
public class ReadTextActivity extends BaseNfcActivity
{

    private String mTextRecord;

    public ReadTextActivity()
    {
    }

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
                parentIntent(intent);
            }
            catch(Exception exception) { }
        }
        onReadeCreate();
    }

    public void onNewIntent(Intent intent)
    {
        try
        {
            parentIntent(intent);
        }
        catch(Exception exception)
        {
            JSONObject jsonobject = new JSONObject();
            setJSONObject(jsonobject, "status", Boolean.valueOf(false));
            JSONObject jsonobject1 = new JSONObject();
            setJSONObject(jsonobject1, "errorCode", Integer.valueOf(-1));
            setJSONObject(jsonobject1, "errorMessage", exception.getMessage());
            sendDate(jsonobject, jsonobject1);
        }
    }

    /**
     * The tag ID is sent as hex. mTextRecord starts as the Ndef type string, or null for a tag
     * without Ndef, and is replaced only when readNfcTag decodes a record. Without the TAG extra,
     * tag is null and getId() throws.
     */
    private void parentIntent(Intent intent)
        throws Exception
    {
        Tag tag = (Tag)intent.getParcelableExtra("android.nfc.extra.TAG");
        String s = ByteArrayToHexString(tag.getId());
        Ndef ndef = Ndef.get(tag);
        if(ndef != null)
            mTextRecord = ndef.getType();
        else
            mTextRecord = null;
        // readNfcTag can send a failure result itself, and the success result below is still sent
        // afterwards.
        readNfcTag(intent);
        JSONObject jsonobject = new JSONObject();
        setJSONObject(jsonobject, "status", Boolean.valueOf(true));
        setJSONObject(jsonobject, "result", mTextRecord);
        setJSONObject(jsonobject, "tagId", s);
        sendDate(jsonobject, null);
    }

    /**
     * Only NDEF_DISCOVERED intents are decoded. Other actions leave mTextRecord as the caller set
     * it.
     */
    private void readNfcTag(Intent intent)
        throws Exception
    {
        if("android.nfc.action.NDEF_DISCOVERED".equals(intent.getAction()))
        {
            Parcelable aparcelable[] = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
            String s = "UTF-8";
            // A null array and an empty array both report errorCode 8.
            if(aparcelable == null)
            {
                JSONObject jsonobject2 = new JSONObject();
                JSONObject jsonobject3 = new JSONObject();
                setJSONObject(jsonobject2, "status", Boolean.valueOf(false));
                setJSONObject(jsonobject3, "errorCode", Integer.valueOf(8));
                setJSONObject(jsonobject3, "errorMessage", "\u4ECE\u6807\u7B7E\u8BFB\u53D6\u6570\u636EParcelable\u5BF9\u8C61\u4E3A\u7A7A");
                sendDate(jsonobject2, jsonobject3);
            } else
            if(aparcelable.length <= 0)
            {
                JSONObject jsonobject = new JSONObject();
                JSONObject jsonobject1 = new JSONObject();
                setJSONObject(jsonobject, "status", Boolean.valueOf(false));
                setJSONObject(jsonobject1, "errorCode", Integer.valueOf(8));
                setJSONObject(jsonobject1, "errorMessage", "\u4ECE\u6807\u7B7E\u8BFB\u53D6\u6570\u636EParcelable\u5BF9\u8C61\u4E3A\u7A7A");
                sendDate(jsonobject, jsonobject1);
            } else
            {
                NdefMessage andefmessage[] = new NdefMessage[aparcelable.length];
                for(int i = 0; i < aparcelable.length; i++)
                    andefmessage[i] = (NdefMessage)aparcelable[i];

                // Only the first record of the first message is examined. Any later records or
                // messages are ignored.
                NdefRecord ndefrecord = andefmessage[0].getRecords()[0];
                // TNF 1 is the well-known type. Within it, only the Text RTD is accepted; anything
                // else gives errorCode 9.
                if(ndefrecord.getTnf() == 1)
                {
                    if(!Arrays.equals(ndefrecord.getType(), android.nfc.NdefRecord.RTD_TEXT))
                    {
                        JSONObject jsonobject8 = new JSONObject();
                        JSONObject jsonobject9 = new JSONObject();
                        setJSONObject(jsonobject8, "status", Boolean.valueOf(false));
                        setJSONObject(jsonobject9, "errorCode", Integer.valueOf(9));
                        setJSONObject(jsonobject9, "errorMessage", "NFC\u6570\u636E\u4E0D\u662FNDEF\u6587\u672C\u683C\u5F0F\u6570\u636E");
                        sendDate(jsonobject8, jsonobject9);
                    } else
                    {
                        // Status byte: bit 7 selects UTF-16, low 6 bits hold the language code length
                        byte abyte0[] = ndefrecord.getPayload();
                        String s1;
                        int j;
                        // -128 is the 0x80 mask on the status byte.
                        if((-128 & abyte0[0]) == 0)
                            s1 = s;
                        else
                            s1 = "UTF-16";
                        j = 63 & abyte0[0];
                        // The text starts after the status byte and j language bytes. For payload
                        // {0x02,'z','h','h','i'}, j = 2, offset = 3 and length = 5 - 1 - 2 = 2,
                        // giving "hi".
                        mTextRecord = new String(abyte0, j + 1, (-1 + abyte0.length) - j, s1);
                    }
                } else
                {
                    // TNF 2 (MIME media) payloads are taken whole as UTF-8. Any other TNF reports
                    // errorCode 9.
                    boolean flag1 = ndefrecord.getTnf() == 2;
                    if(flag1)
                        mTextRecord = new String(ndefrecord.getPayload(), "UTF-8");
                    else
                    {
                        JSONObject jsonobject5 = new JSONObject();
                        JSONObject jsonobject6 = new JSONObject();
                        setJSONObject(jsonobject5, "status", Boolean.valueOf(false));
                        setJSONObject(jsonobject6, "errorCode", Integer.valueOf(9));
                        setJSONObject(jsonobject6, "errorMessage", "NFC\u6570\u636E\u4E0D\u662FNDEF\u6587\u672C\u683C\u5F0F\u6570\u636E");
                        sendDate(jsonobject5, jsonobject6);
                    }
                }
            }
        } else
        {
            boolean flag = "android.nfc.action.TAG_DISCOVERED".equals(intent.getAction());
            if(!flag)
                flag = "android.nfc.action.TECH_DISCOVERED".equals(intent.getAction());
        }
    }
}
