package com.elnerio.android.lib.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.elnerio.android.lib.core.DimenUtil;

/**
 * One pixel high horizontal divider line, optionally with side margins.
 *
 */
public final class DividerView extends LinearLayout {

    /**
     * Constructor.
     * @param context the context of this widget.
     * @param addMargins whether to add 10dp margins on the left and right.
     */
    public DividerView(Context context, boolean addMargins) {
        // The background color fills the whole view, so the one pixel height is what makes it a
        // line.
        super(context);
        this.setBackgroundColor(0xFF656565);
        // The height is a raw 1 pixel, not dp, so it stays one pixel thick on every screen
        // density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                1);

        if (addMargins) {
            // Margins only take effect when the parent is a LinearLayout, since these are
            // LinearLayout params.
            params.setMargins(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0);
        }

        this.setLayoutParams(params);
    }
}
