/*
 * Background for the security button: the press bitmap while pressed and the up bitmap while
 * enabled.
 */
package com.elnerio.android.lib.ui.widget;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.ResourceUtil;

public final class SecurityButtonDrawable extends StateListDrawable {

    public SecurityButtonDrawable() {
        BitmapDrawable pressedDrawable = new BitmapDrawable(ResourceUtil.getBitmap(
                R.drawable.security_button_press));
        BitmapDrawable defaultDrawable = new BitmapDrawable(ResourceUtil.getBitmap(
                R.drawable.security_button_up));

        // Must come before the enabled entry, because the first matching state set is chosen and a
        // pressed button is normally enabled too.
        this.addState(new int[] {
                android.R.attr.state_pressed
        }, pressedDrawable);

        this.addState(new int[] {
                android.R.attr.state_enabled
        }, defaultDrawable);
    }

}
