/*
 * A white, bold, centred button drawn on the secondary gradient background, so it needs no further
 * styling.
 */
package com.elnerio.android.lib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

/**
 * Button with a gradient background.
 *
 */
public final class ThemedButton extends Button {

    public ThemedButton(Context context) {
        super(context);
        this.setTextColor(Color.WHITE);
        // Each button gets a new drawable so that its pressed and enabled state is kept apart from
        // other buttons.
        this.setBackgroundDrawable(new SecondaryButtonDrawable());
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setGravity(Gravity.CENTER);
    }
}
