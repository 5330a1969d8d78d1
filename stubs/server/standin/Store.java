// Part of the stand-in for the DawnCloud app's server, which can't be had: the in-memory store, loaded from the seed file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The in-memory store: one JSON array per collection of contract §3, loaded from the seed, plus
 * the views the answers are built from (the full site object, the access-code object).
 */
final class Store {
    private final JsonObject db;

    Store(JsonObject seed) {
        db = seed.deepCopy();
    }

    JsonArray rows(String table) {
        if (!db.has(table)) {
            db.add(table, new JsonArray());
        }
        return db.getAsJsonArray(table);
    }

    List<JsonObject> list(String table) {
        List<JsonObject> rows = new ArrayList<>();
        rows(table).forEach(row -> rows.add(row.getAsJsonObject()));
        return rows;
    }

    JsonArray copy(String table) {
        return db.has(table) ? db.getAsJsonArray(table).deepCopy() : new JsonArray();
    }

    /** The first row whose key, read as text, equals value; null when value is null or none. */
    JsonObject find(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : list(table)) {
            if (value.equals(Json.text(row, key))) {
                return row;
            }
        }
        return null;
    }

    JsonObject byId(String table, JsonElement id) {
        return find(table, "id", Json.text(id));
    }

    JsonObject byId(String table, String id) {
        return find(table, "id", id);
    }

    int nextId(String table) {
        return list(table).stream().mapToInt(Store::id).max().orElse(0) + 1;
    }

    /** Appends a row with the next id followed by the given fields; returns the stored row. */
    JsonObject insert(String table, JsonObject fields) {
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId(table));
        fields.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        rows(table).add(row);
        return row;
    }

    static int id(JsonObject row) {
        Integer id = Json.intOf(row.get("id"));
        return id == null ? 0 : id;
    }

    /** The rows sorted by id, highest (newest) first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        return rows.stream().sorted(Comparator.comparingInt(Store::id).reversed()).toList();
    }

    // ---- people and places

    JsonObject user(String staffId) {
        return find("users", "staff_id", staffId);
    }

    JsonObject site(String id) {
        return byId("sites", id);
    }

    /** The user's sites in site order: those in site_ids, or all sites without site_ids. */
    List<JsonObject> sitesOf(JsonObject user) {
        if (!user.has("site_ids")) {
            return list("sites");
        }
        Set<String> ids = new HashSet<>();
        user.getAsJsonArray("site_ids").forEach(id -> ids.add(Json.text(id)));
        return list("sites").stream().filter(s -> ids.contains(Json.text(s, "id"))).toList();
    }

    /** The site a NOC login was at. */
    JsonObject siteOfLogin(JsonObject nocLogin) {
        return nocLogin == null ? null : site(Json.text(nocLogin, "site_id"));
    }

    /** The user's access codes, ordered by the position of their site in sites, then by id. */
    List<JsonObject> codesOf(String staffId, List<JsonObject> sites) {
        List<String> siteIds = sites.stream().map(s -> Json.text(s, "id")).toList();
        Comparator<JsonObject> bySite = Comparator.comparingInt(code -> {
            int index = siteIds.indexOf(Json.text(loginOf(code), "site_id"));
            return index < 0 ? Integer.MAX_VALUE : index;
        });
        return list("access_codes").stream()
                .filter(code -> Objects.equals(staffId, Json.text(loginOf(code), "noc_operator_id")))
                .sorted(bySite.thenComparingInt(Store::id))
                .toList();
    }

    /** The text of the access code with this id, or "" when there is none. */
    String codeText(String accessCodeId) {
        JsonObject code = byId("access_codes", accessCodeId);
        return code == null ? "" : Json.text(code, "access_code");
    }

    private JsonObject loginOf(JsonObject accessCode) {
        return byId("noc_logins", accessCode.get("noc_login_id"));
    }

    // ---- views used in answers

    /** The full site object of contract §3. */
    JsonObject siteJson(JsonObject site) {
        JsonObject region = byId("regions", site.get("region_id"));
        JsonArray categories = new JsonArray();
        if (site.has("category_ids")) {
            site.getAsJsonArray("category_ids").forEach(id -> {
                JsonObject category = byId("categories", id);
                if (category != null) {
                    categories.add(Json.pick(category, "id", "name"));
                }
            });
        }
        JsonArray generators = new JsonArray();
        for (JsonObject generator : list("generators")) {
            if (Objects.equals(Json.text(generator, "site_id"), Json.text(site, "id"))) {
                generators.add(Json.pick(generator, "id", "name"));
            }
        }
        JsonObject view = Json.pick(site, "id", "name", "code", "region_id");
        view.add("region", region == null ? null : Json.pick(region, "id", "name", "zone_id"));
        Json.pick(site, "grid_status", "tx_status", "marketing_category", "shelter_type", "cell_type",
                "mtsa_passive_category").entrySet().forEach(e -> view.add(e.getKey(), e.getValue()));
        view.add("categories", categories);
        view.add("generators", generators);
        return view;
    }

    JsonArray siteArray(List<JsonObject> sites) {
        JsonArray array = new JsonArray();
        sites.forEach(site -> array.add(siteJson(site)));
        return array;
    }

    static JsonObject codeJson(JsonObject code) {
        return Json.pick(code, "id", "noc_login_id", "access_code", "type", "remarks");
    }

    static JsonArray codeArray(List<JsonObject> codes) {
        JsonArray array = new JsonArray();
        codes.forEach(code -> array.add(codeJson(code)));
        return array;
    }

    /** A lookup collection as [{id, name}]. */
    JsonArray lookup(String table) {
        JsonArray array = new JsonArray();
        list(table).forEach(row -> array.add(Json.pick(row, "id", "name")));
        return array;
    }
}
