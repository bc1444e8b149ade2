/*
 * Static state shared by NfcModule and the NFC activities: script calls write the page styling and
 * pending callbacks here, and the activities read them to build their page and report results.
 */
package com.dorrobex.zhaofei.nfc;

import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class NFCContants {
	/**
	 * When true, BaseNfcActivity.onStart skips the adapter checks.
	 */
	public static boolean isDebug = false;
	public static boolean mInImmerseState = false;
	/**
	 * Pending callbacks. NfcModule stores them, and sendData answers and clears them.
	 */
	public static UZModuleContext readTextContext;
	public static UZModuleContext eventListenerContext;
	public static UZModuleContext writeTextContext;
	public static int pageBackground = UZCoreUtil.parseColor("#f5f5f5");
	public static int titleBackground = UZCoreUtil.parseColor("#48C997");
	public static int titleLayoutHeight = 45;
	public static String title = "请读卡";
	public static int titleColor = UZCoreUtil.parseColor("#FFFFFF");
	public static Drawable pageCenterLogo;
	public static String pageCenterText = "请将NFC标签或者贴纸靠近手机背面";
	public static int pageCenterTextColor = UZCoreUtil.parseColor("#000000");

}
