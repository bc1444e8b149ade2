// Stand-in for the script engine's module base class: a module reaches its web view's activity,
// widget and window state through it.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;

public class UZModule {
	private final UZWebView webView;

	public UZModule(UZWebView webView) {
		this.webView = webView;
	}

	public Context context() {
		return webView.activity;
	}

	public Activity activity() {
		return webView.activity;
	}

	public void startActivity(Intent intent) {
		webView.activity.startActivity(intent);
	}

	public UZWidgetInfo getWidgetInfo() {
		return webView.widgetInfo;
	}

	public boolean inImmerseState() {
		return webView.immerse;
	}
}
