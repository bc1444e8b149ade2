package com.dorrobex.zhaofei.nfc;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class NFCUtils {

	/**
	 * Colours the window's status bar, which the window then draws itself instead of leaving it
	 * translucent.
	 */
	public static void setWindowStatusBarColor(Activity activity, int color) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}
}
