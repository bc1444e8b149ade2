// Stand-in for the script engine's web view (the engine's SDK is served by no registry): it only
// carries what a module asks of it, the activity that shows it and whether its window is immersive.
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {
	public final Activity activity;
	public final boolean immerse;
	public final UZWidgetInfo widgetInfo = new UZWidgetInfo();

	public UZWebView(Activity activity, boolean immerse) {
		this.activity = activity;
		this.immerse = immerse;
	}
}
