/*
 * Rounded-rectangle button background with its own pressed and enabled gradients, used by
 * ThemedButton. Its fallback gradient uses the same two colours as the default in
 * PrimaryButtonDrawable.
 */
package com.elnerio.android.lib.ui.widget;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.core.DimenUtil;

public final class SecondaryButtonDrawable extends StateListDrawable {

    protected GradientDrawable pressedDrawable;
    protected GradientDrawable enabledDrawable;
    protected GradientDrawable defaultDrawable;

    public SecondaryButtonDrawable() {
        // Drawable for 'pressed' state
        this.pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0xffbee504, 0xff8da904 });
        this.pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        // Converted from 5dp so the rounding scales with screen density; each state's drawable has
        // to set it separately.
        this.pressedDrawable.setCornerRadius(DimenUtil.dpToPx(5));

        // Drawable for 'enabled' state
        this.enabledDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0xff8ac801, 0xff4c6d01 });
        this.enabledDrawable.setShape(GradientDrawable.RECTANGLE);
        this.enabledDrawable.setCornerRadius(DimenUtil.dpToPx(5));

        // Default drawable.
        this.defaultDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0x608ac801, 0x604c6d01 });
        this.defaultDrawable.setShape(GradientDrawable.RECTANGLE);
        this.defaultDrawable.setCornerRadius(DimenUtil.dpToPx(5));

        // Add states to drawable.
        this.addState(new int[] {
                android.R.attr.state_pressed
        }, this.pressedDrawable);
        // Placed after pressed because state sets are tried in the order they were added.
        this.addState(new int[] {
                android.R.attr.state_enabled
        }, this.enabledDrawable);
        // Matches any state, so it is the fallback for a disabled button and must remain the last
        // entry added.
        this.addState(new int[] {}, this.defaultDrawable);
    }
}
