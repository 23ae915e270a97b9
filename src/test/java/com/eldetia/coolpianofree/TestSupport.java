package com.eldetia.coolpianofree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import stubs.StubServers;

/**
 * Starts the stand-in servers and waits for work that other threads post to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServers() {
        try {
            StubServers.start();
        } catch (Exception e) {
            // Turns a startup failure into a test failure that keeps the cause.
            throw new AssertionError("stand-in servers did not start", e);
        }
    }

    /**
     * Forgets the checkout library's singletons, as a new process would, and sets the checkout
     * stand-in back to unpaid.
     */
    public static void resetCheckout() {
        // Payments are turned off before the singletons are dropped.
        stubs.CheckoutServer.approvePayments(false);
        try {
            for (String name : new String[] { "com.elnerio.android.lib.PaymentSession",
                    "com.elnerio.android.lib.core.ScreenManager", "com.elnerio.android.lib.core.ServerClient" }) {
                // Each class must keep a static field named "instance"; a renamed class or field
                // fails here with an AssertionError.
                java.lang.reflect.Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                // A null target sets the static field.
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock deadline; a condition that already holds returns after one idle pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Posted work runs before each check, so a result posted just now is seen.
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                // Gives the worker threads time between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view of that type under root, depth first; fails when there is none. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, so find can return the view passed in.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                try {
                    // A miss under one child throws, which is caught to try the next child.
                    return find(((ViewGroup) root).getChildAt(i), type);
                } catch (AssertionError notThere) {
                }
            }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the shown views under root, in layout order. */
    public static java.util.List<String> texts(View root) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The shown view under root whose text is the given one; fails when there is none. */
    public static TextView findText(View root, String text) {
        TextView found = searchText(root, text);
        if (found == null)
            throw new AssertionError("no view shows " + text);
        return found;
    }

    private static TextView searchText(View view, String text) {
        // An invisible ancestor hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // Exact, case-sensitive match of the characters; any styling of the shown text is ignored.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = searchText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
