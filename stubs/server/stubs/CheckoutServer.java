package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checkout server stand-in (a billing service; README, "Stand-ins") for
 * https://app.checkout.example and https://sandbox.checkout.example: /mobile/LibraryServlet,
 * /mobile/LibrarySecuredServlet, /mobile/ImageServlet and /mobile/whatsacmepay.html. Each app key
 * of stubs/data/checkout/apps.json has a point of sale; each device (its udid) gets a symmetric key,
 * fund sources and a pattern, kept while the stand-in runs. Every payment answers unpaid, a non-zero
 * ResponseStatus with an errorMessage, until a test's own call to approvePayments(true).
 */
public class CheckoutServer implements HttpHandler {

    public static final String UNPAID = "Payment declined: the checkout stand-in approves no payment";

    /** A device the server knows. */
    public static class Device {
        public String symmetricKey;
        /** sha1Base64 of the device's pattern, null when none is set. */
        public String pinHash;
        public final List<JsonObject> fundSources = new ArrayList<JsonObject>();
        public final Map<String, String> user = new LinkedHashMap<String, String>();
    }

    /**
     * The device with that udid: a known one, else a preset of stubs/data/checkout/devices.json (a
     * device that paid and was remembered before), else null.
     */
    static Device device(String udid) throws Exception {
        Device device = DEVICES.get(udid);
        if (device != null || udid == null)
            return device;
        JsonObject presets = StubServers.readJson(new File(StubServers.DATA, "checkout/devices.json"));
        if (!presets.has(udid))
            return null;
        JsonObject preset = presets.getAsJsonObject(udid);
        device = new Device();
        device.symmetricKey = preset.get("symmetricKey").getAsString();
        if (preset.has("pattern"))
            device.pinHash = sha1Base64(preset.get("pattern").getAsString());
        for (Map.Entry<String, JsonElement> detail : preset.getAsJsonObject("user").entrySet())
            device.user.put(detail.getKey(), detail.getValue().getAsString());
        for (JsonElement source : preset.getAsJsonArray("fundSources"))
            device.fundSources.add(source.getAsJsonObject());
        DEVICES.put(udid, device);
        return device;
    }

    /** Each command received: its name first, then its parameters (a repeated one joined by ","). */
    public static final List<Map<String, String>> COMMANDS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final Map<String, Device> DEVICES = Collections.synchronizedMap(new HashMap<String, Device>());
    private static final List<String> SIGNATURES = Collections.synchronizedList(new ArrayList<String>());

    private static volatile boolean approve;
    private static int nextId = 100;

    /** Makes payments answer paid (true) or unpaid (false). */
    public static void approvePayments(boolean paid) {
        approve = paid;
    }

    /** The last command of that name received, or null. */
    public static Map<String, String> lastCommand(String name) {
        synchronized (COMMANDS) {
            for (int i = COMMANDS.size() - 1; i >= 0; i--)
                if (name.equals(COMMANDS.get(i).get("cmd")))
                    return COMMANDS.get(i);
        }
        return null;
    }

