// Part of the stand-in for the DawnCloud app's server, which can't be had: the endpoints of the server contract.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import static standin.Json.blank;
import static standin.Json.obj;
import static standin.Json.pick;
import static standin.Json.text;

/** The endpoints of contract §2, each answering from and into the store. */
final class Api {
    private static final int PAGE_SIZE = 20;
    private static final Set<String> LOGIN_KEYS = Set.of("site_id", "staff_id", "date", "login_time", "logout_time");

    private interface Handler {
        JsonObject answer(Map<String, String> path, Body body);
    }

    /** A method and a path pattern such as "luku/requests/{id}/{start}". */
    private record Route(String method, String[] pattern, Handler handler) {
        Map<String, String> match(String method, String[] parts) {
            if (!this.method.equals(method) || parts.length != pattern.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (pattern[i].startsWith("{")) {
                    params.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
                } else if (!pattern[i].equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final Store store;
    private final Path uploadDir;
    private final List<Route> routes;

    Api(Store store, Path uploadDir) {
        this.store = store;
        this.uploadDir = uploadDir;
        routes = List.of(
                post("auth/login", (p, b) -> login(b.fields)),
                post("update/user/password", (p, b) -> changePassword(b.fields)),
                post("test/search/sites", (p, b) -> searchSites(b.fields)),
                get("services/list", (p, b) -> servicesList()),
                post("services/store", (p, b) -> storeRecord("service_records", b.fields)),
                get("maintance/list", (p, b) -> maintenanceList()),
                post("maintanance/store", (p, b) -> storeRecord("maintenance_records", b.fields)),
                post("service/records", (p, b) -> records("service_records", b.fields)),
                post("maintanance/records", (p, b) -> records("maintenance_records", b.fields)),
                get("test/fuel/sites/list/{id}", (p, b) -> userSites(p.get("id"))),
                get("test/spare/sites/list/{id}", (p, b) -> userSites(p.get("id"))),
                get("luku/sites/list", (p, b) -> lukuSites()),
                get("test/fuel/requests/{id}/{start}", (p, b) -> fuelRequests(p.get("id"), p.get("start"))),
                post("fuel/search/previousdate", (p, b) -> previousFuel(b.fields)),
                post("fuel/store", (p, b) -> storeFuel(b.fields)),
                post("refueling/request", (p, b) -> refuel(b.fields)),
                get("spare/test/requests/{id}/{start}", (p, b) -> spareRequests(p.get("id"), p.get("start"))),
                post("spare/store", (p, b) -> storeSpare(b.fields)),
                get("luku/requests/{id}/{start}", (p, b) -> lukuRequests(p.get("id"), p.get("start"))),
                post("luku/search/previousdate", (p, b) -> previousLuku(b.fields)),
                post("luku/save", (p, b) -> saveLuku(b.fields)),
                post("luku/update", (p, b) -> updateLuku(b.fields)),
                post("upload/services/images", (p, b) -> upload("service", "service_records", "service_id", b)),
                post("upload/maintanance/images", (p, b) -> upload("maintenance", "maintenance_records", "maintanance_id", b)),
                post("upload/fuel/images", (p, b) -> upload("fuel", "fuel_requests", "id", b)),
                post("upload/spare/images", (p, b) -> upload("spare", "spare_requests", "id", b)),
                post("upload/luku/images", (p, b) -> upload("luku", "luku_requests", "id", b)));
    }

    /** The answer to method and path (the part after /api/), or null when no route matches. */
    JsonObject answer(String method, String path, Body body) {
        String[] parts = path.split("/", -1);
        for (Route route : routes) {
            Map<String, String> params = route.match(method, parts);
            if (params != null) {
                return body.malformed ? code(0) : route.handler().answer(params, body);
            }
        }
        return null;
    }

    private static Route get(String pattern, Handler handler) {
        return new Route("GET", pattern.split("/"), handler);
    }

    private static Route post(String pattern, Handler handler) {
        return new Route("POST", pattern.split("/"), handler);
    }

    // ---- 2.1-2.3 auth, profile, site search

    private JsonObject login(JsonObject f) {
        JsonObject user = store.find("users", "username", text(f, "username"));
        if (user == null || !Objects.equals(text(user, "password"), text(f, "password"))) {
            return code(0);
        }
        return obj("code", 1,
                "users", obj("username", text(user, "username"), "staff_id", text(user, "staff_id")),
                "data", pick(user, "first_name", "last_name", "contact", "gender"));
    }

    private JsonObject changePassword(JsonObject f) {
        JsonObject user = store.user(text(f, "user_id"));
        String fresh = text(f, "new");
        if (user == null || fresh == null || !Objects.equals(text(user, "password"), text(f, "current"))) {
            return code(0);
        }
        user.addProperty("password", fresh);
        return code(1);
    }

    private JsonObject searchSites(JsonObject f) {
        JsonObject user = store.user(text(f, "user_id"));
        if (user == null) {
            return code(0);
        }
        String name = orEmpty(text(f, "name")).toLowerCase(Locale.ROOT);
        List<JsonObject> sites = store.sitesOf(user).stream()
                .filter(site -> orEmpty(text(site, "name")).toLowerCase(Locale.ROOT).contains(name))
                .toList();
        return obj("code", 1, "data", store.siteArray(sites));
    }

    // ---- 2.4-2.9 service and maintenance

    private JsonObject servicesList() {
        return obj("code", 1,
                "accesscodes", Store.codeArray(store.list("access_codes")),
                "spares", store.lookup("spares"));
    }

    private JsonObject maintenanceList() {
        return obj("code", 1,
                "avr_types", store.lookup("avr_types"),
                "plc_makes", store.lookup("plc_makes"),
                "controller_makes", store.lookup("controller_makes"),
                "hybrid_types", store.lookup("hybrid_types"));
    }

    /** 2.5 and 2.7: a NOC login for the visit, and a record keeping the rest of the body. */
    private JsonObject storeRecord(String table, JsonObject f) {
        JsonObject site = store.site(text(f, "site_id"));
        if (site == null || missing(f, "staff_id", "date", "login_time", "logout_time", "planned_date")) {
            return code(0);
        }
        JsonObject login = newLogin(site, text(f, "staff_id"), f);
        JsonObject fields = obj("site_id", Store.id(site), "noc_login_id", Store.id(login));
        f.entrySet().stream()
                .filter(e -> !LOGIN_KEYS.contains(e.getKey()))
                .forEach(e -> fields.add(e.getKey(), e.getValue().deepCopy()));
        return obj("code", 1, "id", Store.id(store.insert(table, fields)));
    }

    /** 2.8 and 2.9: every record of the site, from any user. */
    private JsonObject records(String table, JsonObject f) {
        JsonObject site = store.site(text(f, "site_id"));
        if (site == null) {
            return code(0);
        }
        JsonArray data = new JsonArray();
        for (JsonObject record : Store.newestFirst(rowsAt(table, site))) {
            JsonObject login = store.byId("noc_logins", record.get("noc_login_id"));
            data.add(obj("id", Store.id(record),
                    "site_name", text(site, "name"),
                    "planned_date", text(record, "planned_date"),
                    "noc_login", pick(login, "date", "login_time", "logout_time")));
        }
        return obj("code", 1, "data", data);
    }

    private List<JsonObject> rowsAt(String table, JsonObject site) {
        String siteId = text(site, "id");
        return store.list(table).stream().filter(row -> siteId.equals(text(row, "site_id"))).toList();
    }

    private JsonObject newLogin(JsonObject site, String staffId, JsonObject f) {
        return store.insert("noc_logins", obj(
                "site_id", Store.id(site),
                "noc_operator_id", staffId,
                "date", text(f, "date"),
                "login_time", text(f, "login_time"),
                "logout_time", text(f, "logout_time")));
    }

    // ---- 2.10-2.12 site lists

    private JsonObject userSites(String staffId) {
        JsonObject user = store.user(staffId);
        if (user == null) {
            return code(0);
        }
        List<JsonObject> sites = store.sitesOf(user);
        return obj("code", 1,
                "sites", store.siteArray(sites),
                "accesscodes", Store.codeArray(store.codesOf(staffId, sites)));
    }

    private JsonObject lukuSites() {
        List<JsonObject> sites = store.list("sites").stream()
                .filter(site -> store.find("luku_devices", "site_id", text(site, "id")) != null)
                .toList();
        return obj("code", 1, "sites", store.siteArray(sites));
    }

    // ---- 2.13-2.16 fuel

    private JsonObject fuelRequests(String staffId, String start) {
        List<JsonObject> rows = store.list("fuel_requests").stream()
                .filter(r -> staffId.equals(text(loginOf(r), "noc_operator_id")))
                .toList();
        return page(rows, start, this::fuelRow);
    }

    private JsonObject fuelRow(JsonObject request) {
        JsonObject login = loginOf(request);
        JsonObject loginView = pick(login, "date", "login_time", "logout_time", "noc_operator_id");
        loginView.add("site", store.siteJson(store.siteOfLogin(login)));
        JsonObject reading = store.byId("power_readings", request.get("power_reading_id"));
        JsonElement delivery = request.get("delivery");
        return obj("id", Store.id(request),
                "noc_login_id", request.get("noc_login_id"),
                "power_reading_id", request.get("power_reading_id"),
                "date", text(request, "date"),
                "quantity", text(request, "quantity"),
                "status", text(request, "status"),
                "grid_remarks", orEmpty(text(request, "grid_remarks")),
                "hybrid_remarks", orEmpty(text(request, "hybrid_remarks")),
                "noc_login", loginView,
                "power_reading", obj("access_code", reading == null ? "" : text(reading, "access_code")),
                "fuel_request_approval", copy(request, "approval"),
                "fuel_delivery", isObject(delivery)
                        ? pick(delivery.getAsJsonObject(), "id", "delivery_date", "refueling_date",
                                "receipt_number", "comment", "fuel_station_id")
                        : JsonNull.INSTANCE);
    }

    private JsonObject previousFuel(JsonObject f) {
        JsonObject site = store.site(text(f, "site_id"));
        if (site == null) {
            return code(0);
        }
        String siteId = text(site, "id");
        JsonObject latest = Store.newestFirst(store.list("fuel_requests")).stream()
                .filter(r -> siteId.equals(text(loginOf(r), "site_id")))
                .findFirst().orElse(null);
        JsonObject previous = latest == null
                ? obj("id", "", "noc_login_id", "", "power_reading_id", "", "quantity", "")
                : pick(latest, "id", "noc_login_id", "power_reading_id", "quantity");
        return obj("code", 1,
                "previous_request_date", previous,
                "previous_request_data", latest == null ? "" : text(latest, "date"),
                "gen", obj("generators", store.siteJson(site).get("generators")),
                "fuel_stations", store.lookup("fuel_stations"));
    }

    private JsonObject storeFuel(JsonObject f) {
        JsonObject site = store.site(text(f, "site_id"));
        String date = text(f, "current_date");
        String quantity = text(f, "current_quantity");
        if (site == null || blank(date) || blank(quantity)) {
            return code(0);
        }
        String staffId = text(f, "noc_operator_id") != null ? text(f, "noc_operator_id") : text(f, "staff_id");
        JsonObject login = newLogin(site, staffId, f);
        JsonObject reading = store.insert("power_readings",
                obj("access_code", store.codeText(text(f, "access_code"))));
        // A new request starts PENDING (or SENT); only the back office approves.
        String status = "SENT".equals(text(f, "status")) ? "SENT" : "PENDING";
        JsonObject request = store.insert("fuel_requests", obj(
                "noc_login_id", Store.id(login),
                "power_reading_id", Store.id(reading),
                "date", date,
                "quantity", quantity,
                "status", status,
                "grid_remarks", orEmpty(text(f, "grid_remarks")),
                "hybrid_remarks", orEmpty(text(f, "hybrid_remarks")),
                "emergence", orDefault(text(f, "emergence"), "0"),
                "email", orEmpty(text(f, "email")),
                "approval", null,
                "delivery", null,
                "generator_lines", new JsonArray()));
        return obj("code", 1, "id", Store.id(request));
    }

    /** 2.16: only an APPROVED request takes a delivery, which makes it COMPLETE. */
    private JsonObject refuel(JsonObject f) {
        JsonObject request = store.byId("fuel_requests", f.get("id"));
        if (request == null || !"APPROVED".equals(text(request, "status"))
                || missing(f, "delivery_date", "refueling_date", "receipt_number", "fuel_station_id")) {
            return code(0);
        }
        JsonObject delivery = obj("id", nextDeliveryId(),
                "delivery_date", text(f, "delivery_date"),
                "refueling_date", text(f, "refueling_date"),
                "receipt_number", Json.id(f.get("receipt_number")),
                "comment", orEmpty(text(f, "comment")),
                "fuel_station_id", Json.id(f.get("fuel_station_id")));
        for (String key : List.of("refueling_quantity", "units_balance", "emergence")) {
            if (f.has(key)) {
                delivery.add(key, f.get(key).deepCopy());
            }
        }
        JsonElement lines = f.get("generators");
        request.add("delivery", delivery);
        request.add("generator_lines", lines != null && lines.isJsonArray() ? lines.deepCopy() : new JsonArray());
        request.addProperty("status", "COMPLETE");
        return code(1);
    }

    private int nextDeliveryId() {
        return store.list("fuel_requests").stream()
                .map(r -> r.get("delivery"))
                .filter(Api::isObject)
                .mapToInt(d -> Store.id(d.getAsJsonObject()))
                .max().orElse(0) + 1;
    }

    private JsonObject loginOf(JsonObject fuelRequest) {
        return store.byId("noc_logins", fuelRequest.get("noc_login_id"));
    }

    // ---- 2.17-2.18 spare

    private JsonObject spareRequests(String staffId, String start) {
        List<JsonObject> rows = store.list("spare_requests").stream()
                .filter(r -> staffId.equals(text(r, "user_id")))
                .toList();
        return page(rows, start, r -> obj("id", Store.id(r),
                "date", text(r, "request_date"),
                "site_id", r.get("site_id"),
                "power_reading", obj("access_code", store.codeText(text(r, "tt_id"))),
                "site", store.siteJson(store.site(text(r, "site_id")))));
    }

    private JsonObject storeSpare(JsonObject f) {
        JsonObject site = store.site(text(f, "site_id"));
        JsonElement items = f.get("spare");
        if (site == null || blank(text(f, "request_date")) || blank(text(f, "user_id"))
                || items == null || !items.isJsonArray() || items.getAsJsonArray().isEmpty()) {
            return code(0);
        }
        JsonObject request = store.insert("spare_requests", obj(
                "user_id", text(f, "user_id"),
                "site_id", Store.id(site),
                "tt_id", Json.id(f.get("tt_id")),
                "request_date", text(f, "request_date"),
                "remark", orEmpty(text(f, "remark")),
                "emergence", orDefault(text(f, "emergence"), "0"),
                "items", items.deepCopy()));
        return obj("code", 1, "id", Store.id(request));
    }

    // ---- 2.19-2.22 luku

    private JsonObject lukuRequests(String staffId, String start) {
        List<JsonObject> rows = store.list("luku_requests").stream()
                .filter(r -> staffId.equals(text(r, "user_id")))
                .toList();
        return page(rows, start, this::lukuRow);
    }

    private JsonObject lukuRow(JsonObject request) {
        JsonObject item = store.byId("power_reading_items", request.get("power_reading_item_id"));
        JsonObject device = store.byId("luku_devices", item.get("device_id"));
        JsonObject site = store.site(text(device, "site_id"));
        return obj("id", Store.id(request),
                "request_date", text(request, "request_date"),
                "reading_date", text(request, "reading_date"),
                "topup_date", copy(request, "topup_date"),
                "luku_purchase", copy(request, "luku_purchase"),
                "power_reading_item", obj("id", Store.id(item),
                        "balance", text(item, "balance"),
                        "device", obj("id", Store.id(device), "site", store.siteJson(site))));
    }

    private JsonObject previousLuku(JsonObject f) {
        JsonObject site = store.site(text(f, "site_id"));
        if (site == null) {
            return code(0);
        }
        String siteId = text(site, "id");
        JsonObject latest = Store.newestFirst(store.list("luku_requests")).stream()
                .filter(r -> siteId.equals(lukuSiteId(r)))
                .findFirst().orElse(null);
        if (latest == null) {
            return code(0);
        }
        return obj("code", 1, "previous_date", obj("date", text(latest, "request_date")));
    }

    private String lukuSiteId(JsonObject request) {
        JsonObject item = store.byId("power_reading_items", request.get("power_reading_item_id"));
        JsonObject device = item == null ? null : store.byId("luku_devices", item.get("device_id"));
        return text(device, "site_id");
    }

    /** 2.21: always a new PENDING request, with a reading item for the site's device. */
    private JsonObject saveLuku(JsonObject f) {
        JsonObject site = store.site(text(f, "site_id"));
        JsonObject device = site == null ? null : store.find("luku_devices", "site_id", text(site, "id"));
        if (device == null || blank(text(f, "request_date")) || blank(text(f, "user_id"))) {
            return code(0);
        }
        JsonObject item = store.insert("power_reading_items", obj(
                "device_id", Store.id(device),
                "balance", orEmpty(text(f, "balance")),
                "reading_date", orEmpty(text(f, "reading_date"))));
        JsonObject request = store.insert("luku_requests", obj(
                "user_id", text(f, "user_id"),
                "power_reading_item_id", Store.id(item),
                "request_date", text(f, "request_date"),
                "reading_date", orEmpty(text(f, "reading_date")),
                "topup_date", null,
                "emergence", orDefault(text(f, "emergence"), "0"),
                "luku_purchase", null));
        return obj("code", 1, "id", Store.id(request));
    }

    /** 2.22: a top-up date on a PURCHASED request makes it COMPLETE; the new balance goes on its reading. */
    private JsonObject updateLuku(JsonObject f) {
        JsonObject request = store.byId("luku_requests", f.get("id"));
        String topup = text(f, "topup_date");
        if (request == null || blank(topup) || !"PURCHASED".equals(lukuState(request))) {
            return code(0);
        }
        request.addProperty("topup_date", topup);
        store.byId("power_reading_items", request.get("power_reading_item_id"))
                .addProperty("balance", orEmpty(text(f, "balance")));
        return obj("code", 1, "id", Store.id(request));
    }

    /** The state as LukuAdapter derives it. */
    private static String lukuState(JsonObject request) {
        if (isSet(text(request, "topup_date"))) {
            return "COMPLETE";
        }
        JsonElement purchase = request.get("luku_purchase");
        if (isObject(purchase) && isSet(text(purchase.getAsJsonObject(), "date"))) {
            return "PURCHASED";
        }
        return "PENDING";
    }

    private static boolean isSet(String date) {
        return !blank(date) && !date.equals("null");
    }

    // ---- 2.23-2.27 photo uploads

    /** Stores the part "image" as uploadDir/kind/recordId/key_fileName; the answer echoes key. */
    private JsonObject upload(String kind, String table, String idField, Body body) {
        Integer key = Json.intOf(body.fields.get("key"));
        JsonObject record = store.byId(table, text(body.fields, idField));
        if (key == null || record == null || body.file == null) {
            return uploadAnswer(0, key);
        }
        int recordId = Store.id(record);
        String name = key + "_" + baseName(body.fileName);
        try {
            Path dir = uploadDir.resolve(kind).resolve(String.valueOf(recordId));
            Files.createDirectories(dir);
            Files.write(dir.resolve(name), body.file);
        } catch (IOException e) {
            return uploadAnswer(0, key);
        }
        JsonArray images = store.rows("images");
        for (int i = images.size() - 1; i >= 0; i--) {
            JsonObject image = images.get(i).getAsJsonObject();
            if (kind.equals(text(image, "kind")) && String.valueOf(recordId).equals(text(image, "record_id"))
                    && key.toString().equals(text(image, "key"))) {
                images.remove(i);
            }
        }
        images.add(obj("kind", kind, "record_id", recordId, "key", key,
                "file", kind + "/" + recordId + "/" + name));
        return uploadAnswer(1, key);
    }

    private static JsonObject uploadAnswer(int code, Integer key) {
        JsonObject answer = code(code);
        if (key != null) {
            answer.addProperty("key", key);
        }
        return answer;
    }

    private static String baseName(String fileName) {
        String name = fileName == null ? "" : fileName.substring(Math.max(fileName.lastIndexOf('/'),
                fileName.lastIndexOf('\\')) + 1);
        return name.isEmpty() ? "image" : name;
    }

    // ---- shared

    /** One page of rows, newest first, from the row offset start. */
    private static JsonObject page(List<JsonObject> rows, String start, Function<JsonObject, JsonObject> view) {
        int offset;
        try {
            offset = Integer.parseInt(start);
        } catch (NumberFormatException e) {
            return code(0);
        }
        if (offset < 0) {
            return code(0);
        }
        JsonArray raw = new JsonArray();
        Store.newestFirst(rows).stream().skip(offset).limit(PAGE_SIZE).forEach(row -> raw.add(view.apply(row)));
        return obj("code", 1, "raw", raw);
    }

    private static JsonObject code(int code) {
        return obj("code", code);
    }

    private static boolean missing(JsonObject f, String... keys) {
        for (String key : keys) {
            if (text(f, key) == null) {
                return true;
            }
        }
        return false;
    }

    private static JsonElement copy(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null ? JsonNull.INSTANCE : value.deepCopy();
    }

    private static boolean isObject(JsonElement element) {
        return element != null && element.isJsonObject();
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    private static String orDefault(String text, String fallback) {
        return blank(text) ? fallback : text;
    }
}
