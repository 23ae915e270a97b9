package com.telvovo.pushdialog;

import static com.eldetia.coolpianofree.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eldetia.coolpianofree.MainActivity;
import com.eldetia.coolpianofree.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServers();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private static GridView grid(Dialog dialog) {
        // The dialog has no id for its grid. The helper finds the about text by id 10, takes its
        // parent, and relies on the GridView being that parent's first child.
        ViewGroup content = (ViewGroup) dialog.findViewById(10).getParent();
        return (GridView) content.getChildAt(0);
    }

    @Test
    public void listsTheServersAppsAndOpensTheTappedOne() {
        ComponentName drawing = new ComponentName("com.example.drawingmaster", "com.example.drawingmaster.Main");
        // Registering a launcher activity for the drawing package makes Robolectric's package
        // manager treat that app as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(drawing);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(drawing, launcher);

        TestSupport.findText(activity.getWindow().getDecorView(), "More apps").performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final GridView grid = grid(dialog);
        final TextView about = (TextView) dialog.findViewById(10);
        // The adapter and the about text both arrive asynchronously, so the test waits for both.
        waitUntil("the app list and the about text", () -> grid.getAdapter() != null && about.getText().length() > 0);
        assertEquals("More free apps for you and your children, tap one to get it", about.getText().toString());

        ListAdapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getCount());
        // A null convertView makes the adapter build a new PushDialogItem for each call.
        final PushDialogItem first = (PushDialogItem) adapter.getView(0, null, grid);
        PushDialogItem second = (PushDialogItem) adapter.getView(1, null, grid);
        assertEquals("Drawing Master", first.mTextView.getText().toString());
        assertEquals("Paint and draw with your fingers, then share your pictures", first.memo.getText().toString());
        assertEquals("Feel Training", second.mTextView.getText().toString());
        // The image counts as loaded only when it is 64 px wide, which tells it apart from the
        // placeholder.
        waitUntil("the app image", () -> first.mImageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.mImageView.getDrawable()).getBitmap().getWidth() == 64);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        first.performClick();
        // The installed app is launched through its registered component. getNextStartedActivity
        // returns the started intents in order.
        assertEquals(drawing, app.getNextStartedActivity().getComponent());
        second.performClick();
        // The second app is not installed, so a view intent for its store page is expected.
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.storefront.example/apps/feeltraining", view.getDataString());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkToast() {
        StubServers.stop();
        try {
            // Called directly with the servers down, the dialog must still open.
            PushDialog.showDialog(activity, 99);
            waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.toast_net_bad), ShadowToast.getTextOfLatestToast());
            // Even after the failure the grid gets an adapter, but with zero items.
            assertEquals(0, grid(ShadowDialog.getLatestDialog()).getAdapter().getCount());
        } finally {
            TestSupport.startServers();
        }
    }
}