    /** Refused commands answer this; its message reaches the user. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/mobile/ImageServlet")) {
            Map<String, String> query = StubServers.params(exchange.getRequestURI().getRawQuery());
            File image = new File(StubServers.DATA, "checkout/" + ("getPosSmallLogo".equals(query.get("cmd"))
                    ? "pos-" + query.get("posId") : "fundsource-" + query.get("fundSourceType")) + ".png");
            if (image.isFile())
                StubServers.reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            else
                StubServers.reply(exchange, 404, "text/plain", "no image");
            return;
        }
        if (path.equals("/mobile/whatsacmepay.html")) {
            StubServers.reply(exchange, 200, "text/html; charset=utf-8",
                    Files.readAllBytes(new File(StubServers.DATA, "checkout/whatsacmepay.html").toPath()));
            return;
        }
        boolean secured = path.equals("/mobile/LibrarySecuredServlet");
        if (!secured && !path.equals("/mobile/LibraryServlet") || !exchange.getRequestMethod().equals("POST")) {
            StubServers.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> command = StubServers.params(new String(StubServers.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        COMMANDS.add(command);
        JsonObject reply = new JsonObject();
        try {
            JsonObject result;
            synchronized (CheckoutServer.class) {
                result = run(command, secured, exchange.getRequestHeaders().getFirst("ZooZAppKey"),
                        exchange.getRequestHeaders().getFirst("ZooZUDID"));
            }
            reply.addProperty("ResponseStatus", 0);
            reply.add("ResponseObject", result);
        } catch (Refused e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorMessage", e.getMessage());
            reply.addProperty("ResponseStatus", 1);
            reply.add("ResponseObject", error);
        } catch (Exception e) {
            throw new IOException(e);
        }
        StubServers.reply(exchange, 200, "application/json", reply.toString());
    }

    private static JsonObject app(String appKey) throws Exception {
        JsonObject apps = StubServers.readJson(new File(StubServers.DATA, "checkout/apps.json"));
        if (appKey == null || !apps.has(appKey))
            throw new Refused("Unknown app key");
        return apps.getAsJsonObject(appKey);
    }

    private JsonObject run(Map<String, String> p, boolean secured, String appKeyHeader,
            String udidHeader) throws Exception {
        String cmd = p.get("cmd");
        String udid = p.get("udid");
        Device device = device(udid);
        JsonObject app;
        if (secured) {
            // The secured servlet knows the device by its udid and the app by the app key the
            // device encrypted with its symmetric key.
            device = device(udidHeader);
            if (device == null || device.symmetricKey == null)
                throw new Refused("Unknown device");
            app = app(decrypt(appKeyHeader, device.symmetricKey));
        } else {
            app = app(appKeyHeader);
        }
        List<String> signatures = p.containsKey("deviceSignature") ? Arrays.asList(p.get("deviceSignature").split(","))
                : Collections.<String>emptyList();
        JsonObject result = new JsonObject();
        switch (cmd) {
            case "initialize": {
                boolean existing = device != null || !Collections.disjoint(SIGNATURES, signatures);
                pointOfSale(result, app);
                result.addProperty("isExistingDevice", existing);
                if (device != null && device.symmetricKey != null) {
                    result.addProperty("isPinCodeRequired", device.pinHash != null);
                    result.addProperty("symmetricKey", device.symmetricKey);
                    fundSources(result, device);
                }
                return result;
            }
            case "init":
                pointOfSale(result, app);
                JsonObject user = new JsonObject();
                for (Map.Entry<String, String> detail : device.user.entrySet())
                    user.addProperty(detail.getKey(), detail.getValue());
                result.add("userDetails", user);
                result.addProperty("isPinCodeRequired", device.pinHash != null);
                fundSources(result, device);
                return result;
            case "addUserAndCreditCardAndPay":
            case "addUserAndCreditCardAndSubscription":
                requirePayment(p, false);
                device = newDevice(udid, signatures, result);
                addCard(device, p.get("cardNumber"), p);
                return paid(result);
            case "addCreditCardAndPay":
                requirePayment(p, false);
                addCard(device, decrypt(p.get("cardNumber"), device.symmetricKey), p);
                checkPin(device, p);
                return paid(result);
            case "doPay":
                requirePayment(p, false);
                checkPin(device, p);
                if (fundSource(device, p.get("fundSourceId")) == null)
                    throw new Refused("Unknown fund source");
                return paid(result);
            case "getPaymentStatusForCarrierBilling":
                requirePayment(p, true);
                if (device == null)
                    newDevice(udid, signatures, result);
                return paid(result);
            case "addUserAndPayPal":
                device = newDevice(udid, signatures, result);
                return addPayPal(device, result);
            case "addPayPal":
                return addPayPal(device, result);
            case "addPinCodeToDevice":
                if (p.get("pinCode") == null)
                    throw new Refused("Missing pin code");
                device.pinHash = sha1Base64(p.get("pinCode"));
                return result;
            case "checkPinCode":
                if (device.pinHash == null || !device.pinHash.equals(p.get("pinCode")))
                    throw new Refused("Wrong pattern");
                return result;
            case "rememberMe":
                if (!"true".equals(p.get("rememberUserDetails"))) {
                    device.fundSources.clear();
                    device.pinHash = null;
                }
                return result;
            default:
                throw new Refused("Unknown command " + cmd);
        }
    }

    private static void pointOfSale(JsonObject result, JsonObject app) {
        result.add("pointOfSales", app.get("pointOfSales"));
        result.add("account", app.get("account"));
        result.add("systemVariables", app.get("systemVariables"));
    }

    private static void fundSources(JsonObject result, Device device) {
        if (device.fundSources.isEmpty())
            return;
        JsonArray sources = new JsonArray();
        for (JsonObject source : device.fundSources)
            sources.add(source);
        result.add("fundSources", sources);
    }

    /** A payment of the request's amount, or of the carrier's price when carrier is set. */
    private static void requirePayment(Map<String, String> p, boolean carrier) throws Refused {
        if (!approve)
            throw new Refused(UNPAID);
        if (p.get("trxGUID") == null || !carrier && (p.get("amount") == null || p.get("currencyCode") == null))
            throw new Refused("Missing amount, currency or transaction");
    }

