package com.elnerio.android.lib.ui.widget;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.ResourceUtil;

/**
 * Info Icon drawable. Shows the info icon / info icon pressed
 * drawable according to the state. Possible states are: Pressed, Enabled.
 *
 */
public final class InfoIconDrawable extends StateListDrawable {

    /**
     * Only pressed and enabled states are defined; with no empty-state fallback, a disabled view
     * shows no icon.
     */
    public InfoIconDrawable() {
        BitmapDrawable pressedDrawable = new BitmapDrawable(
                ResourceUtil.getBitmap(R.drawable.info_pressed));
        BitmapDrawable defaultDrawable = new BitmapDrawable(
                ResourceUtil.getBitmap(R.drawable.info));

        this.addState(new int[] {
                android.R.attr.state_pressed
        }, pressedDrawable);

        // Added after pressed so that a pressed, enabled view matches the pressed bitmap first.
        this.addState(new int[] {
                android.R.attr.state_enabled
        }, defaultDrawable);
    }

}
