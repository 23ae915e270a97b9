/*
 * Drives the shop end to end under Robolectric, from MainActivity's Shop control through the
 * product list, the purchase form, the card checkout and the feedback popup, against the stub
 * servers TestSupport starts. The helpers build on each other: launchMain waits for the products,
 * openList clicks Shop and builds the list from the started intent, openForm taps the first row,
 * buy fills the form and returns the checkout intent, and hand passes a finished activity's result
 * back to the form. StoreServer's EVENTS and ORDERS are static and shared, so setUp clears them
 * and resets the checkout before each test. Logged events arrive asynchronously, so they are read
 * through awaitEvents.
 */
package com.norvetec.views;

import static com.eldetia.coolpianofree.TestSupport.idle;
import static com.eldetia.coolpianofree.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetia.coolpianofree.MainActivity;
import com.eldetia.coolpianofree.TestSupport;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.billing.CheckoutFlowsTest;
import com.elnerio.android.lib.billing.CheckoutTest;
import com.google.gson.JsonObject;
import com.norvetec.NorveTec;
import com.norvetec.NorveTecApplication;
import com.norvetec.R;
import com.norvetec.models.Product;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StoreServer;
import stubs.StubServers;

/**
 * The shop as the host app opens it from MainActivity, against the store server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The test application must be a NorveTecApplication, since its store server is read
     * throughout.
     */
    private NorveTecApplication application;

    @Before
    public void setUp() {
        TestSupport.startServers();
        TestSupport.resetCheckout();
        StoreServer.EVENTS.clear();
        StoreServer.ORDERS.clear();
        application = (NorveTecApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Releases any held product reply so a test that fails while holding one cannot stall the
        // next test.
        StoreServer.releaseProducts();
    }

    MainActivity launchMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Products load in the background after MainActivity starts, so this waits for them before
        // anything is clicked.
        waitUntil("the products", () -> application.getServer().getProducts() != null);
        return main;
    }

    static void clickShop(MainActivity main) {
        TestSupport.findText(main.getWindow().getDecorView(), "Shop").performClick();
    }

    static List<JsonObject> awaitEvents(String name, int count) {
        // Waits for at least count events and returns all events of that name, which may be more.
        waitUntil(count + " " + name + " events", () -> StoreServer.events(name).size() >= count);
        return StoreServer.events(name);
    }

    static String argument(JsonObject event, String name) {
        // Event arguments are read as strings, so numeric ids compare as "1" or "2".
        return event.getAsJsonObject("arguments").get(name).getAsString();
    }

    /** The list, opened from MainActivity's shop control. */
    ProductListActivity openList() {
        MainActivity main = launchMain();
        clickShop(main);
        // getNextStartedActivity consumes the started intent, so each started activity can be read
        // only once.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        // The list is built from the intent MainActivity started, so it gets the same extras the
        // app would pass.
        return Robolectric.buildActivity(ProductListActivity.class, list).setup().get();
    }

    /** The purchase form of the list's first product, the discounted songbook. */
    ProductPurchaseActivity openForm() {
        ProductListActivity list = openList();
        ListView products = (ListView) list.findViewById(R.id.product_list);
        products.performItemClick(products.getChildAt(0), 0, 0);
        Intent form = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ProductPurchaseActivity.class, form).setup().get();
    }

    static EditText field(Activity form, int id) {
        return (EditText) form.findViewById(id);
    }

    static void fillShipping(Activity form) {
        field(form, R.id.product_purchase_full_name).setText("Ann Lee");
        field(form, R.id.product_purchase_email_address).setText("ann@example.com");
        field(form, R.id.product_purchase_address).setText("1 Main St");
        field(form, R.id.product_purchase_city).setText("Springfield");
    }

    /** Buys with a filled form; the checkout the form opened. */
    static Intent buy(ProductPurchaseActivity form) {
        fillShipping(form);
        form.findViewById(R.id.title_bar_buy_button).performClick();
        Intent checkout = shadowOf(form).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        return checkout;
    }

    static void hand(ProductPurchaseActivity form, Intent checkout, Activity finished) {
        // The finished activity must already be finishing, so its result code and intent are final
        // before they go back to the form; idle then runs the work the form posts.
        assertTrue(finished.isFinishing());
        shadowOf(form).receiveResult(checkout, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    @Test
    public void initLoadsTheProductsAndLogsTheFirstLoadOnce() {
        launchMain();
        // The products are copied into a list for indexed access.
        List<Product> products = new java.util.ArrayList<Product>(application.getServer().getProducts());
        assertEquals(2, products.size());
        assertEquals("Piano songbook", products.get(0).title);
        assertEquals(96, BitmapFactory.decodeByteArray(products.get(0).imageData, 0, products.get(0).imageData.length).getWidth());
        assertEquals("coolpiano-checkout-key", application.getServer().getZoozApiKey());
        // The first load logs StoreLoadedFirstTime with the store key as its ApiKey argument.
        assertEquals("coolpiano-store-key", argument(awaitEvents("StoreLoadedFirstTime", 1).get(0), "ApiKey"));
        // The image request count is kept to show that the second load fetches no images.
        int images = StoreServer.IMAGE_REQUESTS.size();

        // Clearing the NorveTec instance makes the next launch load again; this time it logs only
        // StoreLoaded, and images come from the local cache.
        application.setNorveTec(null);
        launchMain();
        awaitEvents("StoreLoaded", 1);
        assertEquals(1, StoreServer.events("StoreLoadedFirstTime").size());
        assertEquals("images come from the cache", images, StoreServer.IMAGE_REQUESTS.size());
        assertNotNull(new java.util.ArrayList<Product>(application.getServer().getProducts()).get(1).imageData);
    }

    @Test
    public void showShopShowsTheLoadingDialogUntilTheListIsLoaded() {
        // Holding the reply keeps the shop loading, and waiting for the request ensures the click
        // happens while the load is in flight.
        StoreServer.holdProducts();
        int asked = StoreServer.productRequests();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitUntil("the product request", () -> StoreServer.productRequests() > asked);
        clickShop(main);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading the shop...", shadowOf(loading).getMessage());
        // Advancing the main looper five seconds switches the dialog to its longer-wait message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Still loading the shop, almost there...", shadowOf(loading).getMessage());
        // Once the held reply is released the list opens, the dialog closes and StoreShown is
        // logged once.
        StoreServer.releaseProducts();
        waitUntil("the list", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ProductListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitUntil("the dialog to go", () -> !loading.isShowing());
        assertEquals(1, awaitEvents("StoreShown", 1).size());
    }

    @Test
    public void oneProductOpensItsFormAndAFailedLoadShowsTheToast() {
        // With a single product, Shop skips the list and opens that product's form directly, here
        // product 3.
        NorveTec.init("coolpiano-single-product-key", application);
        MainActivity main = launchMain();
        clickShop(main);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductPurchaseActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(3, ((Product) form.getSerializableExtra("Product")).id);

        StoreServer.holdProducts();
        int asked = StoreServer.productRequests();
        // A new init with an unknown key and a held reply leaves the shop loading when Shop is
        // clicked.
        NorveTec.init("unknown-store-key", application);
        waitUntil("the product request", () -> StoreServer.productRequests() > asked);
        clickShop(main);
        Dialog loading = ShadowDialog.getLatestDialog();
        StoreServer.releaseProducts();
        // The failed load shows a toast, closes the loading dialog and opens nothing.
        waitUntil("the toast", () -> ShadowToast.showedToast("The shop could not be loaded, please try again later"));
        assertFalse(loading.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theListShowsTheProductsAndATapOpensThatProductsForm() {
        ProductListActivity list = openList();
        assertEquals(list.getString(R.string.shop_title), ((TextView) list.findViewById(R.id.title_bar_title)).getText().toString());
        ListView products = (ListView) list.findViewById(R.id.product_list);
        // The second row is built straight from the adapter to check its title, euro price and
        // image.
        android.view.View second = products.getAdapter().getView(1, null, products);
        assertEquals("Cool Piano T-shirt", ((TextView) second.findViewById(R.id.product_list_item_title)).getText().toString());
        assertEquals("\u20ac19.50", ((TextView) second.findViewById(R.id.product_list_item_price)).getText().toString());
        assertNotNull(((ImageView) second.findViewById(R.id.product_list_item_image)).getDrawable());
        // Tapping a row opens that product's form and logs ProductClicked with its id and a
        // non-negative time until the click.
        products.performItemClick(second, 1, 1);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductPurchaseActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2, ((Product) form.getSerializableExtra(ProductPurchaseActivity.KEY__PRODUCT)).id);
        assertEquals("2", argument(awaitEvents("ProductClicked", 1).get(0), "ProductId"));
        assertTrue(awaitEvents("TimeUntilProductClicked", 1).get(0).get("duration").getAsLong() >= 0);
        // The title bar's back button finishes the list.
        list.findViewById(R.id.title_bar_back_button).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theFormShowsTheProductChecksItsFieldsAndOpensTheCheckout() {
        ProductPurchaseActivity form = openForm();
        assertEquals("Piano songbook", ((TextView) form.findViewById(R.id.product_purchase_title)).getText().toString());
        TextView price = (TextView) form.findViewById(R.id.product_purchase_price);
        // The first product is discounted: its old price is struck through and the discount price
        // is shown beside it.
        assertEquals("$14.99", price.getText().toString());
        assertTrue("the old price is struck", (price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$9.99", ((TextView) form.findViewById(R.id.product_purchase_price_discount)).getText().toString());
        assertEquals(96, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.product_purchase_image)).getDrawable()).getBitmap().getWidth());
        // The country field starts filled with the country the store server reported.
        assertEquals("the server's country", "US", field(form, R.id.product_purchase_country).getText().toString());

        android.view.View buy = form.findViewById(R.id.title_bar_buy_button);
        // An empty form marks the name as required; a fixed form with a malformed e-mail is still
        // refused, and no checkout opens.
        buy.performClick();
        assertEquals("This field is required", field(form, R.id.product_purchase_full_name).getError().toString());
        fillShipping(form);
        field(form, R.id.product_purchase_email_address).setText("ann@example");
        buy.performClick();
        assertEquals("Please enter a valid e-mail address", field(form, R.id.product_purchase_email_address).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        // State is optional, but once entered it is saved with the order and restored below.
        field(form, R.id.product_purchase_state).setText("IL");
        Intent checkout = buy(form);
        // The checkout gets the store's checkout key, the discounted amount, the sandbox flag, the
        // currency and the buyer's e-mail.
        assertEquals("coolpiano-checkout-key", checkout.getStringExtra(CheckoutActivity.ZOOZ_APP_KEY));
        assertEquals(9.99, checkout.getDoubleExtra(CheckoutActivity.ZOOZ_AMOUNT, 0), 0.001);
        assertTrue(checkout.getBooleanExtra(CheckoutActivity.ZOOZ_IS_SANDBOX, false));
        assertEquals("USD", checkout.getStringExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE));
        assertEquals("ann@example.com", checkout.getStringExtra(CheckoutActivity.ZOOZ_USER_EMAIL));

        // Pausing saves the order, so a new form for the same intent starts with the saved fields.
        form.onPause();
        ProductPurchaseActivity again = Robolectric.buildActivity(ProductPurchaseActivity.class, form.getIntent()).setup().get();
        assertEquals("the saved order", "Ann Lee", field(again, R.id.product_purchase_full_name).getText().toString());
        assertEquals("IL", field(again, R.id.product_purchase_state).getText().toString());
    }

    @Test
    public void aPaidCheckoutSendsTheOrderAndARefusedOrderFails() {
        ProductPurchaseActivity form = openForm();
        Intent checkout = buy(form);
        // Pays by card in the real checkout activity, closes its thank-you dialog and hands the
        // result back to the form.
        CheckoutActivity paid = CheckoutFlowsTest.payByCard(checkout);
        CheckoutFlowsTest.closeThanks();
        hand(form, checkout, paid);
        // The order is sent while a progress dialog shows, so its replacement means the server has
        // answered.
        waitUntil("the order", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        JsonObject order = StoreServer.ORDERS.get(StoreServer.ORDERS.size() - 1);
        // The order carries the checkout's transaction id and the shipping fields entered in the
        // form.
        assertEquals(shadowOf(paid).getResultIntent().getStringExtra(CheckoutActivity.ZOOZ_TRANSACTION_ID), order.get("transaction_id").getAsString());
        assertEquals(1, order.get("product_id").getAsInt());
        assertEquals("Ann Lee", order.get("shipping_name").getAsString());
        assertEquals("Springfield", order.get("shipping_city").getAsString());
        assertEquals("US", order.get("shipping_country").getAsString());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you! Your purchase is complete and on its way.", shadowOf(done).getMessage().toString());
        waitUntil("the delegate", () -> ShadowToast.showedToast("Thank you for buying Piano songbook"));
        // Confirming the success dialog finishes the form and logs ProductBuyCompleted.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
        assertEquals(1, awaitEvents("ProductBuyCompleted", 1).size());

        ProductPurchaseActivity refused = openForm();
        checkout = buy(refused);
        // An OK result with an empty intent makes the order fail: the buyer sees a refusal toast,
        // the delegate is told of the server error, and the form stays open.
        shadowOf(refused).receiveResult(checkout, Activity.RESULT_OK, new Intent());
        waitUntil("the refusal", () -> ShadowToast.showedToast("Your purchase could not be completed, please contact us"));
        waitUntil("the delegate", () -> ShadowToast.showedToast("The purchase of Piano songbook failed: NorveTec Server Error"));
        assertFalse(refused.isFinishing());
    }

    @Test
    public void aCheckoutErrorFailsThePurchaseAndACancelAsksWhy() {
        ProductPurchaseActivity form = openForm();
        Intent checkout = buy(form);
        // Stopping the stub servers makes the checkout fail to reach its server; the finally block
        // restarts them even if the checkout steps fail.
        StubServers.stop();
        CheckoutActivity failed;
        try {
            failed = CheckoutTest.start(checkout);
            CheckoutTest.closeError();
        } finally {
            TestSupport.startServers();
        }
        hand(form, checkout, failed);
        String message = "The server cannot be reached, please check your connection";
        // The checkout's error reaches the delegate and is logged as ProductBuyFailed with code 1
        // and the same message.
        assertTrue(ShadowToast.showedToast("The purchase of Piano songbook failed: " + message));
        JsonObject failure = awaitEvents("ProductBuyFailed", 1).get(0);
        assertEquals("1", argument(failure, "ErrorCode"));
        assertEquals(message, argument(failure, "ErrorMessage"));

        // The checkout is reset before the second purchase so the failed one leaves no state
        // behind.
        TestSupport.resetCheckout();
        checkout = buy(form);
        CheckoutActivity cancelled = CheckoutTest.start(checkout);
        // Backing out of the checkout's dialog cancels the purchase, which shows a toast, logs
        // ProductBuyCanceled and opens the feedback popup.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        hand(form, checkout, cancelled);
        assertTrue(ShadowToast.showedToast("The purchase was canceled"));
        awaitEvents("ProductBuyCanceled", 1);
        Intent ask = shadowOf(form).getNextStartedActivity();
        FeedbackPopupDialog feedback = Robolectric.buildActivity(FeedbackPopupDialog.class, ask).setup().get();
        ((android.widget.RadioButton) feedback.findViewById(R.id.feedback_option_2)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.feedback_free_text)).setText("Maybe later");
        feedback.findViewById(R.id.feedback_send_button).performClick();
        // The popup's choice and text come back to the form and are logged as CancelFeedback for
        // product 1.
        hand(form, ask, feedback);
        JsonObject why = awaitEvents("CancelFeedback", 1).get(0);
        assertEquals("2", argument(why, "FeedbackOption"));
        assertEquals("Maybe later", argument(why, "FeedbackFreeText"));
        assertEquals("1", argument(why, "ProductId"));
    }

    @Test
    public void theLinksLogoAndImageOpenTheBrowserPopup() {
        ProductPurchaseActivity form = openForm();
        TextView license = (TextView) form.findViewById(R.id.product_purchase_license);
        Spanned text = (Spanned) license.getText();
        List<String> opened = new java.util.ArrayList<String>();
        // Each clickable span in the license text opens the browser popup with its URL, in text
        // order.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(license);
            opened.add(shadowOf(form).getNextStartedActivity().getStringExtra("url"));
        }
        form.findViewById(R.id.product_purchase_logo).performClick();
        opened.add(shadowOf(form).getNextStartedActivity().getStringExtra("url"));
        form.findViewById(R.id.product_purchase_image).performClick();
        Intent popup = shadowOf(form).getNextStartedActivity();
        opened.add(popup.getStringExtra("url"));
        // The expected order is the two license links, then the logo's site, then the product
        // image's URL.
        assertEquals(java.util.Arrays.asList("http://www.storefront.example/privacy", "http://www.storefront.example/tos",
                "http://www.storefront.example", "https://www.shopvendor.example/images/songbook.png"), opened);

        // The popup loads the URL it was given, and its close button finishes it.
        BrowserPopupDialog browser = Robolectric.buildActivity(BrowserPopupDialog.class, popup).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.browser_popup_web_view);
        assertEquals("https://www.shopvendor.example/images/songbook.png", shadowOf(page).getLastLoadedUrl());
        browser.findViewById(R.id.browser_popup_close_button).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theFormsStepsReachTheServerAsEvents() {
        ProductPurchaseActivity form = openForm();
        EditText name = field(form, R.id.product_purchase_full_name);
        // Typing a name and moving focus on counts as entering shipping details, which logs three
        // events for product 1.
        name.requestFocus();
        name.setText("Ann Lee");
        field(form, R.id.product_purchase_city).requestFocus();
        assertEquals("1", argument(awaitEvents("ShippingDetailsEntered", 1).get(0), "ProductId"));
        assertEquals(1, awaitEvents("TimeUntilDetailsEntered", 1).size());
        assertEquals("coolpiano-store-key", argument(awaitEvents("TimeForShippingName", 1).get(0), "ApiKey"));
        Intent checkout = buy(form);
        JsonObject clicked = awaitEvents("ProductBuyClicked", 1).get(0);
        assertEquals("Ann Lee", argument(clicked, "ShippingName"));
        assertEquals("ann@example.com", argument(clicked, "ShippingEmail"));
        // Empty form fields are left out of the ProductBuyClicked arguments.
        assertFalse("empty fields are left out", clicked.getAsJsonObject("arguments").has("ShippingPostalCode"));
        // A canceled checkout carrying an error code counts as a failed purchase, logging the
        // billing time and ProductBuyFailed with code 7.
        shadowOf(form).receiveResult(checkout, Activity.RESULT_CANCELED, new Intent().putExtra(CheckoutActivity.ZOOZ_ERROR_CODE, 7)
                .putExtra(CheckoutActivity.ZOOZ_ERROR_MSG, "declined"));
        assertTrue(awaitEvents("TimeUntilBillingDetailsEntered", 1).get(0).get("duration").getAsLong() >= 0);
        assertEquals("7", argument(awaitEvents("ProductBuyFailed", 1).get(0), "ErrorCode"));
        // A second purchase failing with code 8 and no message adds a second ProductBuyFailed
        // event.
        shadowOf(form).receiveResult(buy(form), Activity.RESULT_CANCELED, new Intent().putExtra(CheckoutActivity.ZOOZ_ERROR_CODE, 8));
        assertEquals("8", argument(awaitEvents("ProductBuyFailed", 2).get(1), "ErrorCode"));
    }
}
