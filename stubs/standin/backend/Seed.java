/*
 * Part of the backend stand-in (see BackendServer): the operator's catalogue, read from the seed
 * file stubs/standin/backend/seed.json. It flattens the served countries and cities into areas,
 * builds the full fare-type rows (defaults + row + where) and the hourly package rows, and answers
 * the geometry questions (which area holds a point, distances, travel times).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Seed {
    final JsonObject root;
    /** One per served city: country, country_en, names, currency, country_phone_code, city, latitude, longitude, radius_km, booking. */
    final List<JsonObject> areas = new ArrayList<JsonObject>();
    /** Full fare-type rows, point-to-point. */
    final List<JsonObject> fares = new ArrayList<JsonObject>();
    /** Package key ("2hrs", "4hrs", "8hrs", "full") to its fare-type rows with the package price. */
    final Map<String, List<JsonObject>> hourly = new LinkedHashMap<String, List<JsonObject>>();
    final JsonArray bookingSettings = new JsonArray();

    static Seed load() throws IOException {
        InputStream in = new FileInputStream("stubs/standin/backend/seed.json");
        try {
            return new Seed(JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    private Seed(JsonObject root) {
        this.root = root;
        JsonObject packages = root.getAsJsonObject("hourly_packages");
        for (JsonElement ce : root.getAsJsonArray("countries")) {
            JsonObject c = ce.getAsJsonObject();
            JsonObject bs = merge(root.getAsJsonObject("booking_defaults"), c.getAsJsonObject("booking"));
            bs.addProperty("country", str(c, "country"));
            bs.addProperty("country_en", str(c, "country_en"));
            bookingSettings.add(bs);
            for (JsonElement ae : c.getAsJsonArray("cities")) {
                JsonObject a = ae.getAsJsonObject();
                JsonObject area = new JsonObject();
                for (String k : new String[]{"country", "country_en", "names", "currency", "country_phone_code"}) area.add(k, c.get(k));
                for (String k : new String[]{"city", "latitude", "longitude", "radius_km"}) area.add(k, a.get(k));
                area.add("booking", bs);
                areas.add(area);
                for (JsonElement fe : a.getAsJsonArray("fares")) {
                    JsonObject ft = merge(root.getAsJsonObject("fare_defaults"), fe.getAsJsonObject());
                    for (String k : new String[]{"country", "city", "currency", "country_phone_code"}) ft.add(k, area.get(k));
                    double hourDay = num(ft, "hour_day"), hourNight = num(ft, "hour_night");
                    ft.remove("hour_day");
                    ft.remove("hour_night");
                    fares.add(ft);
                    for (Map.Entry<String, JsonElement> p : packages.entrySet()) {
                        JsonObject h = ft.deepCopy();
                        h.addProperty("hire_time_fare_day", round(hourDay * p.getValue().getAsDouble()));
                        h.addProperty("hire_time_fare_night", round(hourNight * p.getValue().getAsDouble()));
                        // What the app's hourly fare view shows: the package price and each extra hour.
                        h.add("initial_fee_day", h.get("hire_time_fare_day"));
                        h.add("initial_fee_night", h.get("hire_time_fare_night"));
                        h.addProperty("wait_time_fare", hourDay);
                        h.addProperty("wait_time_unit", "hr");
                        h.addProperty("package", p.getKey());
                        if (!hourly.containsKey(p.getKey())) hourly.put(p.getKey(), new ArrayList<JsonObject>());
                        hourly.get(p.getKey()).add(h);
                    }
                }
            }
        }
    }

    JsonArray array(String key) {
        return root.getAsJsonArray(key);
    }

    /** The served area whose circle holds the point, or null. */
    JsonObject areaAt(double lat, double lng) {
        for (JsonObject a : areas) {
            if (dist(lat, lng, num(a, "latitude"), num(a, "longitude")) <= num(a, "radius_km") * 1000) return a;
        }
        return null;
    }

    /** The first area of a country, matched on its name, English name or other names; null if none. */
    JsonObject areaOfCountry(String country) {
        for (JsonObject a : areas) {
            if (country.equalsIgnoreCase(str(a, "country")) || country.equalsIgnoreCase(str(a, "country_en"))) return a;
            for (JsonElement n : a.getAsJsonArray("names")) if (country.equalsIgnoreCase(n.getAsString())) return a;
        }
        return null;
    }

    /** Fare rows of an area: point-to-point when pkg is null, else the rows of that hourly package. */
    List<JsonObject> faresOf(JsonObject area, String pkg) {
        List<JsonObject> rows = pkg == null ? fares : hourly.get(packageKey(pkg));
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (rows == null || area == null) return out;
        for (JsonObject ft : rows) {
            if (str(ft, "country").equals(str(area, "country")) && str(ft, "city").equals(str(area, "city"))) out.add(ft);
        }
        return out;
    }

    /** The point-to-point fare row of a category in an area, or null. */
    JsonObject fare(JsonObject area, String category) {
        for (JsonObject ft : faresOf(area, null)) if (str(ft, "category").equals(category)) return ft;
        return null;
    }

    /** The app sends a package id ("2hrs", "FULL DAY"); the tables are keyed "2hrs" .. "full". */
    static String packageKey(String pkg) {
        String k = pkg.toLowerCase(Locale.US).replace(" ", "");
        return k.equals("fullday") || k.equals("outstation") ? "full" : k;
    }

    /** Total fare of a ride: initial fee + per-km rate x km, at least the minimum; hourly: package price x days. */
    static double total(JsonObject ft, double km, boolean night, int days) {
        String s = night ? "night" : "day";
        if (ft.has("package")) return round(num(ft, "hire_time_fare_" + s) * Math.max(days, 1));
        return round(Math.max(num(ft, "initial_fee_" + s) + num(ft, s) * km, num(ft, "minimum_fare_" + s)));
    }

    /** Whether the night rate applies now, from the row's start hours. */
    static boolean night(JsonObject ft) {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int day = (int) num(ft, "start_day_hr"), nightHr = (int) num(ft, "start_night_hr");
        return day < nightHr ? (h < day || h >= nightHr) : (h >= nightHr && h < day);
    }

    /** Seconds to drive the distance in the area, from its per_100m_speed (seconds per 100 m). */
    static int secs(double metres, JsonObject area) {
        return (int) Math.round(metres / 100 * num(area.getAsJsonObject("booking"), "per_100m_speed"));
    }

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JsonObject merge(JsonObject base, JsonObject over) {
        JsonObject out = base.deepCopy();
        if (over != null) for (Map.Entry<String, JsonElement> e : over.entrySet()) out.add(e.getKey(), e.getValue().deepCopy());
        return out;
    }

    /** A string member, "" when absent, null or not a primitive. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** A numeric member (numbers or numeric strings), 0 when absent or not a number. */
    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
