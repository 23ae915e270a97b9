/*
 * Checks that AdsLayout slides in and out for both gradient orientations, and that it passes
 * touches to its ad only while shown. touch dispatches a down event at the centre of the first
 * child. slide calls show or disappear with false, then advances the main looper one second so the
 * slide has finished before visibility is checked. Each orientation gets its own layout and
 * Button, set as the activity's content.
 */
package com.telvovo.pushdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsLayoutTest {

    /** A touch on the ad in the layout. */
    private static boolean touch(AdsLayout ads) {
        // Child 0 is the Button added by the test. A clickable Button consumes a down event it
        // receives, so a true result means the layout passed the touch on.
        View ad = ads.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        return ads.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                ad.getLeft() + ad.getWidth() / 2, ad.getTop() + ad.getHeight() / 2, 0));
    }

    private static void slide(AdsLayout ads, boolean show) {
        if (show)
            ads.show(false);
        else
            ads.disappear(false);
        // The test assumes that any slide finishes within the second the looper is advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void slidesInAndOutAndTakesTouchesOnlyWhileShown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        for (GradientDrawable.Orientation orientation : new GradientDrawable.Orientation[] {
                GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.BOTTOM_TOP }) {
            AdsLayout ads = new AdsLayout(activity, orientation);
            Button ad = new Button(activity);
            ads.addView(ad);
            activity.setContentView(ads);
            // The layout starts hidden, so the first touch must not reach the ad.
            ads.setVisibility(View.INVISIBLE);
            assertFalse(touch(ads));

            slide(ads, true);
            assertEquals(View.VISIBLE, ads.getVisibility());
            assertTrue(touch(ads));

            slide(ads, false);
            assertEquals(View.INVISIBLE, ads.getVisibility());
            assertFalse(touch(ads));
        }
    }
}