    private static JsonObject paid(JsonObject result) {
        int id = ++nextId;
        result.addProperty("paymentId", "P-" + id);
        result.addProperty("paymentToken", "T-" + id + "-" + UUID.randomUUID());
        return result;
    }

    /** A device made known by a first-time command; its new symmetric key goes into the result. */
    private static Device newDevice(String udid, List<String> signatures, JsonObject result) {
        Device device = new Device();
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        device.symmetricKey = Base64.getEncoder().encodeToString(key);
        DEVICES.put(udid, device);
        SIGNATURES.addAll(signatures);
        result.addProperty("symmetricKey", device.symmetricKey);
        return device;
    }

    private static void addCard(Device device, String number, Map<String, String> p) throws Exception {
        if (number == null || !number.matches("\\d{8,19}"))
            throw new Refused("Invalid card number");
        JsonObject card = new JsonObject();
        card.addProperty("fundSourceType", "CreditCard");
        card.addProperty("fundSourceId", ++nextId);
        card.addProperty("lastFourDigits", number.substring(number.length() - 4));
        card.addProperty("subtype", number.startsWith("4") ? "VISA"
                : number.matches("(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720).*") ? "MasterCard"
                : number.matches("3[47].*") ? "AmericanExpress" : "Other");
        card.addProperty("validDate", new SimpleDateFormat("MM-yy").parse(p.get("expirationDate")).getTime());
        device.fundSources.add(card);
        for (String detail : new String[] { "email", "firstName", "lastName", "phoneNumber", "countryCode" })
            if (p.get(detail) != null)
                device.user.put(detail.equals("email") ? "emailAddress" : detail, p.get(detail));
    }

    private static JsonObject addPayPal(Device device, JsonObject result) {
        JsonObject payPal = new JsonObject();
        payPal.addProperty("fundSourceType", "PayPal");
        payPal.addProperty("fundSourceId", ++nextId);
        payPal.addProperty("preapprovalKey", "PA-" + nextId);
        device.fundSources.add(payPal);
        result.add("fundSourceId", payPal.get("fundSourceId"));
        result.add("preapprovalKey", payPal.get("preapprovalKey"));
        return result;
    }

    private static JsonObject fundSource(Device device, String id) {
        for (JsonObject source : device.fundSources)
            if (source.get("fundSourceId").getAsString().equals(id))
                return source;
        return null;
    }

    private static void checkPin(Device device, Map<String, String> p) throws Refused {
        if (p.get("pinCode") != null && !p.get("pinCode").equals(device.pinHash))
            throw new Refused("Wrong pattern");
    }

    /** The text a device encrypted with its key: AES/ECB over zero-padded UTF-8, in Base64. */
    static String decrypt(String base64, String symmetricKey) throws Exception {
        if (base64 == null)
            throw new Refused("Missing encrypted value");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(symmetricKey), "AES"));
        byte[] plain;
        try {
            plain = cipher.doFinal(Base64.getDecoder().decode(base64));
        } catch (Exception e) {
            throw new Refused("Cannot decrypt");
        }
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0)
            end--;
        return new String(Arrays.copyOf(plain, end), StandardCharsets.UTF_8);
    }

    static String sha1Base64(String text) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
