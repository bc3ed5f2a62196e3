/*
 * StubServer: a stand-in for the Torridor backend, which cannot be had here.
 *
 * A small server on the JDK's com.sun.net.httpserver (plus Gson) that answers every call the app makes, in the
 * reply shapes its code reads (see shared/endpoints.md):
 *   POST /api/<endpoint>                      the app's calls (Class_Global.Base_Url = http://127.0.0.1:18080/api/)
 *   GET  /images/...                          a small amber PNG for any image (Class_Global.IMAGE_URL)
 *   GET  /vi/<id>/0.jpg                       the same image for YouTube thumbnails, reached through the proxy
 *   POST /mobileapp/MobileAppCheckVersion.php the version check of utils/CheckUpdate, reached through the proxy
 *                                             (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080)
 * Its data lives in memory, seeded from stubs/server/data.json (or the file named by -Dstubserver.data), and each
 * call does its real work: logins check password and active flag, registrations are stored and listed, and so on.
 *
 * Standalone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.torridor.stubserver.StubServer
 * In-process (tests, the start example): StubServer.start().
 */
package com.torridor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    public static final int PORT = 18080;
    /** The seed data, relative to the working directory (the project root); -Dstubserver.data=... overrides it. */
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";

    private static StubServer running;

    private static final byte[] IMAGE_PNG = solidPng(16);

    // Keys of the reply rows, in the order the app's code reads them.
    private static final String[] DEALER_KEYS = {"fld_outlet_id", "fld_outlet_name", "fld_outlet_person",
            "fld_fertilizer_licence", "fld_outletper_mobile", "fld_outlet_mobile", "fld_outletper_email",
            "fld_pesticides_licence", "fld_outlet_address", "fld_outlet_state", "fld_outlet_district",
            "fld_outlet_taluka", "fld_outlet_city", "fld_remark", "fld_latitude", "fld_longitude", "fld_gst_no",
            "fld_dob", "fld_anniversary_date", "fld_company_details", "fld_turn_over", "fld_established_year",
            "fld_firm_type", "fld_accountant_name", "fld_accountant_email"};
    private static final String[] FARMER_KEYS = {"fld_farmer_id", "fld_farmer_name", "fld_contact_person_name",
            "fld_meeting_location", "fld_address", "fld_city", "fld_mobile_no", "fld_mobile_no2", "fld_email_id",
            "fld_category_id", "fld_state_id", "fld_dist_id", "fld_taluka_id", "fld_market_nearby", "fld_aadhaar_no",
            "fld_current_product_used", "fld_product_id", "fld_crop_id", "fld_acre", "fld_irrigation_id",
            "fld_cattle_id", "fld_cattle_count"};
    private static final String[] PRODUCT_KEYS = {"fld_product_id", "fld_product_name", "fld_product_path",
            "fld_product_contents", "fld_product_dosage", "fld_product_short_details", "fld_product_technical_details",
            "fld_product_content_hindi", "fld_product_content_marathi", "fld_product_name_marathi",
            "fld_product_name_hindi"};
    private static final String[] PACK_KEYS = {"fld_packing", "fld_unit", "fld_unit_id", "fld_qty", "fld_gst_per",
            "fld_basic_rate", "fld_mrp", "fld_units_per_cas"};

    // Dealer row key <- form parameter of pin_location / update_pin_location.
    private static final String[][] DEALER_FORM = {{"fld_outlet_name", "outlet_name"},
            {"fld_outlet_person", "contact_person"}, {"fld_gst_no", "gst_no"}, {"fld_outletper_mobile", "mobile_no"},
            {"fld_outlet_mobile", "mobile_no2"}, {"fld_outletper_email", "email_id"}, {"fld_outlet_address", "address"},
            {"fld_outlet_state", "state"}, {"fld_outlet_district", "district"}, {"fld_outlet_taluka", "taluka"},
            {"fld_remark", "remark"}, {"fld_outlet_city", "city"}, {"fld_dob", "dateOfBirth"},
            {"fld_anniversary_date", "dateOfAnniversary"}, {"fld_established_year", "establishedyear"},
            {"fld_company_details", "companyDetails"}, {"fld_turn_over", "turnOver"}, {"fld_firm_type", "firmType"},
            {"fld_accountant_name", "accountantName"}, {"fld_accountant_email", "accountantEmail"}};
    // Farmer row key <- form parameter of add_farmer_details, and of update_farmer_details.
    private static final String[][] FARMER_FORM = {{"fld_farmer_name", "fld_farmer_name", "farmer_name"},
            {"fld_address", "fld_address", "address"}, {"fld_category_id", "fld_category_id", "category_id"},
            {"fld_mobile_no", "fld_mobile_no", "mobile_no"}, {"fld_mobile_no2", "fld_mobile_no2", "mobile_no2"},
            {"fld_email_id", "fld_email_id", "email_id"}, {"fld_city", "fld_village", "village"},
            {"fld_state_id", "state", "state"}, {"fld_dist_id", "district", "district"},
            {"fld_taluka_id", "taluka", "taluka"}, {"fld_contact_person_name", "contactPersonName", "contactPersonName"},
            {"fld_meeting_location", "meetingLocation", "meetingLocation"},
            {"fld_market_nearby", "marketNearby", "marketNearby"}, {"fld_aadhaar_no", "aadhaarNo", "aadhaarNo"},
            {"fld_current_product_used", "currentProductUsed", "currentProductUsed"}, {"fld_remark", "remark", "remark"}};
    // Farmer multi-value fields: row key <- form parameter (","-joined), and the separator the edit screen splits on.
    private static final String[][] FARMER_LISTS = {{"fld_product_id", "selectedProductId", ","},
            {"fld_crop_id", "selectedCropId", ", "}, {"fld_acre", "selectedAcers", ", "},
            {"fld_irrigation_id", "selectedIrrigationId", ", "}, {"fld_cattle_id", "selectedCattleId", ", "},
            {"fld_cattle_count", "selectedCattleCount", ", "}};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService executor;
    private volatile boolean verbose;

    private Map<String, List<Map<String, String>>> tables;
    private Map<String, String> app;
    private Map<String, String> settings;
    private Map<String, String> organization;
    private final Map<String, Integer> calls = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, Object[]> fixedReplies = new HashMap<>();

    private StubServer() {
        reset();
    }

    // ------------------------------------------------------------------ public API

    /** Starts the server on 127.0.0.1:18080, or returns the one already running in this JVM. */
    public static synchronized StubServer start() {
        if (running != null) {
            return running;
        }
        StubServer server = new StubServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            // Most likely the standalone server from the README is already listening: the app talks to that one.
            System.err.println("StubServer: port " + PORT + " is in use; the server listening there answers the app"
                    + " (this instance does not listen, its data is not the one the app sees).");
            running = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("StubServer: cannot listen on port " + PORT, e);
        }
        server.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.http.createContext("/", server::handle);
        server.http.setExecutor(server.executor);
        server.http.start();
        running = server;
        return server;
    }

    /** Stops listening; a later start() starts a fresh server with the seed data. */
    public void stop() {
        synchronized (StubServer.class) {
            if (http != null) {
                http.stop(0);
                executor.shutdownNow();
                http = null;
            }
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start();
        if (server.http == null) {
            return; // another server already listens on the port (see the message above)
        }
        server.verbose = true;
        System.out.println("Stub server on http://127.0.0.1:" + PORT + "/ (API under /api/, images under /images/,"
                + " data from " + dataFile() + ")");
        Thread.currentThread().join();
    }

    /** Puts the data back to the seed of the data file and forgets the request log. */
    public synchronized void reset() {
        String dataFile = dataFile();
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            JsonObject root = gson.fromJson(reader, JsonObject.class);
            tables = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (JsonElement row : entry.getValue().getAsJsonArray()) {
                        rows.add(toStrings(row.getAsJsonObject()));
                    }
                    tables.put(entry.getKey(), rows);
                }
            }
            app = toStrings(root.getAsJsonObject("app"));
            settings = toStrings(root.getAsJsonObject("settings"));
            organization = toStrings(root.getAsJsonObject("organization"));
        } catch (IOException e) {
            throw new IllegalStateException("StubServer: cannot read " + Paths.get(dataFile).toAbsolutePath(), e);
        }
        calls.clear();
        lastParams.clear();
        fixedReplies.clear();
    }

    /** From now until reset(), an endpoint answers with this HTTP code and raw body (a failing or broken server). */
    public synchronized void answerWith(String endpoint, int code, String body) {
        fixedReplies.put(endpoint, new Object[]{code, body});
    }

    /** The version the version check reports; flag "1" forces the update. */
    public synchronized void setAppVersion(String versionName, String flag) {
        app.put("versionName", versionName);
        app.put("updateFlag", flag);
    }

    /**
     * Copies of the rows of one kind: the seeded ones (users, dealers, farmers, ...) and what the app stored:
     * dealers, farmers, dealer_remarks, farmer_remarks, punches, expenses, orders, order_lines, enquiries, mobile_infos.
     */
    public synchronized List<Map<String, String>> stored(String kind) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : table(kind)) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    /** How many requests an endpoint got ("user_login", ..., "MobileAppCheckVersion.php", "images"). */
    public synchronized int calls(String endpoint) {
        return calls.getOrDefault(endpoint, 0);
    }

    /** The parameters of the last request to an endpoint, or null. */
    public synchronized Map<String, String> lastParams(String endpoint) {
        Map<String, String> params = lastParams.get(endpoint);
        return params == null ? null : new LinkedHashMap<>(params);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        // Through the proxy the request line carries an absolute URI; getPath() is the same either way.
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        try {
            if (path.startsWith("/images/") || (path.startsWith("/vi/") && path.endsWith(".jpg"))) {
                count("images", new HashMap<>());
                send(exchange, 200, "image/png", IMAGE_PNG);
            } else if (path.startsWith("/api/")) {
                String endpoint = path.substring("/api/".length());
                Map<String, String> params = readParams(exchange);
                Object[] fixed = fixedReply(endpoint);
                Object reply = fixed == null ? answer(endpoint, params) : null;
                if (fixed != null) {
                    count(endpoint, params);
                    code = (Integer) fixed[0];
                    send(exchange, code, "text/plain; charset=utf-8", ((String) fixed[1]).getBytes(StandardCharsets.UTF_8));
                } else if (reply == null) {
                    code = 404;
                    sendJson(exchange, 404, status("error", "unknown endpoint " + endpoint));
                } else if (reply instanceof String) {
                    send(exchange, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, 200, reply);
                }
            } else if (path.equals("/mobileapp/MobileAppCheckVersion.php")) {
                String text = checkVersion(readParams(exchange));
                send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else {
                code = 404;
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            code = 500;
            e.printStackTrace();
            sendJson(exchange, 500, status("error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        }
    }

    private synchronized Object[] fixedReply(String endpoint) {
        return fixedReplies.get(endpoint);
    }

    /** Query and form-urlencoded body parameters (UTF-8). */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parseForm(body, params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange exchange, int code, Object reply) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ------------------------------------------------------------------ endpoints

    private synchronized Object answer(String endpoint, Map<String, String> p) {
        count(endpoint, p);
        switch (endpoint) {
            case "getUpdatedDate": return updatedDates();
            case "getOrganizationDetails": return new LinkedHashMap<>(organization);
            case "updateMobileInfo": return updateMobileInfo(p);
            case "add_in_out_details_new": return punch(p);
            case "user_login": return login(p);
            case "getNotificationList": return notifications(p);
            case "get_category_product_details": return categoriesWithProducts();
            case "getGalleryDetails": return gallery(p);
            case "add_enquiry": return addEnquiry(p);
            case "getNearByOutlets": return nearByOutlets(p);
            case "get_state": return pickAll(table("states"), "fld_state_id", "fld_name");
            case "get_district_taluka": return districtsWithTalukas(p);
            case "pin_location": return addDealer(p);
            case "update_pin_location": return updateDealer(p);
            case "getBankDetails": return retro(true, "success", pickAll(table("banks"), "fld_bank_name"));
            case "remark_list": return remarks(p, "dealers", "fld_outlet_id", "outlet_id", "fld_outlet_name", "dealer_remarks");
            case "add_remark": return addRemark(p, "dealers", "fld_outlet_id", "outlet_id", "dealer_remarks");
            case "getFarmerDetails": return farmers();
            case "get_person_category": return pickAll(table("person_categories"), "fld_category_id", "fld_category_name");
            case "getCropAndIrigationDetails": return cropAndIrrigation();
            case "add_farmer_details": return addFarmer(p);
            case "update_farmer_details": return updateFarmer(p);
            case "farmer_remark_list": return remarks(p, "farmers", "fld_farmer_id", "farmer_id", "fld_farmer_name", "farmer_remarks");
            case "add_remark_farmer": return addRemark(p, "farmers", "fld_farmer_id", "farmer_id", "farmer_remarks");
            case "getVehicleType": return vehicleTypes(p);
            case "add_expense_details": return addExpense(p);
            case "getExpenses": return expenses(p);
            case "getTalukaWiseOutletForOrder": return retro(true, "success", pickAll(table("dealers"),
                    "fld_outlet_id", "fld_outlet_name", "fld_outlet_person", "fld_outlet_state"));
            case "getProducts": return retro(true, "success", categoriesWithProducts());
            case "getProductDetailRates": return productRates(p);
            case "placeOrder": return placeOrder(p);
            default: return null;
        }
    }

    private Map<String, Object> updatedDates() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("maxDateProduct", maxDate(table("products")));
        reply.put("maxDateGallery", maxDate(galleryOf("GALLERY")));
        reply.put("maxDateCertificates", maxDate(galleryOf("CERTIFICATES")));
        reply.put("maxDateVideo", maxDate(galleryOf("VIDEO")));
        return reply;
    }

    private String updateMobileInfo(Map<String, String> p) {
        table("mobile_infos").add(record(p));
        return "success";
    }

    private synchronized String checkVersion(Map<String, String> p) {
        count("MobileAppCheckVersion.php", p);
        String packageName = param(p, "packageName");
        if (!packageName.isEmpty() && !packageName.equals(app.get("packageName"))) {
            return "";
        }
        return app.get("versionName") + "#" + app.get("updateFlag");
    }

    private Map<String, Object> login(Map<String, String> p) {
        String username = param(p, "username");
        String password = param(p, "password");
        if (username.isEmpty() || password.isEmpty()) {
            return status("error");
        }
        Map<String, String> user = null;
        for (Map<String, String> row : table("users")) {
            if (row.get("username").equalsIgnoreCase(username)) {
                user = row;
            }
        }
        if (user == null || !user.get("password").equals(password)) {
            return status("invalid_user");
        }
        if (!"1".equals(user.get("active"))) {
            return status("deactive_user");
        }
        Map<String, Object> reply = status("success");
        reply.put("user_id", user.get("user_id"));
        reply.put("user_name", user.get("user_name"));
        reply.put("user_type", user.get("user_type"));
        reply.put("minLocationRadius", Integer.parseInt(settings.get("minLocationRadius")));
        reply.put("minLocationCheckCount", Integer.parseInt(settings.get("minLocationCheckCount")));
        reply.put("locationTryTimeout", Integer.parseInt(settings.get("locationTryTimeout")));
        reply.put("lastLatitude", number(user.get("lastLatitude")));
        reply.put("lastLongitude", number(user.get("lastLongitude")));
        reply.put("inPunch", String.valueOf(isPunchedInToday(user)));
        return reply;
    }

    /** Punch in ("1") or out ("2"); without a valid in_out_status the user's state is toggled. */
    private Map<String, Object> punch(Map<String, String> p) {
        Map<String, String> user = find("users", "user_id", param(p, "user_id"));
        if (user == null) {
            return status("error", "Unknown user");
        }
        String inOut = param(p, "in_out_status");
        boolean in = inOut.equals("1") || (!inOut.equals("2") && !isPunchedInToday(user));
        user.put("punch_status", in ? "in" : "out");
        user.put("punch_date", today());
        if (number(param(p, "latitude")) != 0) {
            user.put("lastLatitude", param(p, "latitude"));
            user.put("lastLongitude", param(p, "longitude"));
        }
        Map<String, String> row = record(p);
        row.put("punch", in ? "in" : "out");
        table("punches").add(row);
        return status("success", in ? "1" : "2");
    }

    private List<Map<String, Object>> notifications(Map<String, String> p) {
        boolean loggedIn = param(p, "isLogin").equals("true");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> row : table("notifications")) {
            if (loggedIn || !"staff".equals(row.get("audience"))) {
                list.add(pick(row, "fld_notification_id", "fld_title", "fld_message", "notificationDate",
                        "notificationTime"));
            }
        }
        return list;
    }

    private List<Map<String, Object>> categoriesWithProducts() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> category : table("product_categories")) {
            Map<String, Object> item = pick(category, "fld_category_id", "fld_category_name", "fld_category_path");
            List<Map<String, Object>> products = new ArrayList<>();
            for (Map<String, String> product : rowsWhere("products", "fld_category_id", category.get("fld_category_id"))) {
                products.add(pick(product, PRODUCT_KEYS));
            }
            item.put("product", products);
            list.add(item);
        }
        return list;
    }

    private List<Map<String, Object>> gallery(Map<String, String> p) {
        String type = param(p, "type");
        String galleryType = type.equals("gallery") ? "GALLERY" : type.equals("video") ? "VIDEO"
                : type.equals("certificate") ? "CERTIFICATES" : "";
        return pickAll(galleryOf(galleryType), "fld_gallery_id", "fld_gallery_path", "fld_gallery_title",
                "fld_gallery_description", "fld_gallery_type");
    }

    private Map<String, Object> addEnquiry(Map<String, String> p) {
        Map<String, String> row = record(p);
        row.put("enquiry_id", nextId("enquiries", "enquiry_id"));
        table("enquiries").add(row);
        return status("success");
    }

    // ---- dealers

    private List<Map<String, Object>> nearByOutlets(Map<String, String> p) {
        double latitude = number(param(p, "latitude"));
        double longitude = number(param(p, "longitude"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> dealer : table("dealers")) {
            double distance = distanceInMetres(latitude, longitude,
                    number(dealer.get("fld_latitude")), number(dealer.get("fld_longitude")));
            Map<String, Object> item = pick(dealer, DEALER_KEYS);
            item.put("fld_dist_name", nameOf("districts", "fld_dist_id", dealer.get("fld_outlet_district"), "fld_dist_name"));
            item.put("fld_name", nameOf("talukas", "fld_taluka_id", dealer.get("fld_outlet_taluka"), "fld_name"));
            item.put("definedRadius", settings.get("definedRadius"));
            item.put("outletDistance", String.format(Locale.US, "%.2f", distance));
            list.add(item);
        }
        list.sort(Comparator.comparingDouble(item -> Double.parseDouble((String) item.get("outletDistance"))));
        return list;
    }

    private List<Map<String, Object>> districtsWithTalukas(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> district : rowsWhere("districts", "fld_state_id", param(p, "state_id"))) {
            Map<String, Object> item = pick(district, "fld_dist_id", "fld_dist_name");
            item.put("taluka", pickAll(rowsWhere("talukas", "fld_dist_id", district.get("fld_dist_id")),
                    "fld_taluka_id", "fld_name"));
            list.add(item);
        }
        return list;
    }

    private Map<String, Object> addDealer(Map<String, String> p) {
        String name = param(p, "outlet_name");
        String mobile = param(p, "mobile_no");
        if (name.isEmpty()) {
            return status("error");
        }
        for (Map<String, String> dealer : table("dealers")) {
            boolean sameName = dealer.get("fld_outlet_name").trim().equalsIgnoreCase(name);
            boolean sameMobile = !mobile.isEmpty() && (mobile.equals(dealer.get("fld_outletper_mobile"))
                    || mobile.equals(dealer.get("fld_outlet_mobile")));
            if (sameName || sameMobile) {
                return status("already_exists_delar");
            }
        }
        Map<String, String> dealer = new LinkedHashMap<>();
        for (String key : DEALER_KEYS) {
            dealer.put(key, "");
        }
        setDealerFields(dealer, p);
        dealer.put("fld_outlet_id", nextId("dealers", "fld_outlet_id"));
        dealer.put("fld_latitude", param(p, "latitude"));
        dealer.put("fld_longitude", param(p, "longitude"));
        dealer.put("fld_added_by", param(p, "user_id"));
        dealer.put("fld_geo_address", param(p, "geoAddress"));
        dealer.put("fld_follow_up_date", param(p, "followUpDate"));
        dealer.put("fld_follow_up_type", param(p, "followUpType"));
        dealer.put("fld_added_date", today());
        table("dealers").add(dealer);
        return status("success");
    }

    /** Changes the dealer's details; the pinned coordinates stay those of the registration. */
    private Map<String, Object> updateDealer(Map<String, String> p) {
        Map<String, String> dealer = find("dealers", "fld_outlet_id", param(p, "outlet_id"));
        if (dealer == null || param(p, "outlet_name").isEmpty()) {
            return status("error");
        }
        setDealerFields(dealer, p);
        dealer.put("fld_updated_by", param(p, "user_id"));
        dealer.put("fld_updated_date", today());
        return status("success");
    }

    private static void setDealerFields(Map<String, String> dealer, Map<String, String> p) {
        for (String[] field : DEALER_FORM) {
            if (p.containsKey(field[1])) {
                dealer.put(field[0], p.get(field[1]).trim());
            }
        }
        for (String date : new String[]{"fld_dob", "fld_anniversary_date", "fld_established_year"}) {
            if (dealer.getOrDefault(date, "").isEmpty()) {
                dealer.put(date, "0000-00-00");
            }
        }
    }

    /** The remarks on one dealer or farmer (owners: its table, idKey: its id column, idParam: the id's form field). */
    private Map<String, Object> remarks(Map<String, String> p, String owners, String idKey, String idParam,
                                        String nameKey, String remarksTable) {
        Map<String, String> owner = find(owners, idKey, param(p, idParam));
        List<Map<String, String>> remarks = rowsWhere(remarksTable, idParam, param(p, idParam));
        if (owner == null || remarks.isEmpty()) {
            return status("no_records");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, String> remark : newestFirst(remarks)) {
            Map<String, Object> item = pick(remark, "fld_adm_name");
            item.put(nameKey, owner.get(nameKey));
            item.putAll(pick(remark, "fld_date", "fld_time", "fld_remark"));
            data.add(item);
        }
        Map<String, Object> reply = status("success");
        reply.put("data", data);
        return reply;
    }

    private Map<String, Object> addRemark(Map<String, String> p, String owners, String idKey, String idParam,
                                          String remarksTable) {
        Map<String, String> user = find("users", "user_id", param(p, "user_id"));
        if (user == null || find(owners, idKey, param(p, idParam)) == null) {
            return status("error");
        }
        table(remarksTable).add(remark(p, user, remarksTable));
        return status("success");
    }

    // ---- farmers

    private Map<String, Object> farmers() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> farmer : table("farmers")) {
            Map<String, Object> item = pick(farmer, FARMER_KEYS);
            item.put("fld_category_name", nameOf("person_categories", "fld_category_id", farmer.get("fld_category_id"),
                    "fld_category_name"));
            item.put("stateName", nameOf("states", "fld_state_id", farmer.get("fld_state_id"), "fld_name"));
            item.put("fld_dist_name", nameOf("districts", "fld_dist_id", farmer.get("fld_dist_id"), "fld_dist_name"));
            item.put("talukaName", nameOf("talukas", "fld_taluka_id", farmer.get("fld_taluka_id"), "fld_name"));
            list.add(item);
        }
        return global(list);
    }

    private Map<String, Object> cropAndIrrigation() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("cropDetailsData", pickAll(table("crops"), "fld_crop_id", "fld_crop_name"));
        reply.put("cattleDetailsData", pickAll(table("cattle"), "fld_crop_id", "fld_crop_name"));
        reply.put("irrigationDetailsData", pickAll(table("irrigation_types"), "fld_id", "fld_irrigation_name"));
        reply.put("productDetailsData", pickAll(table("products"), "fld_product_id", "fld_product_name"));
        return reply;
    }

    private Map<String, Object> addFarmer(Map<String, String> p) {
        String name = param(p, "fld_farmer_name");
        String mobile = param(p, "fld_mobile_no");
        if (name.isEmpty()) {
            return status("error");
        }
        for (Map<String, String> farmer : table("farmers")) {
            if (farmer.get("fld_farmer_name").trim().equalsIgnoreCase(name)) {
                return status("already_exists_farmer");
            }
            if (!mobile.isEmpty() && (mobile.equals(farmer.get("fld_mobile_no")) || mobile.equals(farmer.get("fld_mobile_no2")))) {
                return status("already_exists_mobile_no");
            }
        }
        Map<String, String> farmer = new LinkedHashMap<>();
        for (String key : FARMER_KEYS) {
            farmer.put(key, "");
        }
        setFarmerFields(farmer, p, 1);
        farmer.put("fld_farmer_id", nextId("farmers", "fld_farmer_id"));
        farmer.put("fld_latitude", param(p, "latitude"));
        farmer.put("fld_longitude", param(p, "longitude"));
        farmer.put("fld_added_by", param(p, "user_id"));
        farmer.put("fld_geo_address", param(p, "geoAddress"));
        farmer.put("fld_added_date", today());
        table("farmers").add(farmer);
        return status("success");
    }

    private Map<String, Object> updateFarmer(Map<String, String> p) {
        Map<String, String> farmer = find("farmers", "fld_farmer_id", param(p, "farmerID"));
        if (farmer == null || param(p, "farmer_name").isEmpty()) {
            return status("error");
        }
        setFarmerFields(farmer, p, 2);
        farmer.put("fld_updated_by", param(p, "user_id"));
        farmer.put("fld_updated_date", today());
        return status("success");
    }

    /** column 1: names of add_farmer_details, 2: names of update_farmer_details. */
    private static void setFarmerFields(Map<String, String> farmer, Map<String, String> p, int column) {
        for (String[] field : FARMER_FORM) {
            if (p.containsKey(field[column])) {
                farmer.put(field[0], p.get(field[column]).trim());
            }
        }
        for (String[] list : FARMER_LISTS) {
            if (p.containsKey(list[1])) {
                List<String> values = new ArrayList<>();
                if (!p.get(list[1]).trim().isEmpty()) {
                    for (String value : p.get(list[1]).split(",", -1)) {
                        values.add(value.trim()); // kept even when empty: the lists are parallel
                    }
                }
                farmer.put(list[0], String.join(list[2], values));
            }
        }
    }

    private Map<String, Object> vehicleTypes(Map<String, String> p) {
        if (find("users", "user_id", param(p, "userId")) == null) {
            return retro(false, "Invalid user", new ArrayList<>());
        }
        return retro(true, "success", pickAll(table("vehicle_types"), "fld_vehicle_type_id", "fld_vehicle_type",
                "fld_vehicle_type_id_admin", "fld_vehicle_rate_admin", "fld_opening_closing_km", "travellingType"));
    }

    private Map<String, Object> addExpense(Map<String, String> p) {
        String userId = param(p, "user_id");
        String date = param(p, "expenses_date");
        if (find("users", "user_id", userId) == null || date.isEmpty()) {
            return status("error");
        }
        for (Map<String, String> expense : table("expenses")) {
            if (expense.get("user_id").equals(userId) && expense.get("expenses_date").equals(date)) {
                return status("EXPENSE_ENTRY_EXISTS");
            }
        }
        Map<String, String> row = record(p);
        row.put("expense_id", nextId("expenses", "expense_id"));
        row.put("fld_status", "Pending");
        table("expenses").add(row);
        return status("success");
    }

    private Map<String, Object> expenses(Map<String, String> p) {
        String userId = p.containsKey("userId") ? param(p, "userId") : param(p, "user_id");
        List<Map<String, String>> rows = rowsWhere("expenses", "user_id", userId);
        rows.sort(Comparator.comparing((Map<String, String> row) -> row.get("expenses_date")).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> row : rows) {
            String visited = row.getOrDefault("visited_place", "");
            if (visited.isEmpty() && !row.getOrDefault("journy_from", "").isEmpty()) {
                visited = row.get("journy_from") + " - " + row.getOrDefault("journy_to", "");
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("fld_visited_place", visited);
            item.put("fld_expense_date", row.get("expenses_date"));
            item.put("fld_travelling_expenses", amount(row, "travaling_amount"));
            item.put("fld_local_convenience", amount(row, "petrol_expenses", "toll_naka"));
            item.put("fld_daily_allowance", amount(row, "da_expense"));
            item.put("fld_boarding_expenses", "0");
            item.put("fld_lodging_expenses", amount(row, "lodge_expense"));
            item.put("fld_postage", "0");
            item.put("fld_internet_expenses", amount(row, "mobile_expense"));
            item.put("fld_miscellaneous_expenses", amount(row, "miscellaneous_expenses", "other_expenses"));
            item.put("fld_travelling_mode", row.getOrDefault("travaling_mode", ""));
            item.put("fld_daily_tot", amount(row, "total_amount"));
            item.put("fld_daily_tot_paid", "0");
            item.put("fld_status", row.get("fld_status"));
            item.put("fld_approve_amount", "0");
            list.add(item);
        }
        return global(list);
    }

    // ---- sales order

    private Map<String, Object> productRates(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> product : rowsWhere("products", "fld_category_id", param(p, "categoryId"))) {
            List<Map<String, Object>> packs = new ArrayList<>();
            for (Map<String, String> pack : rowsWhere("packs", "fld_product_id", product.get("fld_product_id"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("fld_product_details_id", Long.parseLong(pack.get("fld_product_details_id")));
                item.put("fld_rate_with_gst", number(pack.get("fld_rate_with_gst")));
                item.putAll(pick(pack, PACK_KEYS));
                packs.add(item);
            }
            if (packs.isEmpty()) {
                continue; // the order screen needs at least one pack size
            }
            Map<String, Object> item = pick(product, PRODUCT_KEYS);
            item.put("fld_product_id", Long.parseLong(product.get("fld_product_id")));
            item.put("fld_category_id", product.get("fld_category_id"));
            item.put("fld_product_mrp", number(product.get("fld_product_mrp")));
            item.put("productDetails", packs);
            list.add(item);
        }
        return retro(true, "success", list);
    }

    private Map<String, Object> placeOrder(Map<String, String> p) {
        if (find("users", "user_id", param(p, "empId")) == null) {
            return retro(false, "Invalid user", "error");
        }
        JsonArray cart;
        try {
            cart = gson.fromJson(param(p, "productJsonString"), JsonArray.class);
        } catch (RuntimeException e) {
            cart = null;
        }
        if (cart == null || cart.size() == 0) {
            return retro(false, "Please add products to the cart", "error");
        }
        String orderId = nextId("orders", "order_id");
        double total = 0;
        long quantity = 0;
        for (JsonElement element : cart) {
            Map<String, String> line = new LinkedHashMap<>();
            line.put("order_id", orderId);
            line.putAll(toStrings(element.getAsJsonObject()));
            double lineTotal = line.containsKey("totalAmount") ? number(line.get("totalAmount"))
                    : number(line.get("mrp")) * number(line.get("quantity"));
            total += lineTotal;
            quantity += (long) number(line.get("quantity"));
            table("order_lines").add(line);
        }
        Map<String, String> order = new LinkedHashMap<>();
        order.put("order_id", orderId);
        order.put("empId", param(p, "empId"));
        order.put("orderType", param(p, "orderType"));
        order.put("orderTypeId", param(p, "orderTypeId"));
        order.put("totalQuantity", param(p, "totalQuantity"));
        order.put("lines", String.valueOf(cart.size()));
        order.put("quantity", String.valueOf(quantity));
        order.put("total", String.format(Locale.US, "%.2f", total));
        order.put("fld_date", today());
        order.put("fld_time", now());
        table("orders").add(order);
        return retro(true, "Order placed successfully. Order no. " + orderId, "success");
    }

    // ------------------------------------------------------------------ helpers

    private synchronized void count(String endpoint, Map<String, String> params) {
        calls.merge(endpoint, 1, Integer::sum);
        lastParams.put(endpoint, params);
    }

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    private Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> row : table(table)) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    private List<Map<String, String>> rowsWhere(String table, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value.equals(row.get(key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private String nameOf(String table, String key, String id, String nameKey) {
        Map<String, String> row = find(table, key, id == null ? "" : id);
        return row == null ? "" : row.get(nameKey);
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (Map<String, String> row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(row.get(key)));
            } catch (NumberFormatException e) {
                // not a numeric id
            }
        }
        return String.valueOf(max + 1);
    }

    private List<Map<String, String>> galleryOf(String type) {
        return rowsWhere("gallery", "fld_gallery_type", type);
    }

    private static String maxDate(List<Map<String, String>> rows) {
        String max = "";
        for (Map<String, String> row : rows) {
            String date = row.getOrDefault("fld_updated_date", "");
            if (date.compareTo(max) > 0) {
                max = date;
            }
        }
        return max;
    }

    private boolean isPunchedInToday(Map<String, String> user) {
        return "in".equals(user.get("punch_status")) && today().equals(user.get("punch_date"));
    }

    /** A stored row: every form parameter plus the date and time it came. */
    private static Map<String, String> record(Map<String, String> p) {
        Map<String, String> row = new LinkedHashMap<>(p);
        row.put("fld_date", today());
        row.put("fld_time", now());
        return row;
    }

    private Map<String, String> remark(Map<String, String> p, Map<String, String> user, String table) {
        Map<String, String> row = record(p);
        row.put("remark_id", nextId(table, "remark_id"));
        row.put("fld_adm_name", user.get("user_name"));
        row.put("fld_remark", param(p, "remark"));
        return row;
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        List<Map<String, String>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((Map<String, String> row) -> row.get("fld_date") + " " + row.get("fld_time"))
                .reversed());
        return sorted;
    }

    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The sum of some amounts of a row, written like the app writes amounts ("250" or "12.50"). */
    private static String amount(Map<String, String> row, String... keys) {
        double sum = 0;
        for (String key : keys) {
            sum += number(row.get(key));
        }
        return sum == Math.rint(sum) ? String.valueOf((long) sum) : String.format(Locale.US, "%.2f", sum);
    }

    private static double distanceInMetres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> pick(Map<String, String> row, String... keys) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : keys) {
            item.put(key, row.getOrDefault(key, ""));
        }
        return item;
    }

    private static List<Map<String, Object>> pickAll(List<Map<String, String>> rows, String... keys) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> row : rows) {
            list.add(pick(row, keys));
        }
        return list;
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        return reply;
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> reply = status(status);
        reply.put("message", message);
        return reply;
    }

    /** BaseRetroResponse: {"status":bool,"message":str,"result":T}. */
    private static Map<String, Object> retro(boolean status, String message, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("result", result);
        return reply;
    }

    /** GlobalRetroResponse: {"message":str,"response":bool,"result":[T]}. */
    private static Map<String, Object> global(List<Map<String, Object>> result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("message", result.isEmpty() ? "No records found" : "success");
        reply.put("response", !result.isEmpty());
        reply.put("result", result);
        return reply;
    }

    private static Map<String, String> toStrings(JsonObject object) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    private static String dataFile() {
        return System.getProperty("stubserver.data", DEFAULT_DATA_FILE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** An amber size x size PNG, written by hand (no AWT), that shows on the app's white screens. */
    private static byte[] solidPng(int size) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                pixels.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    pixels.write(new byte[]{(byte) 0xFF, (byte) 0xB3, 0x00});
                }
            }
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
                deflater.write(pixels.toByteArray());
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", compressed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
