// Stand-in for the app's backend server. It holds everything in memory and is only meant for runs
// and tests on this machine; it is not the real service and keeps nothing between runs.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the paths the app calls, matching only the part of the path after "/api/" (the app's
 * HTTP client swaps scheme and host for {@link #getBaseUrl()}). Every reply carries a boolean
 * "Status" and a "Message". Business errors answer 200 with Status false; a missing or unknown
 * bearer token answers 401 on every path except user/*.
 *
 * <p>Money: item prices come from the package list, never from the posted amounts. An item's
 * ActualAmount is the list price, DiscountAmount the offer discount and TotalAmount the unit price
 * after it (the app posts TotalAmount as a unit price too). MarginAmount is ActualAmount x Margin%
 * x quantity, with Margin looked up by package category and store category. An order's
 * TotalAmount is the sum of sold quantity x unit price and TotalNetAmount is TotalAmount less the
 * margins, which is what the store pays on delivery.
 *
 * <p>Quantities per order item: OrderedQuantity = TotalSold + ReturnedQuantity +
 * TransferredQuantity. A cancel lowers TotalSold and OrderedQuantity and counts in
 * CancelledQuantity. Per order, TotalSold is the sold quantity and TotalOrderedItems the number of
 * item lines; in a list reply, TotalSold (and TotalOrdered) is the number of orders.
 */
public class StandInServer {

    /** Read by the no-argument constructor, relative to the working directory. */
    public static final String DEFAULT_SEED_PATH = "stubs/standin/server/seed.json";

    /** The HTTP method each path answers to, keyed by the part of the path after "/api/". */
    private static final Map<String, String> ROUTES = Map.ofEntries(
            Map.entry("user/verifynumber", "POST"),
            Map.entry("user/verifyotp", "POST"),
            Map.entry("store/getall", "GET"),
            Map.entry("store/add", "POST"),
            Map.entry("common/getallconfig", "GET"),
            Map.entry("common/getorderconfig", "GET"),
            Map.entry("delivery/getall", "POST"),
            Map.entry("delivery/updatedelivery", "PUT"),
            Map.entry("delivery/updatecollection", "PUT"),
            Map.entry("delivery/orderupdate", "POST"),
            Map.entry("order/getall", "POST"),
            Map.entry("order/add", "POST"),
            Map.entry("order/delete", "DELETE"),
            Map.entry("transferorder/getall", "POST"),
            Map.entry("transferorder/add", "POST"));

    private final Object lock = new Object();

    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> areas = new ArrayList<>();
    private final List<JSONObject> storeTypes = new ArrayList<>();
    private final List<JSONObject> storeStatuses = new ArrayList<>();
    private final List<JSONObject> storeCategories = new ArrayList<>();
    private final List<JSONObject> packageCategories = new ArrayList<>();
    private final List<JSONObject> packages = new ArrayList<>();
    private final List<JSONObject> margins = new ArrayList<>();
    private final List<JSONObject> stores = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> transfers = new ArrayList<>();

    /** Issued token to the phone number of its user. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Request path to the last body sent to it, most recent last. */
    private final Map<String, JSONObject> lastRequests = new LinkedHashMap<>();

    private int nextStoreId = 1;
    private int nextOrderId = 1;
    private int nextTransferId = 1;

    private HttpServer server;
    private String baseUrl;

    /** A business error: answered with Status false and this message. */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message);
        }
    }

    private record Reply(int code, JSONObject body) {
    }

    /** Seeds from {@link #DEFAULT_SEED_PATH}. */
    public StandInServer() {
        this(DEFAULT_SEED_PATH);
    }

    /** Seeds from JSON text (when it starts with "{") or else from the file at that path. */
    public StandInServer(String seedJsonTextOrPath) {
        String text = seedJsonTextOrPath;
        if (!text.trim().startsWith("{")) {
            try {
                text = Files.readString(Path.of(seedJsonTextOrPath));
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read seed " + seedJsonTextOrPath, e);
            }
        }
        try {
            load(new JSONObject(text));
        } catch (JSONException | Failure e) {
            throw new IllegalArgumentException("Bad seed: " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on the given port (0 = a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        synchronized (lock) {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
                server.createContext("/", this::handle);
                server.start();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            }
            return baseUrl;
        }
    }

    public String getBaseUrl() {
        synchronized (lock) {
            return baseUrl;
        }
    }

    public void stop() {
        synchronized (lock) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
        }
    }

    // ---------------------------------------------------------------- read access for tests

    /** A token valid for that user, as if they had logged in. */
    public String issueToken(String phoneNumber) {
        synchronized (lock) {
            JSONObject user = findUser(phoneNumber, null);
            if (user == null) {
                throw new IllegalArgumentException("No user with number " + phoneNumber);
            }
            return newToken(user);
        }
    }

    /** The stores as store/getall returns them. */
    public JSONArray stores() {
        synchronized (lock) {
            return views(stores, this::storeView);
        }
    }

    /** Every order, as the list replies return them. */
    public JSONArray orders() {
        synchronized (lock) {
            return views(sortedOrders(), this::orderView);
        }
    }

    /** Every transfer order, one entry per transfer (not grouped by store). */
    public JSONArray transfers() {
        synchronized (lock) {
            return views(transfers, this::transferView);
        }
    }

    /** How a list reply shows one stored record. */
    private interface View {
        JSONObject of(JSONObject record) throws JSONException;
    }

    /** Each record as the view shows it; called under the lock. */
    private static JSONArray views(List<JSONObject> records, View view) {
        try {
            JSONArray result = new JSONArray();
            for (JSONObject record : records) {
                result.put(view.of(record));
            }
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The last body sent to a path ending in the given suffix (e.g. "order/add"), or null. For a
     * request without a body (GET, DELETE) it holds the query parameters.
     */
    public JSONObject lastRequest(String path) {
        synchronized (lock) {
            String suffix = path.startsWith("/") ? path : "/" + path;
            JSONObject found = null;
            for (Map.Entry<String, JSONObject> entry : lastRequests.entrySet()) {
                if (entry.getKey().endsWith(suffix)) {
                    found = entry.getValue();
                }
            }
            try {
                return found == null ? null : new JSONObject(found.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---------------------------------------------------------------- seed

    private void load(JSONObject seed) throws JSONException, Failure {
        addAll(users, seed.optJSONArray("Users"));
        addAll(areas, seed.optJSONArray("Areas"));
        addAll(storeTypes, seed.optJSONArray("StoreTypes"));
        addAll(storeStatuses, seed.optJSONArray("StoreStatuses"));
        addAll(storeCategories, seed.optJSONArray("StoreCategories"));
        addAll(packageCategories, seed.optJSONArray("PackageCategories"));
        addAll(packages, seed.optJSONArray("Packages"));
        addAll(margins, seed.optJSONArray("Margins"));
        addAll(stores, seed.optJSONArray("Stores"));
        for (JSONObject store : stores) {
            nextStoreId = Math.max(nextStoreId, store.getInt("ID") + 1);
        }

        List<JSONObject> seedOrders = new ArrayList<>();
        addAll(seedOrders, seed.optJSONArray("Orders"));
        for (JSONObject s : seedOrders) {
            int orderId = s.optInt("OrderID", nextOrderId);
            requireStore(s.getInt("StoreID"));
            // Dates are given as an offset from today so seeded orders always fall on "today".
            String date = s.has("OrderDate") ? day(s.getString("OrderDate"), "OrderDate").toString()
                    : LocalDate.now().plusDays(s.optInt("DayOffset", 0)).toString();
            JSONArray items = new JSONArray();
            JSONArray seedItems = s.getJSONArray("OrderItems");
            for (int i = 0; i < seedItems.length(); i++) {
                JSONObject seedItem = seedItems.getJSONObject(i);
                int packageId = seedItem.getInt("PackageID");
                requirePackage(packageId);
                int ordered = seedItem.getInt("OrderedQuantity");
                int returned = seedItem.optInt("ReturnedQuantity", 0);
                if (returned > ordered) {
                    throw new Failure("Order " + orderId + " returns more than it ordered");
                }
                items.put(heldItem(packageId, ordered - returned, returned, 0, 0));
            }
            JSONObject order = new JSONObject();
            order.put("OrderID", orderId);
            order.put("StoreID", s.getInt("StoreID"));
            order.put("AreaID", s.optInt("AreaID", 0));
            order.put("OrderDate", date);
            order.put("IsDelivered", s.optBoolean("IsDelivered", false));
            order.put("IsCollected", s.optBoolean("IsCollected", false));
            order.put("DeliveryNotes", "");
            order.put("CollectionNotes", "");
            order.put("OrderItems", items);
            orders.add(order);
            nextOrderId = Math.max(nextOrderId, orderId + 1);
        }

        // Seeded transfers go through the same path as posted ones, so they lower the source
        // order's sold quantities.
        List<JSONObject> seedTransfers = new ArrayList<>();
        addAll(seedTransfers, seed.optJSONArray("Transfers"));
        for (JSONObject s : seedTransfers) {
            JSONObject source = findOrder(s.getInt("FromOrderID"));
            if (source == null) {
                throw new Failure("Transfer from unknown order " + s.getInt("FromOrderID"));
            }
            int toStoreId = s.getInt("ToStoreID");
            requireStore(toStoreId);
            applyTransfer(source, toStoreId, moves(source, s.getJSONArray("OrderItems"), "TransferredQuantity"));
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            synchronized (lock) {
                reply = dispatch(exchange, new String(raw, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply = new Reply(500, status(false, "Server error: " + e));
        }
        byte[] bytes = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange, String bodyText) throws JSONException {
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf("/api/");
        String route = at < 0 ? path : path.substring(at + "/api/".length());
        if (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

        JSONObject body;
        if (bodyText.isBlank()) {
            body = new JSONObject();
            for (Map.Entry<String, String> entry : query.entrySet()) {
                body.put(entry.getKey(), entry.getValue());
            }
        } else {
            try {
                body = new JSONObject(bodyText);
            } catch (JSONException e) {
                return new Reply(400, status(false, "The request body is not a JSON object."));
            }
        }
        lastRequests.remove(path);
        lastRequests.put(path, body);

        String method = ROUTES.get(route);
        if (method == null) {
            return new Reply(404, status(false, "Unknown path " + path));
        }
        if (!method.equals(exchange.getRequestMethod())) {
            return new Reply(405, status(false, route + " expects " + method));
        }
        if (!route.startsWith("user/") && !authorized(exchange)) {
            return new Reply(401, status(false, "Unauthorized: log in again."));
        }

        try {
            switch (route) {
                case "user/verifynumber":
                    return verifyNumber(body);
                case "user/verifyotp":
                    return ok(verifyOtp(body));
                case "store/getall":
                    return ok(withData(status(true, "Stores loaded."), stores()));
                case "store/add":
                    return ok(saveStore(body));
                case "common/getallconfig":
                    return ok(withData(status(true, "Config loaded."), storeConfig()));
                case "common/getorderconfig":
                    return ok(withData(status(true, "Config loaded."), orderConfig()));
                case "delivery/getall":
                case "order/getall":
                    return ok(withData(status(true, "Orders loaded."), orderList(body)));
                case "delivery/updatedelivery":
                    return ok(updateDelivery(body));
                case "delivery/updatecollection":
                    return ok(updateCollection(body));
                case "delivery/orderupdate":
                    return ok(returnOrCancel(body));
                case "order/add":
                    return ok(saveOrder(body));
                case "order/delete":
                    return ok(deleteOrder(query));
                case "transferorder/getall":
                    return ok(withData(status(true, "Transfer orders loaded."), transferList(body)));
                case "transferorder/add":
                    return ok(addTransfer(body));
                default:
                    return new Reply(404, status(false, "Unknown path " + path));
            }
        } catch (Failure failure) {
            return ok(status(false, failure.getMessage()));
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return false;
        }
        header = header.trim();
        if (!header.regionMatches(true, 0, "bearer ", 0, 7)) {
            return false;
        }
        return tokens.containsKey(header.substring(7).trim());
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static Reply ok(JSONObject body) {
        return new Reply(200, body);
    }

    private static JSONObject status(boolean status, String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("Status", status);
            reply.put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static JSONObject withData(JSONObject reply, Object data) throws JSONException {
        reply.put("Data", data);
        return reply;
    }

    // ---------------------------------------------------------------- users

    private Reply verifyNumber(JSONObject body) throws JSONException {
        JSONObject user = findUser(body.optString("PhoneNumber"), body.optString("CountryCode", null));
        JSONObject data = new JSONObject();
        if (user == null) {
            data.put("IsUserExist", false);
            return ok(withData(status(false, "This number is not registered. Please contact your administrator."), data));
        }
        data.put("IsUserExist", true);
        data.put("Token", newToken(user));
        data.put("UserID", user.opt("UserID"));
        data.put("Name", user.opt("Name"));
        data.put("PhoneNumber", user.getString("PhoneNumber"));
        data.put("CountryCode", user.getString("CountryCode"));
        data.put("RoleID", user.getString("RoleID"));
        data.put("RoleName", user.getString("RoleName"));
        return ok(withData(status(true, "Number verified. Please enter the OTP."), data));
    }

    private JSONObject verifyOtp(JSONObject body) throws JSONException, Failure {
        JSONObject user = findUser(body.optString("PhoneNumber"), body.optString("CountryCode", null));
        if (user == null) {
            throw new Failure("This number is not registered. Please contact your administrator.");
        }
        if (!user.getString("OTP").equals(body.optString("OTP").trim())) {
            throw new Failure("The OTP is not valid. Please try again.");
        }
        JSONObject reply = status(true, "Logged in successfully.");
        reply.put("access_token", newToken(user));
        reply.put("token_type", "bearer");
        reply.put("RoleID", user.getString("RoleID"));
        reply.put("RoleName", user.getString("RoleName"));
        reply.put("VerificationId", UUID.randomUUID().toString());
        reply.put("UserID", user.opt("UserID"));
        reply.put("Name", user.opt("Name"));
        return reply;
    }

    /** Matches the number exactly; the country code only when given, with or without "+". */
    private JSONObject findUser(String phoneNumber, String countryCode) {
        String number = phoneNumber == null ? "" : phoneNumber.trim();
        for (JSONObject user : users) {
            if (!user.optString("PhoneNumber").equals(number)) {
                continue;
            }
            if (countryCode == null || countryCode.isBlank()
                    || plainCode(countryCode).equals(plainCode(user.optString("CountryCode")))) {
                return user;
            }
        }
        return null;
    }

    private static String plainCode(String countryCode) {
        return countryCode.trim().replace("+", "");
    }

    private String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.optString("PhoneNumber"));
        return token;
    }

    // ---------------------------------------------------------------- stores and config

    private JSONObject storeView(JSONObject store) throws JSONException {
        JSONObject view = new JSONObject();
        view.put("ID", store.getInt("ID"));
        for (String key : new String[] {"StoreName", "StoreNumber", "PartnerName", "PartnerNumber", "LastName",
                "LastNumber", "AddressName", "Block", "Street"}) {
            view.put(key, text(store, key));
        }
        view.put("StoreCategoryID", store.getInt("StoreCategoryID"));
        view.put("StoreCategoryTitle", name(storeCategories, "StoreCategoryID", "StoreCategoryTitle", store.getInt("StoreCategoryID")));
        view.put("StoreTypeID", store.getInt("StoreTypeID"));
        view.put("StoreTypeName", name(storeTypes, "StoreTypeID", "StoreTypeName", store.getInt("StoreTypeID")));
        view.put("StoreStatusID", store.getInt("StoreStatusID"));
        view.put("StoreStatusName", name(storeStatuses, "StoreStatusID", "StoreStatusName", store.getInt("StoreStatusID")));
        view.put("LocationID", store.optInt("LocationID", 0));
        view.put("AreaName", storeAreaName(store));
        view.put("Lattitude", store.optDouble("Lattitude", 0));
        view.put("Longitude", store.optDouble("Longitude", 0));
        return view;
    }

    /** The area of the store's LocationID, or the area name posted with it when that id is unknown. */
    private Object storeAreaName(JSONObject store) {
        JSONObject area = find(areas, "AreaID", store.optInt("LocationID", 0));
        return area != null ? area.opt("AreaName") : text(store, "AreaName");
    }

    /** ID 0 adds a store, any other ID updates that store. */
    private JSONObject saveStore(JSONObject body) throws JSONException, Failure {
        int id = body.optInt("ID", 0);
        String storeName = body.optString("StoreName").trim();
        if (storeName.isEmpty()) {
            throw new Failure("Please enter store name!");
        }
        int categoryId = body.optInt("StoreCategoryID", 0);
        int typeId = body.optInt("StoreTypeID", 0);
        int statusId = body.optInt("StoreStatusID", 0);
        int locationId = body.optInt("LocationID", 0);
        if (find(storeCategories, "StoreCategoryID", categoryId) == null) {
            throw new Failure("Please select store category!");
        }
        if (find(storeTypes, "StoreTypeID", typeId) == null) {
            throw new Failure("Please select store type!");
        }
        if (find(storeStatuses, "StoreStatusID", statusId) == null) {
            throw new Failure("Please select store status!");
        }
        if (locationId != 0 && find(areas, "AreaID", locationId) == null) {
            throw new Failure("Unknown area " + locationId + ".");
        }
        JSONObject store;
        if (id == 0) {
            store = new JSONObject();
            store.put("ID", nextStoreId++);
            stores.add(store);
        } else {
            store = findStore(id);
            if (store == null) {
                throw new Failure("Store " + id + " not found.");
            }
        }
        store.put("StoreName", storeName);
        for (String key : new String[] {"StoreNumber", "PartnerName", "PartnerNumber", "LastName", "LastNumber",
                "AddressName", "Block", "Street", "AreaName"}) {
            // The edit screen posts a missing value back as the text "null"; keep it a JSON null.
            String value = body.isNull(key) ? "null" : body.getString(key).trim();
            store.put(key, value.equalsIgnoreCase("null") ? JSONObject.NULL : value);
        }
        store.put("StoreCategoryID", categoryId);
        store.put("StoreTypeID", typeId);
        store.put("StoreStatusID", statusId);
        store.put("LocationID", locationId);
        store.put("Lattitude", body.optDouble("Lattitude", 0));
        store.put("Longitude", body.optDouble("Longitude", 0));
        return withData(status(true, id == 0 ? "Store added successfully!" : "Store updated successfully!"), storeView(store));
    }

    private JSONObject storeConfig() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("StoreTypeList", labelValues(storeTypes, "StoreTypeID", "StoreTypeName"));
        data.put("StoreStatusList", labelValues(storeStatuses, "StoreStatusID", "StoreStatusName"));
        data.put("AreaList", labelValues(areas, "AreaID", "AreaName"));
        data.put("StoreCatList", labelValues(storeCategories, "StoreCategoryID", "StoreCategoryTitle"));
        return data;
    }

    private JSONObject orderConfig() throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray storeList = new JSONArray();
        for (JSONObject store : stores) {
            JSONObject entry = new JSONObject();
            entry.put("label", store.getString("StoreName"));
            entry.put("value", store.getInt("ID"));
            entry.put("StoreCategoryID", store.getInt("StoreCategoryID"));
            entry.put("AreaName", storeAreaName(store));
            storeList.put(entry);
        }
        data.put("StoreList", storeList);
        JSONArray packageList = new JSONArray();
        for (JSONObject pkg : packages) {
            JSONObject entry = new JSONObject();
            entry.put("label", pkg.getString("PackageName"));
            entry.put("value", pkg.getInt("PackageID"));
            entry.put("ActualAmount", listPrice(pkg));
            entry.put("OfferAmount", offerAmount(pkg));
            entry.put("OfferWith", pkg.optInt("OfferWith", 0));
            entry.put("OfferPercentage", pkg.optDouble("OfferPercentage", 0));
            entry.put("PackageCategoryID", pkg.getInt("PackageCategoryID"));
            entry.put("PackageSubCategoryID", pkg.getInt("PackageSubCategoryID"));
            packageList.put(entry);
        }
        data.put("PackageList", packageList);
        data.put("AreaList", labelValues(areas, "AreaID", "AreaName"));
        data.put("StoreCatList", labelValues(storeCategories, "StoreCategoryID", "StoreCategoryTitle"));
        data.put("PackageCategoryList", copies(packageCategories));
        data.put("MarginList", copies(margins));
        return data;
    }

    private static JSONArray labelValues(List<JSONObject> list, String idKey, String nameKey) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject entry : list) {
            JSONObject labelValue = new JSONObject();
            labelValue.put("label", entry.getString(nameKey));
            labelValue.put("value", entry.getInt(idKey));
            result.put(labelValue);
        }
        return result;
    }

    private static JSONArray copies(List<JSONObject> list) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject entry : list) {
            result.put(new JSONObject(entry.toString()));
        }
        return result;
    }

    // ---------------------------------------------------------------- orders

    private static JSONObject heldItem(int packageId, int sold, int returned, int transferred, int cancelled)
            throws JSONException {
        JSONObject item = new JSONObject();
        item.put("PackageID", packageId);
        item.put("OrderedQuantity", sold + returned + transferred);
        item.put("TotalSold", sold);
        item.put("ReturnedQuantity", returned);
        item.put("TransferredQuantity", transferred);
        item.put("CancelledQuantity", cancelled);
        return item;
    }

    private JSONObject orderView(JSONObject order) throws JSONException {
        JSONObject store = findStore(order.getInt("StoreID"));
        int storeCategoryId = store.getInt("StoreCategoryID");
        JSONObject view = new JSONObject();
        view.put("OrderID", order.getInt("OrderID"));
        view.put("StoreID", store.getInt("ID"));
        view.put("StoreCategoryID", storeCategoryId);
        view.put("StoreName", store.getString("StoreName"));
        JSONObject area = find(areas, "AreaID", order.optInt("AreaID", 0));
        view.put("AreaID", area != null ? area.getInt("AreaID") : store.optInt("LocationID", 0));
        view.put("AreaName", area != null ? area.opt("AreaName") : storeAreaName(store));
        view.put("OrderDate", order.getString("OrderDate"));
        view.put("IsDelivered", order.getBoolean("IsDelivered"));
        view.put("IsCollected", order.getBoolean("IsCollected"));
        view.put("DeliveryNotes", order.optString("DeliveryNotes"));
        view.put("CollectionNotes", order.optString("CollectionNotes"));

        JSONArray items = new JSONArray();
        int sold = 0, ordered = 0, returned = 0, transferred = 0, cancelled = 0;
        double amount = 0, margin = 0;
        JSONArray held = order.getJSONArray("OrderItems");
        for (int i = 0; i < held.length(); i++) {
            JSONObject item = held.getJSONObject(i);
            JSONObject itemView = pricedItem(item.getInt("PackageID"), item.getInt("TotalSold"), storeCategoryId);
            itemView.put("OrderID", order.getInt("OrderID"));
            for (String key : new String[] {"OrderedQuantity", "TotalSold", "ReturnedQuantity", "TransferredQuantity",
                    "CancelledQuantity"}) {
                itemView.put(key, item.getInt(key));
            }
            items.put(itemView);
            sold += item.getInt("TotalSold");
            ordered += item.getInt("OrderedQuantity");
            returned += item.getInt("ReturnedQuantity");
            transferred += item.getInt("TransferredQuantity");
            cancelled += item.getInt("CancelledQuantity");
            amount += itemView.getDouble("LineAmount");
            margin += itemView.getDouble("MarginAmount");
        }
        view.put("OrderItems", items);
        view.put("TotalSold", sold);
        view.put("TotalOrderedItems", items.length());
        view.put("TotalOrderedQuantity", ordered);
        view.put("TotalReturnedQuantity", returned);
        view.put("TotalTransferredQuantity", transferred);
        view.put("TotalCancelledQuantity", cancelled);
        view.put("TotalAmount", round3(amount));
        view.put("TotalMarginAmount", round3(margin));
        view.put("TotalNetAmount", round3(amount - margin));
        return view;
    }

    /** Package fields and prices for a quantity of one package sold to a store of that category. */
    private JSONObject pricedItem(int packageId, int quantity, int storeCategoryId) throws JSONException {
        JSONObject pkg = find(packages, "PackageID", packageId);
        double actual = listPrice(pkg);
        double unit = unitPrice(pkg);
        double marginPercent = marginOf(pkg.getInt("PackageCategoryID"), storeCategoryId);
        JSONObject item = new JSONObject();
        item.put("PackageID", packageId);
        item.put("PackageName", pkg.getString("PackageName"));
        item.put("PackageCategoryID", pkg.getInt("PackageCategoryID"));
        item.put("PackageSubCategoryID", pkg.getInt("PackageSubCategoryID"));
        item.put("ActualAmount", actual);
        item.put("DiscountAmount", round3(actual - unit));
        item.put("TotalAmount", unit);
        item.put("LineAmount", round3(unit * quantity));
        item.put("Margin", marginPercent);
        item.put("MarginAmount", round3(actual * marginPercent / 100 * quantity));
        return item;
    }

    /** Orders whose OrderDate lies in FromDate..ToDate (both inclusive; a missing end is open). */
    private JSONObject orderList(JSONObject body) throws JSONException, Failure {
        LocalDate from = optionalDay(body, "FromDate");
        LocalDate to = optionalDay(body, "ToDate");
        JSONArray list = new JSONArray();
        int lines = 0;
        double amount = 0, net = 0, margin = 0;
        for (JSONObject order : sortedOrders()) {
            if (!inRange(order.getString("OrderDate"), from, to)) {
                continue;
            }
            JSONObject view = orderView(order);
            list.put(view);
            lines += view.getInt("TotalOrderedItems");
            amount += view.getDouble("TotalAmount");
            net += view.getDouble("TotalNetAmount");
            margin += view.getDouble("TotalMarginAmount");
        }
        JSONObject data = new JSONObject();
        data.put("OrderList", list);
        data.put("TotalSold", list.length());
        data.put("TotalOrdered", list.length());
        data.put("TotalOrderedItems", lines);
        data.put("TotalAmount", round3(amount));
        data.put("TotalNetAmount", round3(net));
        data.put("TotalMarginAmount", round3(margin));
        return data;
    }

    /** Without an OrderID (type 1) a new order; with one (type 2) that order's items are replaced. */
    private JSONObject saveOrder(JSONObject body) throws JSONException, Failure {
        int orderId = body.optInt("OrderID", 0);
        JSONArray posted = body.optJSONArray("OrderItems");
        if (posted == null || posted.length() == 0) {
            throw new Failure("Please select package !");
        }
        JSONObject order = orderId == 0 ? null : findOrder(orderId);
        if (orderId != 0 && order == null) {
            throw new Failure("Order " + orderId + " not found.");
        }
        JSONArray items = new JSONArray();
        List<Integer> seen = new ArrayList<>();
        int totalSold = 0;
        for (int i = 0; i < posted.length(); i++) {
            JSONObject p = posted.getJSONObject(i);
            int packageId = packageIdOf(p);
            requirePackage(packageId);
            if (seen.contains(packageId)) {
                throw new Failure("Package " + packageId + " is listed twice.");
            }
            seen.add(packageId);
            int sold = p.optInt("TotalSold", p.optInt("OrderedQuantity", 0));
            if (sold < 0) {
                throw new Failure("Quantity can't be negative.");
            }
            totalSold += sold;
            // An edit keeps what was already returned, transferred or cancelled for the package.
            JSONObject old = order == null ? null : findItem(order, packageId);
            items.put(old == null ? heldItem(packageId, sold, 0, 0, 0)
                    : heldItem(packageId, sold, old.getInt("ReturnedQuantity"), old.getInt("TransferredQuantity"),
                            old.getInt("CancelledQuantity")));
        }
        if (order != null) {
            order.put("OrderItems", items);
            return withData(status(true, "Order updated successfully!"), orderView(order));
        }
        if (totalSold == 0) {
            throw new Failure("Please enter a quantity !");
        }
        int storeId = body.optInt("StoreID", 0);
        if (findStore(storeId) == null) {
            throw new Failure("Please select store !");
        }
        order = new JSONObject();
        order.put("OrderID", nextOrderId++);
        order.put("StoreID", storeId);
        order.put("AreaID", body.optInt("AreaID", 0));
        order.put("OrderDate", day(body.optString("OrderDate"), "OrderDate").toString());
        order.put("IsDelivered", false);
        order.put("IsCollected", false);
        order.put("DeliveryNotes", "");
        order.put("CollectionNotes", "");
        order.put("OrderItems", items);
        orders.add(order);
        return withData(status(true, "Order placed successfully!"), orderView(order));
    }

    private JSONObject deleteOrder(Map<String, String> query) throws Failure {
        int orderId;
        try {
            orderId = Integer.parseInt(query.getOrDefault("id", "").trim());
        } catch (NumberFormatException e) {
            throw new Failure("Order id is missing.");
        }
        if ("false".equalsIgnoreCase(query.get("delete"))) {
            throw new Failure("Nothing deleted.");
        }
        JSONObject order = findOrder(orderId);
        if (order == null) {
            throw new Failure("Order " + orderId + " not found.");
        }
        orders.remove(order);
        return status(true, "Order deleted successfully!");
    }

    private JSONObject updateDelivery(JSONObject body) throws JSONException, Failure {
        JSONObject order = requireOrder(body.optInt("OrderID", 0));
        order.put("IsDelivered", body.optBoolean("DeliveryStatus", true));
        order.put("DeliveryNotes", body.optString("Notes"));
        return withData(status(true, "Delivery status updated successfully!"), orderView(order));
    }

    private JSONObject updateCollection(JSONObject body) throws JSONException, Failure {
        JSONObject order = requireOrder(body.optInt("OrderID", 0));
        if (!order.getBoolean("IsDelivered")) {
            throw new Failure("Item not delivered! So you can't collect cash!");
        }
        order.put("IsCollected", body.optBoolean("CollectStatus", true));
        order.put("CollectionNotes", body.optString("Notes"));
        return withData(status(true, "Cash collection updated successfully!"), orderView(order));
    }

    /**
     * Type 4. With IsOrderReturn true each item's ReturnedQuantity is returned, otherwise its
     * CancelledQuantity is cancelled; either way the quantity comes off TotalSold.
     */
    private JSONObject returnOrCancel(JSONObject body) throws JSONException, Failure {
        JSONObject order = requireOrder(body.optInt("OrderID", 0));
        boolean isReturn = body.optBoolean("IsOrderReturn", true);
        String key = isReturn ? "ReturnedQuantity" : "CancelledQuantity";
        Map<Integer, Integer> moves = moves(order, body.optJSONArray("OrderItems"), key);
        if (moves.isEmpty()) {
            throw new Failure("You have not entered any return quantity !");
        }
        for (Map.Entry<Integer, Integer> move : moves.entrySet()) {
            JSONObject item = findItem(order, move.getKey());
            item.put("TotalSold", item.getInt("TotalSold") - move.getValue());
            item.put(key, item.getInt(key) + move.getValue());
            if (!isReturn) {
                item.put("OrderedQuantity", item.getInt("OrderedQuantity") - move.getValue());
            }
        }
        return withData(status(true, isReturn ? "Order returned successfully!" : "Order cancelled successfully!"), orderView(order));
    }

    /**
     * Package id to quantity for each posted item with a positive quantity under the key, checked
     * against what the order still has sold.
     */
    private Map<Integer, Integer> moves(JSONObject order, JSONArray posted, String key) throws JSONException, Failure {
        Map<Integer, Integer> moves = new LinkedHashMap<>();
        for (int i = 0; posted != null && i < posted.length(); i++) {
            JSONObject p = posted.getJSONObject(i);
            int quantity = p.optInt(key, 0);
            if (quantity > 0) {
                moves.merge(packageIdOf(p), quantity, Integer::sum);
            }
        }
        for (Map.Entry<Integer, Integer> move : moves.entrySet()) {
            JSONObject item = findItem(order, move.getKey());
            if (item == null) {
                throw new Failure("Package " + move.getKey() + " is not in order " + order.getInt("OrderID") + ".");
            }
            if (move.getValue() > item.getInt("TotalSold")) {
                throw new Failure("Quantity should not exceed from " + item.getInt("TotalSold") + " for package "
                        + move.getKey() + ".");
            }
        }
        return moves;
    }

    // ---------------------------------------------------------------- transfers

    /** Type 3: moves sold quantities of the posted order (OrderID) to the store ToStoreID. */
    private JSONObject addTransfer(JSONObject body) throws JSONException, Failure {
        JSONObject source = requireOrder(body.optInt("OrderID", 0));
        int fromStoreId = body.optInt("FromStoreID", source.getInt("StoreID"));
        if (fromStoreId != source.getInt("StoreID")) {
            throw new Failure("Order " + source.getInt("OrderID") + " does not belong to store " + fromStoreId + ".");
        }
        int toStoreId = body.optInt("ToStoreID", 0);
        if (findStore(toStoreId) == null) {
            throw new Failure("Please select store !");
        }
        if (toStoreId == fromStoreId) {
            throw new Failure("An order can't be transferred to its own store.");
        }
        Map<Integer, Integer> moves = moves(source, body.optJSONArray("OrderItems"), "TransferredQuantity");
        if (moves.isEmpty()) {
            throw new Failure("Please select package !");
        }
        JSONObject transfer = applyTransfer(source, toStoreId, moves);
        return withData(status(true, "Transfer order placed successfully!"), transferView(transfer));
    }

    private JSONObject applyTransfer(JSONObject source, int toStoreId, Map<Integer, Integer> moves) throws JSONException {
        JSONArray items = new JSONArray();
        for (Map.Entry<Integer, Integer> move : moves.entrySet()) {
            JSONObject item = findItem(source, move.getKey());
            item.put("TotalSold", item.getInt("TotalSold") - move.getValue());
            item.put("TransferredQuantity", item.getInt("TransferredQuantity") + move.getValue());
            JSONObject moved = new JSONObject();
            moved.put("PackageID", move.getKey());
            moved.put("TransferredQuantity", move.getValue());
            items.put(moved);
        }
        JSONObject transfer = new JSONObject();
        transfer.put("TransferOrderID", nextTransferId++);
        transfer.put("FromOrderID", source.getInt("OrderID"));
        transfer.put("FromStoreID", source.getInt("StoreID"));
        transfer.put("ToStoreID", toStoreId);
        transfer.put("OrderDate", source.getString("OrderDate"));
        transfer.put("OrderItems", items);
        transfers.add(transfer);
        return transfer;
    }

    /** One transfer, priced with the receiving store's margins. */
    private JSONObject transferView(JSONObject transfer) throws JSONException {
        JSONObject from = findStore(transfer.getInt("FromStoreID"));
        JSONObject to = findStore(transfer.getInt("ToStoreID"));
        JSONObject view = new JSONObject();
        view.put("TransferOrderID", transfer.getInt("TransferOrderID"));
        view.put("FromOrderID", transfer.getInt("FromOrderID"));
        view.put("FromStoreID", from.getInt("ID"));
        view.put("FromStoreName", from.getString("StoreName"));
        view.put("ToStoreID", to.getInt("ID"));
        view.put("ToStoreName", to.getString("StoreName"));
        view.put("StoreID", to.getInt("ID"));
        view.put("StoreName", to.getString("StoreName"));
        view.put("OrderDate", transfer.getString("OrderDate"));
        JSONArray items = new JSONArray();
        int quantity = 0;
        double amount = 0, margin = 0;
        JSONArray moved = transfer.getJSONArray("OrderItems");
        for (int i = 0; i < moved.length(); i++) {
            JSONObject item = moved.getJSONObject(i);
            int q = item.getInt("TransferredQuantity");
            JSONObject itemView = pricedItem(item.getInt("PackageID"), q, to.getInt("StoreCategoryID"));
            itemView.put("TransferredQuantity", q);
            itemView.put("TotalSold", q);
            itemView.put("OrderedQuantity", 0);
            items.put(itemView);
            quantity += q;
            amount += itemView.getDouble("LineAmount");
            margin += itemView.getDouble("MarginAmount");
        }
        view.put("OrderItems", items);
        view.put("TotalOrderedItems", items.length());
        view.put("TotalTransferredQuantity", quantity);
        view.put("TotalAmount", round3(amount));
        view.put("TotalMarginAmount", round3(margin));
        return view;
    }

    /** Transfers in the date range, one OrderList entry per receiving store. */
    private JSONObject transferList(JSONObject body) throws JSONException, Failure {
        LocalDate from = optionalDay(body, "FromDate");
        LocalDate to = optionalDay(body, "ToDate");
        Map<Integer, JSONObject> byStore = new LinkedHashMap<>();
        int count = 0, lines = 0;
        double amount = 0, margin = 0;
        for (JSONObject transfer : transfers) {
            if (!inRange(transfer.getString("OrderDate"), from, to)) {
                continue;
            }
            JSONObject view = transferView(transfer);
            JSONObject entry = byStore.get(view.getInt("StoreID"));
            if (entry == null) {
                JSONObject store = findStore(view.getInt("StoreID"));
                entry = new JSONObject();
                entry.put("StoreID", store.getInt("ID"));
                entry.put("StoreName", store.getString("StoreName"));
                entry.put("AreaName", storeAreaName(store));
                entry.put("TotalOrdered", 0);
                entry.put("TotalOrderedItems", 0);
                entry.put("TotalTransferredQuantity", 0);
                entry.put("TotalAmount", 0.0);
                entry.put("TotalMarginAmount", 0.0);
                entry.put("TransferOrders", new JSONArray());
                byStore.put(store.getInt("ID"), entry);
            }
            entry.put("TotalOrdered", entry.getInt("TotalOrdered") + 1);
            entry.put("TotalOrderedItems", entry.getInt("TotalOrderedItems") + view.getInt("TotalOrderedItems"));
            entry.put("TotalTransferredQuantity", entry.getInt("TotalTransferredQuantity") + view.getInt("TotalTransferredQuantity"));
            entry.put("TotalAmount", round3(entry.getDouble("TotalAmount") + view.getDouble("TotalAmount")));
            entry.put("TotalMarginAmount", round3(entry.getDouble("TotalMarginAmount") + view.getDouble("TotalMarginAmount")));
            entry.getJSONArray("TransferOrders").put(view);
            count++;
            lines += view.getInt("TotalOrderedItems");
            amount += view.getDouble("TotalAmount");
            margin += view.getDouble("TotalMarginAmount");
        }
        JSONObject data = new JSONObject();
        data.put("OrderList", new JSONArray(byStore.values()));
        data.put("TotalOrdered", count);
        data.put("TotalOrderedItems", lines);
        data.put("TotalAmount", round3(amount));
        data.put("TotalMarginAmount", round3(margin));
        return data;
    }

    // ---------------------------------------------------------------- lookups and helpers

    private static JSONObject find(List<JSONObject> list, String idKey, int id) {
        for (JSONObject entry : list) {
            if (entry.optInt(idKey, Integer.MIN_VALUE) == id) {
                return entry;
            }
        }
        return null;
    }

    private static Object name(List<JSONObject> list, String idKey, String nameKey, int id) {
        JSONObject entry = find(list, idKey, id);
        return entry == null ? JSONObject.NULL : entry.opt(nameKey);
    }

    /** The value under key, or JSON null when it is missing, so readers using getString see "null". */
    private static Object text(JSONObject object, String key) {
        Object value = object.opt(key);
        return value == null ? JSONObject.NULL : value;
    }

    private JSONObject findStore(int id) {
        return find(stores, "ID", id);
    }

    private JSONObject findOrder(int id) {
        return find(orders, "OrderID", id);
    }

    private JSONObject requireOrder(int id) throws Failure {
        JSONObject order = findOrder(id);
        if (order == null) {
            throw new Failure("Order " + id + " not found.");
        }
        return order;
    }

    private void requireStore(int id) throws Failure {
        if (findStore(id) == null) {
            throw new Failure("Unknown store " + id + ".");
        }
    }

    private void requirePackage(int id) throws Failure {
        if (find(packages, "PackageID", id) == null) {
            throw new Failure("Unknown package " + id + ".");
        }
    }

    private static JSONObject findItem(JSONObject order, int packageId) throws JSONException {
        JSONArray items = order.getJSONArray("OrderItems");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("PackageID") == packageId) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Items from the app carry PackageID, or only the package list's "value". */
    private static int packageIdOf(JSONObject item) {
        return item.has("PackageID") ? item.optInt("PackageID", 0) : item.optInt("value", 0);
    }

    private List<JSONObject> sortedOrders() {
        List<JSONObject> sorted = new ArrayList<>(orders);
        sorted.sort(Comparator.comparing((JSONObject o) -> o.optString("OrderDate"))
                .thenComparingInt(o -> o.optInt("OrderID")));
        return sorted;
    }

    private static double listPrice(JSONObject pkg) {
        return round3(pkg.optDouble("ActualAmount", 0));
    }

    /** The price after the offer: OfferWith 1 is a fixed offer price, otherwise a percentage off. */
    private static double unitPrice(JSONObject pkg) {
        double list = listPrice(pkg);
        if (pkg.optInt("OfferWith", 0) == 1) {
            return round3(pkg.optDouble("OfferAmount", list));
        }
        return round3(list - round3(pkg.optDouble("OfferPercentage", 0) * list / 100));
    }

    /** What the package list shows as the offer price; 0 means no offer. */
    private static double offerAmount(JSONObject pkg) {
        boolean offer = pkg.optInt("OfferWith", 0) == 1 || pkg.optDouble("OfferPercentage", 0) > 0;
        return offer ? unitPrice(pkg) : 0;
    }

    /** Margin percent for the pair; the last matching row wins, as in the app. */
    private double marginOf(int packageCategoryId, int storeCategoryId) {
        double margin = 0;
        for (JSONObject row : margins) {
            if (row.optInt("PackageCategoryID") == packageCategoryId && row.optInt("StoreCategoryID") == storeCategoryId) {
                margin = row.optDouble("Margin", 0);
            }
        }
        return margin;
    }

    private static double round3(double value) {
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).doubleValue();
    }

    private static LocalDate day(String text, String what) throws Failure {
        try {
            String trimmed = text == null ? "" : text.trim();
            return LocalDate.parse(trimmed.length() > 10 ? trimmed.substring(0, 10) : trimmed);
        } catch (DateTimeParseException e) {
            throw new Failure(what + " should be a yyyy-MM-dd date.");
        }
    }

    private static LocalDate optionalDay(JSONObject body, String key) throws Failure {
        String text = body.optString(key).trim();
        return text.isEmpty() ? null : day(text, key);
    }

    private static boolean inRange(String date, LocalDate from, LocalDate to) {
        LocalDate day = LocalDate.parse(date);
        return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
    }

    /** Starts the server and prints its base URL. Optional arguments: port, then seed path. */
    public static void main(String[] args) throws IOException {
        StandInServer server = args.length > 1 ? new StandInServer(args[1]) : new StandInServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(url);
    }
}
