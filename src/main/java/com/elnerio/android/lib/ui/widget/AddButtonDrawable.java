/*
 * Background for the add button: the press bitmap while pressed and the up bitmap while enabled.
 */
package com.elnerio.android.lib.ui.widget;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.ResourceUtil;

public final class AddButtonDrawable extends StateListDrawable {

    public AddButtonDrawable() {
        BitmapDrawable pressedDrawable = new BitmapDrawable(
                ResourceUtil.getBitmap(R.drawable.button_add_press));
        BitmapDrawable defaultDrawable = new BitmapDrawable(
                ResourceUtil.getBitmap(R.drawable.button_add_up));

        // Added before the enabled entry because the first matching state set wins, and a pressed
        // button is normally also enabled.
        this.addState(new int[] {
                android.R.attr.state_pressed
        }, pressedDrawable);

        this.addState(new int[] {
                android.R.attr.state_enabled
        }, defaultDrawable);
    }

}
