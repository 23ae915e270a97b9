/*
 * Drives the app through three screens in one Robolectric test: the main screen, the app list
 * dialog, and the shop. The servers are started before MainActivity is set up. Each wait pumps the
 * main looper until content loaded on other threads has arrived. For each screen, show prints the
 * visible texts and images as an indented tree and saves a PNG under target/screens.
 */
package com.eldetia.coolpianofree;

import static com.eldetia.coolpianofree.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetec.views.ProductListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): runs MainActivity under Robolectric, the host here, with the stand-in
 * servers up; prints what each screen shows and saves a PNG of it under target/screens: the start,
 * the list of other apps and the shop.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        TestSupport.startServers();
        Activity main = Robolectric.setupActivity(MainActivity.class);
        show("main", main.getWindow().getDecorView());

        TestSupport.findText(main.getWindow().getDecorView(), "More apps").performClick();
        final Dialog moreApps = ShadowDialog.getLatestDialog();
        // Takes the parent of the view with id 10 as the dialog's content. The wait below expects
        // that parent to hold two children, the first being an AdapterView.
        final View content = (View) moreApps.findViewById(10).getParent();
        // Passes only once the list has rows, meaning the background load has been posted to the
        // looper and has run.
        waitUntil("the app list", () -> ((ViewGroup) content).getChildCount() == 2
                && ((AdapterView<?>) ((ViewGroup) content).getChildAt(0)).getChildCount() > 0);
        show("more-apps", moreApps.getWindow().getDecorView());
        moreApps.dismiss();

        TestSupport.findText(main.getWindow().getDecorView(), "Shop").performClick();
        // Robolectric records a started activity's intent instead of launching it; peek leaves the
        // intent in place for the next line.
        waitUntil("the shop", () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the recorded intent, and the list activity is built from
        // it and taken through its lifecycle.
        Activity shop = Robolectric.buildActivity(ProductListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        show("shop", shop.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws IOException {
        System.out.println("==== screen: " + name);
        print(root, "  ");
        // Measures and lays out again at the view's current size so the drawing shows the latest
        // content. A width or height of 0 would make createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== saved " + file.getAbsolutePath());
    }

    /**
     * A hidden view is skipped together with its whole subtree. Buttons are labelled "Button"
     * because Button extends TextView. An image prints its drawable's intrinsic size, for example
     * "[image 48x48]".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + (view instanceof android.widget.Button ? "Button: " : "Text: ") + ((TextView) view).getText());
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            System.out.println(indent + "[image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
        // Each level down adds two spaces of indent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
