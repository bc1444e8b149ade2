/*
 * Script-facing module that checks NFC support, configures the NFC screen, and launches the read
 * and write activities. Each script call stores its settings or callback in NFCContants statics.
 * readText and writeText then start ReadTextActivity or WriteTextActivity, whose sendData later
 * answers and clears those contexts. For custom styling to apply, initPageConfig has to run before
 * a read or write, and any value it does not receive keeps whatever an earlier call set.
 * getRealPath and its helpers turn a logo reference into a local file that the GIF or bitmap
 * loader can open.
 */
package com.dorrobex.zhaofei.nfc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class NfcModule extends UZModule {

	/**
	 * Records the immersive state for each new module instance, so BaseNfcActivity knows whether
	 * to tint the status bar with the title color.
	 */
	public NfcModule(UZWebView webView) {
		super(webView);
		NFCContants.mInImmerseState = inImmerseState();
	}

	/**
	 * Replies through errorPublic, with a msg field and no errorCode, unlike the errors the
	 * activities send.
	 */
	public void jsmethod_readingAvailable(UZModuleContext moduleContext) {
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context());
		if (nfcAdapter== null)
        {
            errorPublic(moduleContext, "Your device does not support NFC");
            return;
        }
        

        if (!nfcAdapter.isEnabled())
        {
            errorPublic(moduleContext, "NFC not opened");
            return;
        }
        successPublic(moduleContext);
	}

	/**
	 * Only one listener is kept, and a second call replaces the first. BaseNfcActivity.sendData
	 * reports to it only when no readText call is pending.
	 */
	public void jsmethod_addEventListener(UZModuleContext moduleContext) {
		NFCContants.eventListenerContext = moduleContext;
	}
	public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
		NFCContants.eventListenerContext = null;
	}
	
	/**
	 * Each color falls back to its default when parsing throws, e.g. a backgroundColor of "abc"
	 * leaves the page #f5f5f5. When title or center is absent, those statics keep their previous
	 * values and are not reset.
	 */
	public void jsmethod_initPageConfig(UZModuleContext moduleContext) {
		NFCContants.isDebug = moduleContext.optBoolean("isDebug",false);
		String pageBackground = moduleContext.optString("backgroundColor",
				"#f5f5f5");
		try {
			NFCContants.pageBackground = UZCoreUtil.parseColor(pageBackground);
		} catch (Exception e) {
			NFCContants.pageBackground = UZCoreUtil.parseColor("#f5f5f5");
		}
		JSONObject titleObj = moduleContext.optJSONObject("title");
		if (titleObj != null) {
			String titleBackColor = titleObj.optString("background", "#48C997");
			String title = titleObj.optString("text", "请读卡");
			String titleColor =  titleObj.optString("color", "#FFFFFF");
			// Stored as given; BaseNfcActivity passes it through UZUtility.dipToPix when it sizes
			// the title bar.
			int layoutHeight = titleObj.optInt("layoutHeight", 45);
			try {
				NFCContants.titleBackground = UZCoreUtil.parseColor(titleBackColor);
			} catch (Exception e) {
				NFCContants.titleBackground = UZCoreUtil.parseColor("#48C997");
			}
			NFCContants.title = title;
			try {
				NFCContants.titleColor = UZCoreUtil.parseColor(titleColor);
			} catch (Exception e) {
				NFCContants.titleColor = UZCoreUtil.parseColor("#FFFFFF");
			}
			NFCContants.titleLayoutHeight = layoutHeight;
		}
		JSONObject centerObj = moduleContext.optJSONObject("center");
		if (centerObj != null) {
			String logo = centerObj.optString("logo");
			String centerText = centerObj.optString("text", "请将NFC标签或者贴纸靠近手机背面");
			String centerTextColor = centerObj.optString("color", "#000000");
			String path = UZUtility.makeRealPath(logo, getWidgetInfo());
			if (TextUtils.isEmpty(path)) {
				NFCContants.pageCenterLogo = null;
			} else {
				File img_file = getRealPath(path);
				if (img_file == null) {
					NFCContants.pageCenterLogo = null;
				} else {
					// The suffix test uses the logo string as supplied, not the resolved path. Any
					// load failure leaves no logo, so the layout's own image shows.
					if (logo.endsWith("gif")) {
						try {
							GifDrawable gifDrawable = new GifDrawable(
									img_file.getPath());
							NFCContants.pageCenterLogo = gifDrawable;
						} catch (IOException e) {
							e.printStackTrace();
							NFCContants.pageCenterLogo = null;
						}
					} else {
						Bitmap bm = UZUtility.getLocalImage(img_file
								.getPath());
						if (bm == null) {
							NFCContants.pageCenterLogo = null;
						} else {
							NFCContants.pageCenterLogo = new BitmapDrawable(
									bm);
						}
					}
				}
			}
			NFCContants.pageCenterText = centerText;
			try {
				NFCContants.pageCenterTextColor = UZCoreUtil.parseColor(centerTextColor);
			} catch (Exception e) {
				NFCContants.pageCenterTextColor = UZCoreUtil.parseColor("#000000");
			}
		}
		successPublic(moduleContext);
	}

	public void jsmethod_readText(UZModuleContext moduleContext) {
		// Stored before the activity starts, so that activity's sendData can answer this call.
		NFCContants.readTextContext = moduleContext;
		Intent intent = new Intent(activity(), ReadTextActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void jsmethod_writeText(UZModuleContext moduleContext) {
		String writeInfo = moduleContext.optString("data");
		// Empty data is rejected here with error code 4; no context is stored and no screen opens.
		if(TextUtils.isEmpty(writeInfo)){
			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			setJSONObject(ret, "status", false);
			setJSONObject(err, "errorCode", 4);
			setJSONObject(err, "errorMessage", "写入数据不能为空");
			moduleContext.error(ret, err, true);
			return;
		}
		NFCContants.writeTextContext = moduleContext;
		Intent intent = new Intent(activity(), WriteTextActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("WriteData",writeInfo);
		startActivity(intent);
	}

	// Asset files are copied to external storage so they can be read as a plain file.
	public File getRealPath(String fileUrl) {
		// Asset URLs map to the external storage root under the lower-cased last path segment,
		// e.g. ".../android_asset/img/Logo.png" becomes "logo.png". An existing file with that
		// name is reused without copying. When guessInputStream gives null, nothing is copied and
		// the file is still returned. A failed copy deletes the file and returns null.
		File file = null;
		if (fileUrl.contains("android_asset")) {
			String temPath = fileUrl
					.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.length())
					.toLowerCase();
			file = new File(Environment.getExternalStorageDirectory(), temPath);
			if (!file.exists()) {
				try {
					InputStream inputStream = UZUtility
							.guessInputStream(fileUrl);
					if (null != inputStream) {
						copy(inputStream, file);
					}
				} catch (Exception e) {
					file.delete();
					return null;
				}
			}

		} else if (fileUrl.contains("file://")) {
			file = new File(substringAfter(fileUrl, "file://"));
		} else {
			file = new File(fileUrl);
		}
		return file;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1. The nested finally blocks close the output
	 * stream even if closing the input throws, and the caller's input stream is closed here.
	 */
	private void copy(InputStream inputStream, File dstFile) throws Exception {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(dstFile);
			if (!dstFile.exists()) {
				dstFile.createNewFile();
			}
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = inputStream.read(temp)) != -1) {
				outputStream.write(temp, 0, i);
			}
		} finally {
			try {
				if (null != inputStream) {
					inputStream.close();
				}
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		}
	}

	/**
	 * Splits at the first match, so substringAfter("a=b=c", "=") gives "b=c". A null or empty str
	 * comes back unchanged, and a null or missing separator gives an empty string.
	 */
	public static String substringAfter(final String str,
			final String separator) {
		if (isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		final int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	public static boolean isEmpty(final CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	public void successPublic(UZModuleContext moduleContext) {
		successPublic(moduleContext,true);
	}
	/**
	 * A null context is ignored, so callers need not check for it.
	 */
	public void successPublic(UZModuleContext moduleContext,boolean status) { JSONObject ret = new JSONObject();

		try {
			ret.put("status", status);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		if (moduleContext != null) {
			moduleContext.success(ret, false);
		}
	}
	
	/**
	 * Writes status true and evenType "Result" into the caller's own object before sending it.
	 */
	public void successPublicJSON(UZModuleContext moduleContext, JSONObject ret) {
		if (moduleContext != null) {
			try {
				ret.put("status", true);
				ret.put("evenType", "Result");
			} catch (Exception e) {
				
			}
			
			moduleContext.success(ret,false);
		}
	}

	public void errorPublic(UZModuleContext moduleContext, String msg) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			err.put("msg", msg);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		if (moduleContext != null) {
			moduleContext.error(ret, err, false);
		}
	}

	/**
	 * A put that throws is printed and otherwise ignored, leaving the key unset.
	 */
	public void setJSONObject(JSONObject json, String key, Object value) {
		try {
			json.put(key,value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
