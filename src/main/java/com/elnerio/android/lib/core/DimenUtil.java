package com.elnerio.android.lib.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnerio.android.lib.R;

/**
 * Turns dp into pixels for the screen init was given; one name for each conversion.
 */
public final class DimenUtil {

	/**
	 * density stays 1 until init runs, so earlier calls return dp unchanged.
	 */
	private static float density = 1f;

	private DimenUtil() {
	}

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(int dp) {
		// The result is rounded to the nearest pixel: 3dp at density 1.5 is 4.5, giving 5px.
		return Math.round(dp * density);
	}

	/**
	 * The merchant's icon, or the library's own when there is none.
	 */
	public static Bitmap iconOrDefault(Bitmap icon) {
		return icon != null ? icon : ResourceUtil.getBitmap(R.drawable.zooz_icon);
	}
}
