/*
 * A fixed top-to-bottom gradient where the first colour at the top edge blends into the second at
 * the bottom.
 */
package com.elnerio.android.lib.ui.widget;

import android.graphics.drawable.GradientDrawable;

public final class GrayGradientDrawable extends GradientDrawable {

    public GrayGradientDrawable() {
        super(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffeeeeee, 0xffb0b0b0 });
    }

}
