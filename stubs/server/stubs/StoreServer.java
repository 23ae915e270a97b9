package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for the store server (README, "Stand-ins") at https://www.shopvendor.example: under
 * /api/, store/get_products (GET), store/order_product (POST, a JSON order) and
 * analytics/log_event (POST, a JSON event), each with its api_key; the stores, their checkout
 * settings and products come from stubs/data/store/stores.json and the product images from
 * stubs/data/store/images/. Orders and events are checked and kept. Replies carry the status
 * codes of the store's ServerResponse: 2 for an unknown api key, 3 for unreadable JSON, 4 for a
 * missing mandatory order field and 5 for an unknown product.
 */
public class StoreServer implements HttpHandler {

    public static final List<JsonObject> ORDERS = Collections.synchronizedList(new ArrayList<JsonObject>());
    public static final List<JsonObject> EVENTS = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** The product image paths asked for, in order. */
    public static final List<String> IMAGE_REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static final String[] MANDATORY = { "transaction_id", "shipping_name", "shipping_email", "shipping_address",
            "shipping_city", "shipping_country" };

    private static volatile CountDownLatch productsGate;
    private static volatile int productRequests;

    /** Makes store/get_products wait until releaseProducts is called. */
    public static void holdProducts() {
        productsGate = new CountDownLatch(1);
    }

    public static void releaseProducts() {
        if (productsGate != null)
            productsGate.countDown();
    }

    /** How many product lists were asked for. */
    public static int productRequests() {
        return productRequests;
    }

    /** The events of that name received so far. */
    public static List<JsonObject> events(String name) {
        List<JsonObject> named = new ArrayList<JsonObject>();
        synchronized (EVENTS) {
            for (JsonObject event : EVENTS)
                if (name.equals(event.get("name").getAsString()))
                    named.add(event);
        }
        return named;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            IMAGE_REQUESTS.add(path);
            File image = new File(StubServers.DATA, "store" + path);
            if (image.isFile())
                StubServers.reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            else
                StubServers.reply(exchange, 404, "text/plain", "no image");
            return;
        }
        JsonObject stores = StubServers.readJson(new File(StubServers.DATA, "store/stores.json"));
        String apiKey = StubServers.params(exchange.getRequestURI().getRawQuery()).get("api_key");
        JsonObject store = apiKey == null ? null : stores.getAsJsonObject(apiKey);
        JsonObject reply = new JsonObject();
        JsonObject data = new JsonObject();
        int status = 0;
        if (path.equals("/api/store/get_products")) {
            productRequests++;
            awaitRelease();
            if (store == null)
                status = 2;
            else
                data = store;
        } else if (path.equals("/api/store/order_product") || path.equals("/api/analytics/log_event")) {
            JsonObject body = null;
            try {
                body = JsonParser.parseString(new String(StubServers.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException unreadable) {
            }
            if (store == null)
                status = 2;
            else if (body == null)
                status = 3;
            else if (path.endsWith("log_event"))
                EVENTS.add(body);
            else
                status = order(store, body);
            data.addProperty("complete", status == 0);
        } else {
            StubServers.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        reply.addProperty("status", status);
        if (status != 0)
            reply.addProperty("error", "status " + status);
        reply.add("data", data);
        StubServers.reply(exchange, 200, "application/json", reply.toString());
    }

    private static int order(JsonObject store, JsonObject order) {
        for (String field : MANDATORY)
            if (!order.has(field) || order.get(field).getAsString().trim().isEmpty())
                return 4;
        for (JsonElement product : store.getAsJsonArray("products"))
            if (order.has("product_id") && product.getAsJsonObject().get("id").getAsInt() == order.get("product_id").getAsInt()) {
                ORDERS.add(order);
                return 0;
            }
        return 5;
    }

    private static void awaitRelease() {
        CountDownLatch gate = productsGate;
        try {
            if (gate != null && !gate.await(30, TimeUnit.SECONDS))
                throw new IllegalStateException("products held too long");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
