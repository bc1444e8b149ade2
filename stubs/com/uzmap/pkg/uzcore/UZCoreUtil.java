// Stand-in for the script engine's utilities: colours are parsed by Android's Color.
package com.uzmap.pkg.uzcore;

import android.graphics.Color;

public class UZCoreUtil {
	/** Throws IllegalArgumentException for a colour that Android can't parse. */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
