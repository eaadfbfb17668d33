// Stands in for the shop's server: a plain working replacement written for the tests, not the real one.
// It answers the endpoints named in com.evlator.Extra.WSConstant from stubs/server/shop-data.json and keeps
// everything that requests change (accounts, tokens, carts, addresses, profiles, orders) in memory.
package shopserver;

import com.evlator.Extra.WSConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    private static HttpServer server;
    private static ExecutorService executor;
    private static ShopServer current;   // the instance serving now, read by pushToken

    private static final String[] PROFILE = {"name", "email", "phone", "address1", "address2", "city", "state", "country", "postcode"};
    private static final String[] ADDRESS = {"address1", "address2", "city", "state", "country", "zip"};

    private final String base, basePath, origin;   // http://localhost:18089/ws/, /ws/, http://localhost:18089
    private final Path dir;
    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();      // user id -> account
    private final Map<String, JSONObject> products = new LinkedHashMap<>();      // product id -> product
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();     // user id -> product id -> quantity
    private final Map<Integer, JSONObject> orders = new LinkedHashMap<>();       // order id -> order
    private int nextOrderId = 1;

    /** Stops any running instance, then serves a fresh state loaded from stubs/server/shop-data.json. */
    public static synchronized void start() {
        stop();
        try {
            URI uri = URI.create(WSConstant.BASE_URL);
            ShopServer shop = current = new ShopServer(uri, Paths.get("stubs", "server").toAbsolutePath());
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
            server.createContext("/", shop::handle);
            executor = Executors.newFixedThreadPool(4);
            server.setExecutor(executor);
            server.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("The stand-in shop server could not start", e);
        }
    }

    /** For tests: the push token that the account's last login sent, null before any login. */
    public static String pushToken(String userId) { synchronized (current) { return current.accounts.get(userId).optString("token", null); } }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    private ShopServer(URI uri, Path dir) throws Exception {
        this.base = uri.toString();
        this.basePath = uri.getPath();
        this.origin = uri.getScheme() + "://" + uri.getRawAuthority();
        this.dir = dir;
        this.data = new JSONObject(new String(Files.readAllBytes(dir.resolve("shop-data.json")), StandardCharsets.UTF_8));
        for (JSONObject a : list(data.getJSONArray("accounts"))) accounts.put(a.getString("id"), a);
        for (JSONObject p : list(data.getJSONArray("products"))) products.put(p.getString("id"), p);
    }

    // ---------------------------------------------------------------- HTTP
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                String file = path.substring("/images/".length());
                Path f = dir.resolve("images").resolve(file);
                if (file.matches("[A-Za-z0-9._-]+") && Files.isRegularFile(f)) send(ex, 200, "image/png", Files.readAllBytes(f));
                else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.startsWith(basePath) ? path.substring(basePath.length()) : "";
            boolean gateway = name.equals("check_cc_response");
            if (!gateway && !name.matches("Login|Register|ForgetPassword|GetCategory|GetProducts|GetSearchProduct|AddToCartProduct"
                    + "|GetCartProduct|RemoveCartProduct|GetUserData|UpdateProfile|GetUserAddress|AddNewAddress|CreateOrder|RemoveOrder|GetOrder|CancelOrder")) {
                sendJson(ex, 404, fail("Not found: " + path));
            } else if (!gateway && !ex.getRequestMethod().equals("POST")) {
                sendJson(ex, 405, fail("Use POST"));
            } else {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery(),
                        new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    if (gateway) send(ex, 200, "text/html; charset=utf-8", ccResponse(p).getBytes(StandardCharsets.UTF_8));
                    else sendJson(ex, 200, answer(name, p));
                }
            }
        } catch (Exception e) {
            try { sendJson(ex, 500, fail("Server error: " + e)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "Login": return login(p.get("username"), p.get("password"), p.get("token"));
            case "Register": return register(p);
            case "ForgetPassword": return forgetPassword(p.getOrDefault("email", "").trim());
            case "GetCategory": return categories();
            case "GetProducts": return productList(p.getOrDefault("cat_id", ""), null);
            case "GetSearchProduct": return productList(null, p.getOrDefault("search", "").trim().toLowerCase());
            case "AddToCartProduct": return addToCart(p.get("user_id"), p.get("product_id"), p.get("qty"));
            case "GetCartProduct": return getCart(p.get("user_id"));
            case "RemoveCartProduct": return removeFromCart(p.get("user_id"), p.get("product_id"));
            case "GetUserData": return getUserData(p.get("user_id"));
            case "UpdateProfile": return updateProfile(p);
            case "GetUserAddress": return getUserAddress(p.get("user_id"));
            case "AddNewAddress": return addNewAddress(p.get("user_id"), p.get("address"));
            case "CreateOrder": return createOrder(p.get("user_id"), p.get("address"), p.getOrDefault("payment", ""));
            case "RemoveOrder": return removeOrder(p.get("order_id"));
            case "GetOrder": return getOrders(p.get("user_id"));
            default: return cancelOrder(p.get("order_id"));
        }
    }

    // ---------------------------------------------------------------- accounts
    private JSONObject login(String username, String password, String token) throws Exception {
        for (JSONObject a : accounts.values())
            if ((a.getString("username").equals(username) || a.getString("email").equalsIgnoreCase(username))
                    && a.getString("password").equals(password)) {
                a.put("token", token == null ? "" : token);
                return ok(new JSONObject().put("ID", a.getString("id")).put("username", a.getString("username")).put("phone", a.getString("phone")));
            }
        return fail("Invalid username or password");
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        JSONObject a = new JSONObject();
        for (String f : new String[]{"username", "email", "phone", "password"}) {
            String v = p.getOrDefault(f, "").trim();
            if (v.isEmpty()) return fail("Please enter " + f);
            a.put(f, v);
        }
        if (findAccount(a.getString("username"), false) != null) return fail("Username already exists");
        if (findAccount(a.getString("email"), true) != null) return fail("Email already registered");
        int id = 1;
        for (String k : accounts.keySet()) id = Math.max(id, Integer.parseInt(k) + 1);
        a.put("id", String.valueOf(id)).put("name", a.getString("username")).put("addresses", new JSONArray());
        for (String f : PROFILE) if (!a.has(f)) a.put(f, "");
        accounts.put(a.getString("id"), a);
        return ok("Registration successful");
    }

    private JSONObject forgetPassword(String value) throws Exception {
        JSONObject a = value.isEmpty() ? null : findAccount(value, value.contains("@"));
        return a == null ? fail("No account found for " + value) : ok("Password reset link sent to " + a.getString("email"));
    }

    private JSONObject findAccount(String value, boolean byEmail) throws Exception {
        for (JSONObject a : accounts.values()) if (a.getString(byEmail ? "email" : "username").equalsIgnoreCase(value)) return a;
        return null;
    }

    private JSONObject getUserData(String userId) throws Exception {
        JSONObject a = accounts.get(userId), d = new JSONObject();
        if (a == null) return fail("User not found");
        for (String f : PROFILE) d.put(f, a.optString(f, ""));
        return ok(d);
    }

    private JSONObject updateProfile(Map<String, String> p) throws Exception {
        JSONObject a = accounts.get(p.get("user_id"));
        if (a == null) return fail("User not found");
        for (String f : PROFILE) if (p.containsKey(f)) a.put(f, p.get(f));
        return ok("Profile updated");
    }

    private JSONObject getUserAddress(String userId) throws Exception {
        JSONObject a = accounts.get(userId);
        if (a == null) return fail("User not found");
        return new JSONObject().put("status", "true").put("username", a.getString("username"))
                .put("shipping", String.valueOf(shipping(a.optString("state", "")))).put("user_address", a.getJSONArray("addresses"));
    }

    private JSONObject addNewAddress(String userId, String text) throws Exception {
        JSONObject a = accounts.get(userId), addr = address(text);
        if (a == null) return fail("User not found");
        if (addr == null) return fail("Invalid address");
        a.getJSONArray("addresses").put(addr);
        return ok("Address added").put("address", a.getJSONArray("addresses"));
    }

    /** The address form's JSON text as an object of the six address fields, or null when it is not usable. */
    private static JSONObject address(String text) {
        try {
            JSONObject in = new JSONObject(text), out = new JSONObject();
            for (String f : ADDRESS) out.put(f, in.optString(f, "").trim());
            return out.getString("address1").isEmpty() ? null : out;
        } catch (Exception e) {
            return null;
        }
    }

    /** Shipping charge: 50 within Gujarat, 100 elsewhere ("guj" too, as the app's own checkout screen treats it). */
    private static int shipping(String state) {
        String s = state.trim();
        return s.equalsIgnoreCase("gujarat") || s.equalsIgnoreCase("guj") ? 50 : 100;
    }

    // ---------------------------------------------------------------- catalogue
    private JSONObject categories() throws Exception {
        JSONArray cats = new JSONArray(), banners = new JSONArray();
        for (JSONObject c : list(data.getJSONArray("categories")))
            cats.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("image", image(c.getString("image"))));
        JSONArray b = data.getJSONArray("banners");
        for (int i = 0; i < b.length(); i++) banners.put(new JSONObject().put("image", image(b.getString(i))));
        return ok(cats).put("banner", banners);
    }

    /** Products of one category (catId) or matching a search text (search); with the filter dialog's lists. */
    private JSONObject productList(String catId, String search) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject p : products.values()) {
            String text = (p.getString("name") + "\n" + p.getString("content") + "\n" + (p.isNull("brand") ? "" : p.getString("brand"))).toLowerCase();
            if (catId != null ? p.getString("cat_id").equals(catId.trim()) : text.contains(search)) found.put(productJson(p));
        }
        if (found.length() == 0) return fail("No products found");
        JSONObject attributes = new JSONObject(), brands = new JSONObject();
        for (JSONObject c : list(data.getJSONArray("companies"))) attributes.put(c.getString("name"), names(c.getJSONArray("models")));
        brands.put("Brand", names(data.getJSONArray("brands")));
        return ok(found).put("attributes", attributes).put("brands", brands);
    }

    private JSONObject productJson(JSONObject p) throws Exception {
        return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                .put("cotent", p.getString("content")).put("short", p.getString("short")).put("image", image(p.getString("image")))
                .put("regular_price", p.getString("regular_price")).put("offer_price", p.getString("offer_price"))
                .put("models", orNull(p, "models")).put("brand", orNull(p, "brand"))
                .put("tierd_price", p.isNull("tier_prices") ? JSONObject.NULL : p.getJSONObject("tier_prices").toString())
                .put("percentage_off", orNull(p, "percentage_off")).put("minQty", p.optString("minQty", ""));
    }

    private static Object orNull(JSONObject o, String key) throws Exception {
        return o.isNull(key) ? JSONObject.NULL : o.getString(key);
    }

    private static JSONArray names(JSONArray values) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < values.length(); i++) out.put(new JSONObject().put("name", values.getString(i)));
        return out;
    }

    private String image(String file) {
        return origin + "/images/" + file;
    }

    // ---------------------------------------------------------------- cart
    private static int minQty(JSONObject p) {
        String s = p.optString("minQty", "").trim();
        return s.isEmpty() ? 1 : Math.max(1, Integer.parseInt(s));
    }

    /** quantity x the unit price of the highest tier at or below the quantity, else of the offer price. */
    private static BigDecimal lineTotal(JSONObject p, int qty) throws Exception {
        BigDecimal unit = new BigDecimal(p.getString("offer_price"));
        JSONObject tiers = p.optJSONObject("tier_prices");
        int best = 0;
        if (tiers != null) for (Iterator<String> it = tiers.keys(); it.hasNext(); ) {
            String k = it.next();
            int tier = Integer.parseInt(k.trim());
            if (tier <= qty && tier > best) { best = tier; unit = new BigDecimal(tiers.getString(k)); }
        }
        return unit.multiply(BigDecimal.valueOf(qty));
    }

    private static String money(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    private Map<String, Integer> cart(String userId) {
        return carts.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private JSONObject addToCart(String userId, String productId, String qtyText) throws Exception {
        JSONObject p = products.get(productId);
        if (!accounts.containsKey(userId)) return fail("Please log in first");
        if (p == null) return fail("Product not found");
        int qty;
        try { qty = Integer.parseInt(qtyText.trim()); } catch (Exception e) { return fail("Invalid quantity"); }
        if (qty < minQty(p)) return fail("Minimum quantity for " + p.getString("name") + " is " + minQty(p));
        cart(userId).merge(productId, qty, Integer::sum);
        return ok(p.getString("name") + " added to cart");
    }

    private JSONObject getCart(String userId) throws Exception {
        if (!accounts.containsKey(userId)) return fail("User not found");
        if (cart(userId).isEmpty()) return fail("Your cart is empty");
        JSONObject lines = new JSONObject();
        for (Map.Entry<String, Integer> e : cart(userId).entrySet()) {
            JSONObject p = products.get(e.getKey());
            lines.put(e.getKey(), new JSONObject().put("product_id", e.getKey()).put("product_name", p.getString("name"))
                    .put("product_image", image(p.getString("image"))).put("quantity", String.valueOf(e.getValue()))
                    .put("line_total", money(lineTotal(p, e.getValue()))));
        }
        return ok(new JSONObject().put("cart", lines));
    }

    private JSONObject removeFromCart(String userId, String productId) throws Exception {
        if (!accounts.containsKey(userId)) return fail("User not found");
        if (cart(userId).remove(productId) == null) return fail("Product not in cart");
        return ok("Product removed from cart");
    }

    // ---------------------------------------------------------------- orders
    private JSONObject createOrder(String userId, String addressText, String payment) throws Exception {
        JSONObject addr = address(addressText);
        if (!accounts.containsKey(userId)) return fail("User not found");
        if (addr == null) return fail("Invalid address");
        if (cart(userId).isEmpty()) return fail("Your cart is empty");
        if (!payment.equals("cod") && !payment.equals("cc")) return fail("Unknown payment method");
        BigDecimal total = BigDecimal.valueOf(shipping(addr.getString("state")));
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Integer> e : cart(userId).entrySet()) {
            JSONObject p = products.get(e.getKey());
            total = total.add(lineTotal(p, e.getValue()));
            items.put(new JSONObject().put("product", p.getString("name")).put("image", image(p.getString("image")))
                    .put("quantity", String.valueOf(e.getValue())));
        }
        int id = nextOrderId++;
        JSONObject order = new JSONObject().put("order_id", String.valueOf(id)).put("user_id", userId).put("total", money(total))
                .put("items", items).put("address", addr).put("payment", payment);
        orders.put(id, order);
        if (payment.equals("cod")) {
            order.put("status", "processing");
            cart(userId).clear();
            return ok("Order #" + id + " placed. Total " + money(total) + " (cash on delivery)");
        }
        order.put("status", "on-hold");
        return new JSONObject().put("status", "web").put("order_id", id + "_" + System.currentTimeMillis()).put("data", paymentPage(order));
    }

    /** The stand-in card gateway's page: a form that posts the chosen outcome back to check_cc_response. */
    private String paymentPage(JSONObject order) throws Exception {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Card payment</title></head><body>"
                + "<h2>Card payment</h2><p>Order " + order.getString("order_id") + ", amount " + order.getString("total") + "</p>"
                + "<form method=\"post\" action=\"" + base + "check_cc_response\">"
                + "<input type=\"hidden\" name=\"order_id\" value=\"" + order.getString("order_id") + "\">"
                + "<button type=\"submit\" name=\"result\" value=\"success\">Pay</button> "
                + "<button type=\"submit\" name=\"result\" value=\"failure\">Decline</button> "
                + "<button type=\"submit\" name=\"result\" value=\"cancel\">Cancel</button></form>"
                + "<p>Test gateway of the stand-in shop server: no card is charged.</p></body></html>";
    }

    private String ccResponse(Map<String, String> p) throws Exception {
        JSONObject order = orders.get(orderId(p.get("order_id")));
        if (order == null) return ccPage("Aborted", "Unknown order.");
        String id = order.getString("order_id");
        if (!order.getString("status").equals("on-hold")) return ccPage("Aborted", "Order #" + id + " is not awaiting payment.");
        switch (p.getOrDefault("result", "")) {
            case "success":
                order.put("status", "processing");
                cart(order.getString("user_id")).clear();
                return ccPage("Success", "Payment received for order #" + id + ".");
            case "failure":
                order.put("status", "failed");
                return ccPage("Failure", "Payment for order #" + id + " was declined.");
            default:
                order.put("status", "cancelled");
                return ccPage("Aborted", "Payment for order #" + id + " was cancelled.");
        }
    }

    private static String ccPage(String word, String text) {
        return "<!DOCTYPE html><html><head><title>" + word + "</title></head><body><h2>" + word + "</h2><p>" + text + "</p></body></html>";
    }

    /** An order id as the app sends it back: the number alone, without the card flow's "_<timestamp>". */
    private static Integer orderId(String text) {
        try { return Integer.parseInt(text.trim()); } catch (Exception e) { return null; }
    }

    private JSONObject removeOrder(String text) throws Exception {
        Integer id = orderId(text);
        return id == null || orders.remove(id) == null ? fail("Order not found") : ok("Order #" + id + " removed");
    }

    private JSONObject getOrders(String userId) throws Exception {
        if (!accounts.containsKey(userId)) return fail("User not found");
        JSONObject out = new JSONObject();
        List<JSONObject> all = new ArrayList<>(orders.values());
        Collections.reverse(all);   // newest first
        for (JSONObject o : all)
            if (o.getString("user_id").equals(userId))
                out.put(o.getString("order_id"), new JSONObject().put("order_id", o.getString("order_id")).put("status", o.getString("status"))
                        .put("total", o.getString("total")).put("items", o.getJSONArray("items")));
        return out.length() == 0 ? fail("No orders found") : ok(out);
    }

    private JSONObject cancelOrder(String text) throws Exception {
        Integer id = orderId(text);
        JSONObject o = id == null ? null : orders.get(id);
        if (o == null) return fail("Order not found");
        String status = o.getString("status");
        if (status.equals("cancelled")) return fail("Order #" + id + " is already cancelled");
        if (status.equals("completed")) return fail("Order #" + id + " is completed and cannot be cancelled");
        o.put("status", "cancelled");
        return ok("Order #" + id + " cancelled");
    }

    // ---------------------------------------------------------------- helpers
    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", "true").put("data", data);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", "false").put("data", message);
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static Map<String, String> params(String... parts) {
        Map<String, String> m = new HashMap<>();
        for (String part : parts)
            if (part != null) for (String kv : part.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
