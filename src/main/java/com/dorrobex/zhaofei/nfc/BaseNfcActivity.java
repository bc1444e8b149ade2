/*
 * Base activity for the NFC screens. It builds a page styled from NFCContants and checks the
 * adapter when it starts. While the screen is resumed, foreground dispatch sends every scanned tag
 * back to this activity, and the result goes to the script callbacks stored in NFCContants.
 * initPage sets up the view, onStart checks whether NFC exists and is switched on, and onResume
 * and onPause turn dispatch on and off as a pair. Success, error and cancel all pass through
 * sendData.
 */
package com.dorrobex.zhaofei.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shared base for the NFC read and write screens. Every exit path reports to the waiting script
 * callbacks through sendData, which also finishes the activity.
 */
public class BaseNfcActivity extends Activity implements View.OnClickListener {
	/**
	 * Built in onStart for this same activity class, so tags dispatched while it is in the
	 * foreground are delivered back to this activity.
	 */
	private PendingIntent mPendingIntent;
	/**
	 * Null when the device has no NFC; onResume and onPause check for this before using it.
	 */
	private NfcAdapter mNfcAdapter;
	/**
	 * Reads all styling from NFCContants, so custom values show only if initPageConfig ran before
	 * the screen opened; views are looked up by name through UZResourcesIDFinder in the
	 * nfc_activity_all layout.
	 */
	public void initPage(){
		setContentView(UZResourcesIDFinder.getResLayoutID("nfc_activity_all"));
		if (NFCContants.mInImmerseState) {
			NFCUtils.setWindowStatusBarColor(this,
					NFCContants.titleBackground);
		}
		RelativeLayout mainLayout = findViewById(UZResourcesIDFinder
				.getResIdID("nfc_activity_main"));
		mainLayout.setBackgroundColor(NFCContants.pageBackground);
		RelativeLayout titleLayout = findViewById(UZResourcesIDFinder
				.getResIdID("nfc_title_layout"));
		titleLayout.setBackgroundColor(NFCContants.titleBackground);
		LayoutParams layoutParams = titleLayout.getLayoutParams();
		layoutParams.height = UZUtility
				.dipToPix(NFCContants.titleLayoutHeight);
		ImageView quit = findViewById(UZResourcesIDFinder
				.getResIdID("nfc_quit"));
		quit.setOnClickListener(this);
		TextView title = findViewById(UZResourcesIDFinder
				.getResIdID("nfc_title"));
		title.setText(NFCContants.title);
		title.setTextColor(NFCContants.titleColor);
		GifImageView centerLogo = findViewById(UZResourcesIDFinder
				.getResIdID("nfc_centerlogo"));
		// With no configured logo, the image from the layout stays in place.
		if (NFCContants.pageCenterLogo != null) {
			centerLogo.setImageDrawable(NFCContants.pageCenterLogo);
			centerLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			centerLogo.setAdjustViewBounds(true);
		}
		TextView centerText = findViewById(UZResourcesIDFinder
				.getResIdID("nfc_centertext"));
		centerText.setText(NFCContants.pageCenterText);
		centerText.setTextColor(NFCContants.pageCenterTextColor);
	}
	@Override
	protected void onStart() {
		super.onStart();
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Debug mode skips both adapter checks, so the page still opens on a device without usable
		// NFC.
		if (!NFCContants.isDebug){
			if (mNfcAdapter== null)
	        {
	            JSONObject ret = new JSONObject();
	    		setJSONObject(ret, "status", false);
	    		JSONObject err = new JSONObject();
	    		setJSONObject(err, "errorCode", 1);
	    		setJSONObject(err, "errorMessage", "您的设备不支持NFC");
				// sendData calls finish, but onStart still runs to the end and builds the pending
				// intent.
				sendData(ret,err);
	        }
	        else if (!mNfcAdapter.isEnabled())
	        {
	            JSONObject ret = new JSONObject();
	    		setJSONObject(ret, "status", false);
	    		JSONObject err = new JSONObject();
	    		setJSONObject(err, "errorCode", 2);
	    		setJSONObject(err, "errorMessage", "请在系统设置中开启NFC");
				sendData(ret,err);
	        }
		}
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()), 0);

	}

	
	@Override
	public void onResume(){
		super.onResume();
		// Null filters and tech lists make the adapter dispatch every discovered tag to this
		// activity while it is resumed.
		if (mNfcAdapter != null){
			if(mPendingIntent != null){
				mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,null,null);

			}
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		if (mNfcAdapter != null) {
			// Dispatch must be turned off before the activity leaves the foreground; onResume
			// turns it on again.
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back counts as a cancel (code 3). sendData finishes the activity instead of
		// super.onBackPressed.
		JSONObject ret = new JSONObject();
		setJSONObject(ret, "status", false);
		JSONObject err = new JSONObject();
		setJSONObject(err, "errorCode", 3);
		setJSONObject(err, "errorMessage", "取消NFC操作");
		sendData(ret, err);
	}
	
	/**
	 * The quit icon is the only view given this listener, so any click is the same cancel (code 3)
	 * as Back.
	 */
	@Override
	public void onClick(View view) {
		//nfc_quit
		JSONObject ret = new JSONObject();
		setJSONObject(ret, "status", false);
		JSONObject err = new JSONObject();
		setJSONObject(err, "errorCode", 3);
		setJSONObject(err, "errorMessage", "取消NFC操作");
		sendData(ret, err);
	}

	/**
	 * A null err means success. A pending readText call takes priority over the event listener, so
	 * the listener hears results only when no read is waiting, and it is never cleared here. Read
	 * and write contexts are answered once and then set to null, so a later screen cannot report
	 * to a stale call.
	 */
	public void sendData(JSONObject ret,JSONObject err) {
		if (err == null) {
			if (NFCContants.readTextContext != null) {
				NFCContants.readTextContext.success(ret, true);
				NFCContants.readTextContext = null;
			} else if (NFCContants.eventListenerContext != null) {
				NFCContants.eventListenerContext.success(ret,false);
			}
			if (NFCContants.writeTextContext != null) {
				NFCContants.writeTextContext.success(ret, true);
				NFCContants.writeTextContext = null;
			}
		} else {
			if (NFCContants.readTextContext != null) {
				NFCContants.readTextContext.error(ret, err, true);
				NFCContants.readTextContext = null;
			} else if (NFCContants.eventListenerContext != null) {
				NFCContants.eventListenerContext.error(ret,err, false);
			}
			if (NFCContants.writeTextContext != null) {
				NFCContants.writeTextContext.error(ret, err, true);
				NFCContants.writeTextContext = null;
			}

		}
		finish();
	}

	public void setJSONObject(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first, e.g. {0x0A, 0xFF} gives
	 * "0AFF". The mask after the shift removes sign extension, so (byte)0xFF gives index 15, not
	 * -1. An empty array gives an empty string.
	 */
	public String ByteArrayToHexString(byte[] inarray) {
        int i, inNum;
        String out = "";
        String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A",
                "B", "C", "D", "E", "F" };
        for (i = 0; i < inarray.length; i++)
        {
            inNum = (inarray[i] >> 4) & 0x0f;
            out += hex[inNum];
            inNum = (inarray[i]) & 0x0f;
            out += hex[inNum];
        }
        return out;
    }
}
