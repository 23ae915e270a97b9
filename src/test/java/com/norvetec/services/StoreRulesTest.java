/*
 * Tests the store's service layer against the stub store server: product loading per API key,
 * order submission and its mandatory fields, the local storage of the last order and product
 * images, and the feedback popup's result. The store server's static ORDERS list persists across
 * tests, so order counts are taken relative to its size at the start.
 */
package com.norvetec.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eldetia.coolpianofree.TestSupport;
import com.norvetec.R;
import com.norvetec.models.Product;
import com.norvetec.models.ProductOrder;
import com.norvetec.views.FeedbackPopupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Before
    public void setUp() {
        TestSupport.startServers();
    }

    /**
     * Each server is built on the application context with the API key that selects a stub store's
     * behaviour.
     */
    static NorveTecServer server(String apiKey) {
        return new NorveTecServer(RuntimeEnvironment.getApplication(), apiKey);
    }

    /**
     * Builds an order with every mandatory shipping field filled and state, postal code and phone
     * left unset.
     */
    static ProductOrder order(int productId) {
        Product product = new Product();
        product.id = productId;
        ProductOrder order = new ProductOrder();
        order.setProduct(product);
        order.quantity = 1;
        order.transactionId = "T-1";
        order.shippingName = "Ann Lee";
        order.shippingEmail = "ann@example.com";
        order.shippingAddress = "1 Main St";
        order.shippingCity = "Springfield";
        order.shippingCountry = "US";
        return order;
    }

    @Test
    public void aLoadFailsWithAnUnknownKeyOrWithoutProducts() {
        // An unknown key and a store with no products both make the load fail and leave the
        // product list null.
        NorveTecServer unknown = server("unknown-store-key");
        assertFalse(unknown.updateProductList());
        assertNull(unknown.getProducts());
        NorveTecServer empty = server("coolpiano-empty-store-key");
        assertFalse(empty.updateProductList());
        assertNull(empty.getProducts());
        NorveTecServer single = server("coolpiano-single-product-key");
        assertTrue(single.updateProductList());
        // A successful load also sets the store's country from the reply.
        assertEquals("DE", single.getmCountry());
        assertEquals(1, single.getProducts().size());
    }

    @Test
    public void anOrderIsCompleteOnlyWhenTheServerTakesIt() {
        NorveTecServer server = server("coolpiano-store-key");
        // The order count is remembered first because other tests may already have added orders.
        int kept = StoreServer.ORDERS.size();
        assertTrue(server.orderProduct(order(2)));
        assertEquals(kept + 1, StoreServer.ORDERS.size());
        // Unset optional fields are left out of the posted order entirely rather than sent empty.
        assertFalse("postal code, state and phone are optional", StoreServer.ORDERS.get(kept).has("shipping_state"));
        ProductOrder noCity = order(2);
        noCity.shippingCity = null;
        assertFalse("a missing mandatory field", server.orderProduct(noCity));
        assertFalse("an unknown product", server.orderProduct(order(42)));
        assertFalse("an unknown key", server("unknown-store-key").orderProduct(order(2)));
        // None of the three failed orders reached the server's list, so only the first one was
        // counted.
        assertEquals(kept + 1, StoreServer.ORDERS.size());
    }

    @Test
    public void theStorageKeepsTheLastOrderAndOneImagePerProduct() {
        NorveTecStorage storage = new NorveTecStorage(RuntimeEnvironment.getApplication());
        // With nothing saved, loading returns an empty order rather than null.
        ProductOrder none = storage.loadProductOrder();
        assertNotNull(none);
        assertNull(none.shippingName);
        storage.saveProductOrder(order(2));
        // A second storage object reads the same saved data, so saving is persistent and not held
        // in memory only.
        NorveTecStorage reopened = new NorveTecStorage(RuntimeEnvironment.getApplication());
        assertEquals("Springfield", reopened.loadProductOrder().shippingCity);
        assertEquals(2, reopened.loadProductOrder().getmProductId());

        assertNull(storage.loadProductImage(2, "https://x.example/a.png"));
        storage.saveProductImage(2, "https://x.example/a.png", new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, reopened.loadProductImage(2, "https://x.example/a.png"));
        storage.saveProductImage(2, "https://x.example/b.png", new byte[] { 3 });
        // Only one image is kept per product: saving under a new URL drops the image saved for the
        // old URL.
        assertNull("a new image replaces the old one", storage.loadProductImage(2, "https://x.example/a.png"));
        assertArrayEquals(new byte[] { 3 }, storage.loadProductImage(2, "https://x.example/b.png"));
    }

    @Test
    public void feedbackWithoutAChoiceSendsOptionZeroAndEmptyText() {
        FeedbackPopupDialog sent = Robolectric.setupActivity(FeedbackPopupDialog.class);
        sent.findViewById(R.id.feedback_send_button).performClick();
        Intent result = shadowOf(sent).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(sent).getResultCode());
        // Sending without a choice still returns RESULT_OK, with option 0 and an empty text.
        assertEquals(0, result.getIntExtra("SelectedOption", -1));
        assertEquals("", result.getStringExtra("FreeTextFeedback"));
        FeedbackPopupDialog cancelled = Robolectric.setupActivity(FeedbackPopupDialog.class);
        cancelled.findViewById(R.id.feedback_cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes the popup with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
