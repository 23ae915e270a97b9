/*
 * Tests the checkout from launch through a first card payment, and holds the static helpers that
 * CheckoutFlowsTest reuses. purchase builds the launch intent, and start builds the activity and
 * waits until a step is set, the activity finishes or an error dialog shows. fillCard and
 * pickExpiry fill the add-card form, pay presses the pay button and waits for the outcome, and
 * errorShown and closeError read and dismiss a showing MessageDialog. The tests cover missing
 * parameters, an unreachable server, the card path with a refused then approved payment, form
 * validation errors and the about page.
 */
package com.elnerio.android.lib.billing;

import static com.eldetia.coolpianofree.TestSupport.texts;
import static com.eldetia.coolpianofree.TestSupport.idle;
import static com.eldetia.coolpianofree.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.NumberPicker;

import com.eldetia.coolpianofree.TestSupport;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.dialogs.calendar.CalendarDialog;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.CheckoutServer;
import stubs.StubServers;

/**
 * The checkout as ProductPurchaseActivity starts it, against the checkout stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    static final String APP_KEY = "coolpiano-checkout-key";

    @Before
    public void setUp() {
        TestSupport.startServers();
        TestSupport.resetCheckout();
    }

    /** The extras ProductPurchaseActivity.showZoozDialog puts. */
    static Intent purchase(String appKey, double amount, String currency, String email) {
        // Sandbox is always false here; a null appKey, currency or email is put as a null extra,
        // which the missing-parameter test relies on.
        return new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
                .putExtra("com.elnerio.android.lib.ZOOZ_APP_KEY", appKey)
                .putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", amount)
                .putExtra("com.elnerio.android.lib.ZOOZ_IS_SANDBOX", false)
                .putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", currency)
                .putExtra("com.elnerio.android.lib.ZOOZ_USER_EMAIL", email);
    }

    public static CheckoutActivity start(Intent intent) {
        // setup runs the activity through its lifecycle. The wait then accepts any of three
        // outcomes, so start also returns on the error paths.
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        waitUntil("the first screen", () -> ScreenManager.getInstance().getCurrentStep() > 0
                || activity.isFinishing() || errorShown() != null);
        return activity;
    }

    /** The error message dialog on top, if one shows. */
    static MessageDialog errorShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a showing MessageDialog, so it can serve as a
        // wait condition.
        return dialog instanceof MessageDialog && dialog.isShowing() ? (MessageDialog) dialog : null;
    }

    /**
     * Expects an error dialog on top, since a null from errorShown fails at getWindow. It returns
     * the texts list as one string, so callers test with contains.
     */
    public static String closeError() {
        MessageDialog error = errorShown();
        String message = texts(error.getWindow().getDecorView()).toString();
        error.dismiss();
        idle();
        return message;
    }

    /** The colour of the card brand image beside the number. */
    static int brandColor(AddCreditCardDialog form) {
        // The brand image is the second child beside the number field, and its colour is read at
        // pixel (10, 10) of its bitmap.
        android.widget.ImageView image = (android.widget.ImageView) ((android.view.ViewGroup) form.cardNumberField.getParent()).getChildAt(1);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10);
    }

    /** Picks the month and year in the expiry picker that the card form opened. */
    static void pickExpiry(int month, int year) {
        CalendarDialog picker = (CalendarDialog) ShadowDialog.getLatestDialog();
        NumberPicker[] pickers = new NumberPicker[3];
        // The picker's content holds a row whose second child holds three NumberPickers; only the
        // second (month) and third (year) are set.
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        row = (android.view.ViewGroup) row.getChildAt(1);
        for (int i = 0; i < 3; i++)
            pickers[i] = (NumberPicker) row.getChildAt(i);
        // The month value is zero-based: Calendar.MARCH is 2 and yields "3/" in the expiry field
        // and "03-" in the sent date.
        pickers[1].setValue(month);
        pickers[2].setValue(year);
        TestSupport.findText(picker.getWindow().getDecorView(), "OK").performClick();
    }

    static AddCreditCardDialog fillCard(String number, String cvv) {
        AddCreditCardDialog form = ScreenManager.getInstance().getStepTwo();
        form.cardNumberField.setText(number);
        // The expiry is always March two years ahead, which keeps it in the future.
        pickExpiry(Calendar.MARCH, Calendar.getInstance().get(Calendar.YEAR) + 2);
        form.cvvField.setText(cvv);
        return form;
    }

    static void pay(PayDialog payScreen) {
        payScreen.payButton.performClick();
        // Returns when the step leaves 1, or when an error shows while it stays at 1, so callers
        // check which one happened.
        waitUntil("the payment", () -> ScreenManager.getInstance().getCurrentStep() != 1 || errorShown() != null);
    }

    @Test
    public void missingAppKeyOrCurrencyCancelsWithErrorCodeOne() {
        String[][] cases = { { null, "USD", "Missing required parameter - ZOOZ_APP_KEY" },
                { APP_KEY, null, "Missing required parameter - ZOOZ_CURRENCY_CODE" } };
        for (String[] missing : cases) {
            // Each case starts a fresh checkout, and the result carries error code 1 and the same
            // message the dialog showed.
            TestSupport.resetCheckout();
            CheckoutActivity activity = start(purchase(missing[0], 12.5, missing[1], null));
            String shown = closeError();
            assertTrue(shown.contains(missing[2]));
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(1, result.getIntExtra(CheckoutActivity.ZOOZ_ERROR_CODE, 0));
            assertEquals(missing[2], result.getStringExtra(CheckoutActivity.ZOOZ_ERROR_MSG));
        }
    }

    @Test
    public void anUnreachableServerCancelsWithTheNetworkError() {
        // With the servers stopped, start ends on the network error. The finally block restarts
        // them so the test leaves them running.
        StubServers.stop();
        try {
            CheckoutActivity activity = start(purchase(APP_KEY, 12.5, "USD", null));
            String message = "The server cannot be reached, please check your connection";
            assertTrue(closeError().contains(message));
            assertTrue(activity.isFinishing());
            assertEquals(message, shadowOf(activity).getResultIntent().getStringExtra(CheckoutActivity.ZOOZ_ERROR_MSG));
        } finally {
            TestSupport.startServers();
        }
    }

    @Test
    public void aNewUserPaysByCard() {
        CheckoutActivity activity = start(purchase(APP_KEY, 12.5, "USD", "ann@example.com"));
        Map<String, String> initialize = CheckoutServer.lastCommand("initialize");
        // initialize reports version "1.4", the language and a udid and signature for the device.
        assertEquals("1.4", initialize.get("v"));
        assertEquals("en", initialize.get("lang"));
        assertNotNull(initialize.get("udid"));
        assertNotNull(initialize.get("deviceSignature"));
        AddCreditCardDialog form = ScreenManager.getInstance().getStepTwo();
        assertEquals("ann@example.com", form.emailField.getText().toString());
        // The zip field is not attached to the form unless the zip extra is true.
        assertNull("no zip unless asked for", form.zipCodeField.getParent());

        // A partial number of another brand changes the brand image before the number is complete.
        form.cardNumberField.setText("37828224631");
        assertEquals("the brand image follows the number", 0xff0277bd, brandColor(form));
        form.cardNumberField.setText("4111111111111111");
        assertEquals(0xff1a237e, brandColor(form));
        // A complete valid number opens the expiry picker by itself.
        assertTrue("a full number opens the expiry picker", ShadowDialog.getLatestDialog() instanceof CalendarDialog);
        pickExpiry(Calendar.MARCH, Calendar.getInstance().get(Calendar.YEAR) + 2);
        assertEquals("3/" + (Calendar.getInstance().get(Calendar.YEAR) + 2), form.expiryField.getText().toString());
        form.cvvField.setText("1234");
        // The security code is cut to the brand's length, so "1234" becomes "123" for this card.
        assertEquals("a VISA security code has 3 digits", "123", form.cvvField.getText().toString());
        form.nextButton.performClick();
        idle();

        PayDialog payScreen = (PayDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(payScreen.getWindow().getDecorView()).contains("$12.50 USD"));
        assertTrue(texts(payScreen.getWindow().getDecorView()).contains("**** 1111 "));
        pay(payScreen);
        // Without approval the payment is refused with CheckoutServer.UNPAID, and the pay screen
        // stays at step 1 so it can be paid again.
        assertTrue(closeError().contains(CheckoutServer.UNPAID));
        assertEquals(1, ScreenManager.getInstance().getCurrentStep());

        CheckoutServer.approvePayments(true);
        pay(payScreen);
        Map<String, String> sent = CheckoutServer.lastCommand("addUserAndCreditCardAndPay");
        assertEquals("4111111111111111", sent.get("cardNumber"));
        assertEquals("123", sent.get("cvvNumber"));
        // The sent expiry is the month and two-digit year, e.g. a year ending in 05 gives "03-05".
        assertEquals(String.format("03-%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100), sent.get("expirationDate"));
        assertEquals("ann@example.com", sent.get("email"));
        // The amount goes as the double's string "12.5", while the screen shows "$12.50 USD".
        assertEquals("12.5", sent.get("amount"));
        assertEquals("USD", sent.get("currencyCode"));
        assertEquals(4, ScreenManager.getInstance().getCurrentStep());
        ThankYouDialog thanks = ScreenManager.getInstance().getStepFour();
        thanks.closeButton.performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra(CheckoutActivity.ZOOZ_TRANSACTION_ID).startsWith("T-"));
        assertTrue(result.getStringExtra(CheckoutActivity.ZOOZ_TRANSACTION_DISPLAY_ID).startsWith("P-"));
        assertEquals("VISA", result.getStringExtra(CheckoutActivity.ZOOZ_FUND_SOURCE_TYPE));
        assertEquals("1111", result.getStringExtra(CheckoutActivity.ZOOZ_LAST_FOUR_DIGITS));
    }

    @Test
    public void cardErrorsShowAndKeepTheForm() {
        // The zip extra attaches the zip field, and the checks below show it is validated after
        // the expiry and the email.
        start(purchase(APP_KEY, 3, "EUR", null).putExtra("com.elnerio.android.lib.ZOOZ_REQUIRE_ZIP_CODE", true));
        AddCreditCardDialog form = ScreenManager.getInstance().getStepTwo();
        assertNotNull("the zip is asked for", form.zipCodeField.getParent());

        // A number that fails the check and a number of a refused brand each show an error at
        // once, while typing.
        form.cardNumberField.setText("4111111111111112");
        assertTrue(closeError().contains("The card number is not valid"));
        form.cardNumberField.setText("6011111111111117");
        assertTrue(closeError().contains("Discover cards are not accepted here"));

        form.cardNumberField.setText("4111111111111111");
        // Dismissing the picker that the valid number opened leaves the expiry empty, so Next
        // reports it first.
        ShadowDialog.getLatestDialog().dismiss();
        form.cvvField.setText("123");
        form.emailField.setText("ann@example.com");
        form.nextButton.performClick();
        assertTrue(closeError().contains("Please enter the card's expiration date"));

        // A touch on the expiry field opens the picker again.
        form.expiryField.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        pickExpiry(Calendar.MARCH, Calendar.getInstance().get(Calendar.YEAR) + 1);
        form.emailField.setText("ann@");
        form.nextButton.performClick();
        assertTrue(closeError().contains("Please enter a valid e-mail address"));
        form.emailField.setText("ann@example.com");
        form.nextButton.performClick();
        assertTrue(closeError().contains("Please enter your ZIP code"));
        // Each validation error keeps the form at step 2; only a complete form moves to the pay
        // screen, step 1.
        assertEquals(2, ScreenManager.getInstance().getCurrentStep());

        form.zipCodeField.setText("10001");
        form.nextButton.performClick();
        idle();
        assertEquals(1, ScreenManager.getInstance().getCurrentStep());
    }

    @Test
    public void theFooterOpensAndClosesTheAboutPage() {
        start(purchase(APP_KEY, 12.5, "USD", "ann@example.com"));
        fillCard("4111111111111111", "123").nextButton.performClick();
        idle();
        PayDialog payScreen = (PayDialog) ShadowDialog.getLatestDialog();
        android.view.View footer = TestSupport.find(payScreen.getWindow().getDecorView(), FooterView.class);
        // The logo is the second child of the footer's first child.
        android.view.View logo = ((android.view.ViewGroup) ((android.view.ViewGroup) footer).getChildAt(0)).getChildAt(1);
        // Opens and closes the about page twice, checking that it opens again after being closed
        // and that the pay screen stays showing.
        for (int i = 0; i < 2; i++) {
            logo.performClick();
            WhatIsZooZDialog about = (WhatIsZooZDialog) ShadowDialog.getLatestDialog();
            assertTrue(about.isShowing());
            android.webkit.WebView page = TestSupport.find(about.getWindow().getDecorView(), android.webkit.WebView.class);
            assertEquals("https://app.checkout.example/mobile/whatsacmepay.html", shadowOf(page).getLastLoadedUrl());
            TestSupport.findText(about.getWindow().getDecorView(), "Close").performClick();
            idle();
            assertFalse(about.isShowing());
        }
        assertTrue(payScreen.isShowing());
    }
}
