/*
 * Rounded-rectangle button background that picks one of three gradients by view state: one while
 * pressed, one while enabled, and a fallback otherwise. Each gradient runs from its first colour
 * at the top to its second at the bottom. All three use a 5dp corner radius converted to pixels
 * for the screen density.
 */
package com.elnerio.android.lib.ui.widget;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.core.DimenUtil;

/**
 * Primary button drawable. Shows the primary button drawable
 * according to the state. Possible states are: Pressed, Enabled or
 * default.
 *
 */
public final class PrimaryButtonDrawable extends StateListDrawable {

    protected GradientDrawable pressedDrawable;
    protected GradientDrawable enabledDrawable;
    protected GradientDrawable defaultDrawable;

    public PrimaryButtonDrawable() {
        // Drawable for 'pressed' state
        this.pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0x44b0b99d, 0x44717a5e });
        this.pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        this.pressedDrawable.setCornerRadius(DimenUtil.dpToPx(5));

        // Drawable for 'enabled' state
        this.enabledDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0xcc90b4fc, 0xcc44629e });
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
        // Checked after pressed, since the first matching entry wins, so an enabled button that is
        // being pressed shows the pressed gradient.
        this.addState(new int[] {
                android.R.attr.state_enabled
        }, this.enabledDrawable);
        // The empty state set matches every state, so it must stay last or it would hide both
        // entries above; here it covers a disabled, unpressed button.
        this.addState(new int[] {}, this.defaultDrawable);
    }

}
