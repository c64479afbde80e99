/*
 * Stand-in for the app's own backend server (and for the Google Places web service and Facebook's
 * app-token path), written from the app's callers as /work/shared/BACKEND.md describes them. It is
 * an in-memory HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver and Gson) that keeps real
 * state (accounts, sessions, orders, the fleet, cards, wallets, vouchers, contacts, plans, travel
 * profiles, referrals) and computes its replies from the requests (fares and ETAs from distances,
 * cabs sorted by distance).
 *
 * Seed data: stubs/standin/backend/seed.json, read from the working directory (the project root).
 * It stands in for the operator's configuration: served countries and cities, fare tables,
 * properties, the cabs and their drivers, coupons, cash vouchers, cancel reasons, police phones,
 * support contacts, plan types, wallet packages, referral texts, places.
 *
 * Billing (wallet top-up, paying outstandings, card rides) answers unpaid; only test code may
 * switch it with setBillingPaidForTests(true). Driver dispatch, a server that commands the drivers'
 * devices, is a plain method dispatch(orderId, status) and the local path
 * POST /admin/orders/{id}/{status}; each move sends its push to the app through the GCM stand-in.
 * Start: BackendServer.start(port) in-process, or main(port) from the command line.
 */
package standin.backend;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import static standin.backend.Seed.num;
import static standin.backend.Seed.str;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String AREA_ERROR = "{\"error\":\"area isn't supported\"}";
    private static final String LOGIN_INVALID = "{\"errors\":{\"login\":[\"is invalid\"]}}";
    private static final String EMAIL_TAKEN = "{\"errors\":{\"email\":[\"is already taken\"]}}";
    private static final String PHONE_TAKEN = "{\"errors\":{\"phone\":[\"is already taken\"]}}";
    private static final String PHONE_BLANK = "{\"errors\":{\"phone\":[\"can't be blank\",\"is already taken\",\"is invalid\"]}}";
    private static final String REFERRER_INVALID = "{\"errors\":{\"referrer_code\":[\"is invalid\"]}}";
    private static final String NOT_REGISTERED = "{\"errors\":{\"customer\":[\"is not registered\"]}}";
    private static final String PUSH = "com.synelia.customer.";
    private static final double CABS_RADIUS_M = 10000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Seed seed;
    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final Map<Long, Cab> cabs = new LinkedHashMap<Long, Cab>();
    private final JsonObject vouchers;
    private final Map<String, List<String>> outbox = new HashMap<String, List<String>>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Account> resetTokens = new HashMap<String, Account>();
    private final Map<String, String> lastResetTokens = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> fileTypes = new HashMap<String, String>();
    private final Map<String, Long> devicePings = new HashMap<String, Long>();
    private long seq = 1000;
    private boolean billingPaid;

    static final class Account {
        long id;
        String email = "", phone = "", password, facebookId, googleId, name = "", country = "", countryCode = "";
        String inviteCode, orderMark = "personal", home = "", work = "", image, defaultPayment = "cash";
        Account referredBy;
        double lat, lng;
        final List<String> regIds = new ArrayList<String>();
        final Map<String, Double> wallets = new LinkedHashMap<String, Double>();
        final List<Card> cards = new ArrayList<Card>();
        final JsonArray contacts = new JsonArray(), favourites = new JsonArray(), driverRefs = new JsonArray(), notifications = new JsonArray();
        final Map<String, String[]> travel = new HashMap<String, String[]>();
        final List<String> inapp = new ArrayList<String>();
        JsonObject plan;

        Card card(String token) {
            for (Card c : cards) if (c.token.equals(token)) return c;
            return null;
        }
    }

    static final class Card {
        String token, last4, brand;
        boolean def;
    }

    static final class Order {
        long id;
        Account acc;
        JsonObject o = new JsonObject(), area;
        Cab cab;
        boolean rated;
        String share;

        String status() {
            return str(o, "status");
        }
    }

    static final class Cab {
        long id;
        String type, classification;
        double lat, lng, bearing, toLat, toLng;
        long moveStart, moveMs;
        boolean busy;
        JsonObject driver;
        final List<Double> ratings = new ArrayList<Double>();

        /** The position now: on its way from (lat, lng) to (toLat, toLng) while it moves. */
        double[] pos() {
            if (moveMs <= 0) return new double[]{lat, lng};
            double f = Math.min(1, (System.currentTimeMillis() - moveStart) / (double) moveMs);
            return new double[]{lat + (toLat - lat) * f, lng + (toLng - lng) * f};
        }

        void moveTo(double la, double lo, int secs) {
            double[] p = pos();
            lat = p[0];
            lng = p[1];
            bearing = (Math.toDegrees(Math.atan2(lo - lng, la - lat)) + 360) % 360;
            toLat = la;
            toLng = lo;
            moveStart = System.currentTimeMillis();
            moveMs = Math.max(1, secs) * 1000L;
        }

        void stop() {
            double[] p = pos();
            place(p[0], p[1]);
        }

        void place(double la, double lo) {
            lat = la;
            lng = lo;
            moveMs = 0;
        }
    }

    private static final class Push {
        final String reg;
        final Map<String, String> data;

        Push(String reg, Map<String, String> data) {
            this.reg = reg;
            this.data = data;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Req {
        final String method, path, token, contentType;
        final String[] seg;
        final Map<String, List<String>> query;
        final byte[] raw;
        final List<String> params = new ArrayList<String>();
        final List<Push> pushes = new ArrayList<Push>();
        Account acc;
        private JsonObject json;

        Req(HttpExchange ex, byte[] raw) {
            method = ex.getRequestMethod().toUpperCase(Locale.US);
            // the request target as sent: a leading "//" would read as an authority in a URI
            String target = ex.getRequestURI().toString();
            if (target.startsWith("http")) target = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
            int qi = target.indexOf('?');
            path = decode(qi < 0 ? target : target.substring(0, qi)).replaceAll("^/+|/+$", "");
            seg = path.isEmpty() ? new String[0] : path.split("/+");
            query = new HashMap<String, List<String>>();
            String q = qi < 0 ? null : target.substring(qi + 1);
            if (q != null) {
                for (String pair : q.split("&")) {
                    if (pair.isEmpty()) continue;
                    int i = pair.indexOf('=');
                    String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
                    if (!query.containsKey(k)) query.put(k, new ArrayList<String>());
                    query.get(k).add(v);
                }
            }
            token = ex.getRequestHeaders().getFirst("Authorization");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            this.raw = raw;
        }

        /** Matches method and path; each "*" segment is captured into params. */
        boolean is(String m, String pattern) {
            String[] ps = pattern.split("/");
            if (!method.equals(m) || ps.length != seg.length) return false;
            params.clear();
            for (int i = 0; i < ps.length; i++) {
                if (ps[i].equals("*")) params.add(seg[i]);
                else if (!ps[i].equals(seg[i])) return false;
            }
            return true;
        }

        String p(int i) {
            return params.get(i);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        /** The body as a JSON object; an empty or non-object body reads as {}. */
        JsonObject json() {
            if (json == null) {
                JsonElement e = null;
                try {
                    e = JsonParser.parseString(new String(raw, "UTF-8"));
                } catch (Exception ignored) {
                    // not JSON: treated as {}
                }
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** Query text: '+' stays a plus (the app sends phone numbers raw), %xx is decoded. */
        static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }
    }

    private BackendServer(int port) throws IOException {
        seed = Seed.load();
        vouchers = seed.root.getAsJsonObject("vouchers").deepCopy();
        for (JsonElement e : seed.array("cabs")) {
            JsonObject c = e.getAsJsonObject();
            Cab cab = new Cab();
            cab.id = (long) num(c, "id");
            cab.type = str(c, "cab_type");
            cab.classification = c.has("classification") ? str(c, "classification") : "standard";
            cab.lat = num(c, "latitude");
            cab.lng = num(c, "longitude");
            cab.bearing = num(c, "bearing");
            cab.driver = c.getAsJsonObject("driver");
            cabs.put(cab.id, cab);
        }
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024, random);
            rsa = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-standin");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    // ---- public surface: start, stop, test hooks ----

    /** Starts the stand-in on 127.0.0.1 at the port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** "http://127.0.0.1:&lt;port&gt;/", for ApiConstants.API_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    /** Billing stand-in: unpaid unless a test switches it to paid. */
    public synchronized void setBillingPaidForTests(boolean paid) {
        billingPaid = paid;
    }

    /** How many devices have sent devices/alive, for tests. */
    public synchronized int alivePingCount() {
        return devicePings.size();
    }

    /** The last verification code the app sent for the phone (by SMS or voice call), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The last password-reset token sent to the email or phone, or null. */
    public synchronized String lastResetToken(String emailOrPhone) {
        return lastResetTokens.get(emailOrPhone);
    }

    /** Every text "sent" to a phone or email (SMS codes, calls, reset tokens, emergency alerts). */
    public synchronized List<String> outbox(String to) {
        List<String> l = outbox.get(to);
        return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
    }

    /** Queues an in-app message page for the customer with that email; shown once. */
    public synchronized void addInappMessage(String email, String url) {
        Account a = byEmail(email);
        if (a != null) a.inapp.add(url);
    }

    /**
     * Driver dispatch: moves the order to accepted, arrived (started, driver at the pickup),
     * started, finished, elapsed, noservice, canceled or republished, and pushes the matching
     * message to the customer's devices. False when the move doesn't apply to the order.
     */
    public boolean dispatch(long orderId, String status) {
        List<Push> pushes = new ArrayList<Push>();
        String error;
        synchronized (this) {
            Order o = orders.get(orderId);
            error = o == null ? "no such order" : move(o, status, pushes);
        }
        deliver(pushes);
        return error == null;
    }

    /**
     * An admin message about an order (kind generic, marketing or download) pushed to the order's
     * customer. Returns how many devices took it.
     */
    public int pushMessage(long orderId, String kind, String shortMessage, String longMessage, String url) {
        List<Push> pushes = new ArrayList<Push>();
        synchronized (this) {
            Order o = orders.get(orderId);
            if (o == null) return 0;
            Map<String, String> data = new LinkedHashMap<String, String>();
            data.put("short_message", shortMessage == null ? "" : shortMessage);
            data.put("long_message", longMessage == null ? "" : longMessage);
            if (url != null) data.put("url", url);
            push(o, adminAction(kind), data, pushes);
        }
        return deliver(pushes);
    }

    /** generic, marketing or download (or a full action name) to the push action. */
    private static String adminAction(String kind) {
        String k = kind.toLowerCase(Locale.US);
        return k.startsWith("market") ? "MARKETING" : k.startsWith("download") ? "DOWNLOAD_APP"
                : k.isEmpty() || k.startsWith("generic") ? "GENERIC_MESSAGE" : kind.toUpperCase(Locale.US);
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req r = null;
        try {
            r = new Req(ex, readAll(ex.getRequestBody()));
            synchronized (this) {
                r.acc = r.token == null ? null : sessions.get(r.token);
                reply = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(400, error("bad request: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
        if (r != null) deliver(r.pushes);
    }

    /** Hands the pushes to the GCM stand-in, outside the lock (the app calls back at once). */
    private int deliver(List<Push> pushes) {
        int n = 0;
        for (Push p : pushes) {
            try {
                if (GCMRegistrar.deliverMessage(p.reg, p.data)) n++;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return n;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Reply json(int status, Object body) {
        String text = body instanceof JsonElement ? GSON.toJson((JsonElement) body) : String.valueOf(body);
        return new Reply(status, "application/json; charset=utf-8", utf8(text));
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static long id(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- routes ----

    private Reply route(Req r) throws Exception {
        JsonObject b = r.json();
        // Google Places web service (for GooglePlacesImpl)
        if (r.is("GET", "maps/api/place/autocomplete/json")) return autocomplete(r);
        if (r.is("GET", "maps/api/place/details/json")) {
            JsonObject p = placeById(r.q("placeid"));
            // A found place gives only place_id, formatted_address, geometry.location and name,
            // where Place Details by default returns many more fields, such as address components
            // and types.
            return json(200, p == null ? obj("status", "NOT_FOUND") : obj("status", "OK", "result", placeResult(p, true)));
        }
        if (r.is("GET", "maps/api/geocode/json")) return geocode(r);
        // Facebook Graph API (for SplashActivity.sendForCheck): the app token of a client-credentials grant
        if (r.is("POST", "v2.7/oauth/access_token")) {
            if (r.q("client_id").isEmpty() || r.q("client_secret").isEmpty() || !r.q("grant_type").equals("client_credentials")) {
                return json(400, obj("error", obj("message", "client_id, client_secret and grant_type=client_credentials are required", "type", "OAuthException")));
            }
            // The id and secret are echoed back without any check, while the Graph API refuses a
            // secret that doesn't belong to the app.
            return json(200, obj("access_token", r.q("client_id") + "|" + r.q("client_secret"), "token_type", "bearer"));
        }
        // local admin path: driver dispatch
        if (r.is("POST", "admin/orders/*/*")) {
            Order o = orders.get(id(r.p(0)));
            String err = o == null ? "no such order" : move(o, r.p(1), r.pushes);
            return err == null ? json(200, o.o) : json(409, error(err));
        }
        // public paths (no token)
        if (r.is("POST", "sessions/connect")) return connect(r, b);
        if (r.is("GET", "passwords/customers/new")) return resetRequest(r);
        if (r.is("POST", "passwords/customers")) return resetPassword(b);
        if (r.is("POST", "customers/load_properties") || r.is("POST", "customers/booking_settings")) return json(200, seed.root.get("properties"));
        if (r.is("GET", "customers/booking_settings")) return json(200, seed.bookingSettings);
        if (r.is("GET", "sms_code") || r.is("GET", "sms/otp_call")) {
            String phone = r.q("phone"), code = r.q("code");
            if (phone.isEmpty() || code.isEmpty()) return json(422, error("phone and code are required"));
            smsCodes.put(phone, code);
            send(phone, r.seg[0].equals("sms") ? "Voice call: your validation code is " + code : "Synelia SMS Validation Code - " + code);
            return json(200, obj("status", "sent", "phone", phone));
        }
        if (r.is("GET", "assets/*") || r.is("GET", "uploads/*")) return file(r.path);
        if (r.is("GET", "share/*")) return share(r.p(0));
        if (r.is("GET", "ref/*/install-screen")) {
            Account ref = byInvite(r.p(0));
            return ref == null ? json(404, error("invite code is invalid")) : json(200, referrerInvitee(ref));
        }
        if (r.is("GET", "fares/city_info") || r.is("GET", "cab_types/fetch_cab_types")) return json(200, GSON.toJsonTree(seed.fares));
        if (r.is("GET", "fares/hourly_package_info")) return json(200, GSON.toJsonTree(seed.hourly));
        if (r.is("GET", "cab_types/find_country_list") || r.is("GET", "customers/hourly_package_countries")) {
            JsonArray out = new JsonArray();
            for (JsonObject a : seed.areas) if (!out.contains(a.get("country"))) out.add(a.get("country"));
            return json(200, out);
        }
        if (r.is("GET", "cab_types/find_city_list")) {
            JsonArray out = new JsonArray();
            for (JsonObject a : seed.areas) if (r.q("country").isEmpty() || r.q("country").equals(str(a, "country"))) out.add(a.get("city"));
            return json(200, out);
        }
        if (r.is("GET", "cab_types/by_geolocation")) return cabTypes(r);
        if (r.is("GET", "tradeareas/contacts")) return json(200, seed.array("support_contacts"));
        if (r.is("PUT", "devices/alive")) {
            devicePings.put(str(b, "device_id"), System.currentTimeMillis());
            return json(200, obj("status", "ok"));
        }
        if (r.is("POST", "customers/register")) {
            Account ref = str(b, "referrer_code").isEmpty() ? null : byInvite(str(b, "referrer_code"));
            if (!str(b, "referrer_code").isEmpty() && ref == null) return json(422, REFERRER_INVALID);
            Account a = newAccount();
            a.referredBy = ref;
            return json(201, accountJson(a, newToken(a)));
        }
        if (r.acc == null) return new Reply(401, "text/plain; charset=utf-8", utf8("Unauthorized"));
        Account a = r.acc;
        // one customer's paths
        if (r.is("DELETE", "sessions/customers")) {
            sessions.remove(r.token);
            return json(200, obj("status", "signed out"));
        }
        if (r.is("GET", "customers/profile")) return json(200, profile(a));
        if (r.is("POST", "customers/update_profile")) return updateProfile(a, b);
        if (r.is("PUT", "customers/location")) {
            a.lat = num(b, "latitude") / 1e6;
            a.lng = num(b, "longitude") / 1e6;
            return json(200, obj("status", "ok"));
        }
        if (r.is("POST", "notifications/customers")) {
            String reg = str(b, "registration_id");
            if (reg.isEmpty()) return json(422, error("registration_id is required"));
            if (!a.regIds.contains(reg)) a.regIds.add(reg);
            return json(200, obj("status", "registered"));
        }
        if (r.is("GET", "customers/inapp_messages")) {
            JsonArray out = new JsonArray();
            for (String url : a.inapp) out.add(obj("url", url));
            a.inapp.clear();
            return json(200, out);
        }
        if (r.is("POST", "services/multi_order_fare")) return fareEstimate(b);
        if (r.is("POST", "orders/multi_city_save")) return createOrder(r, a, b);
        if (r.is("POST", "orders/check_coupon")) return checkCoupon(b);
        if (r.is("GET", "customers/orders")) {
            List<Order> list = ordersOf(a);
            Collections.reverse(list);
            JsonArray out = new JsonArray();
            for (Order o : list) out.add(o.o);
            return json(200, out);
        }
        if (r.is("GET", "customers/orders/unrated")) {
            Order last = null;
            for (Order o : ordersOf(a)) if (o.status().equals("finished") && !o.rated) last = o;
            return json(200, last == null ? new JsonObject() : obj("unrated_order", last.o));
        }
        if (r.is("GET", "customers/orders/cancel_reasons")) return json(200, seed.array("cancel_reasons"));
        if (r.is("PUT", "customers/orders/*/cancel")) {
            Order o = own(a, r.p(0));
            if (o == null) return json(404, error("order not found"));
            if (!o.status().equals("pending") && !o.status().equals("accepted")) return json(422, error("the order can't be canceled now"));
            o.o.addProperty("status", "canceled");
            if (b.has("cancel_reason_id")) o.o.addProperty("cancel_reason_id", str(b, "cancel_reason_id"));
            if (b.has("cancel_reason_message")) o.o.addProperty("cancel_reason_message", str(b, "cancel_reason_message"));
            releaseCab(o);
            return json(200, o.o);
        }
        if (r.is("POST", "orders/update_destination")) return updateDestination(own(a, r.q("id")), b);
        if (r.is("GET", "orders/*/share_journey")) {
            Order o = own(a, r.p(0));
            if (o == null) return json(404, error("order not found"));
            if (o.share == null) o.share = randomCode(12, "abcdefghijklmnopqrstuvwxyz0123456789");
            return json(200, obj("share_link", baseUrl() + "share/" + o.share));
        }
        if (r.is("GET", "orders/*/eta")) return eta(own(a, r.p(0)));
        if (r.is("GET", "orders/*")) {
            Order o = own(a, r.p(0));
            return o == null ? json(404, error("order not found")) : json(200, o.o);
        }
        if (r.is("POST", "driver_ratings/save")) {
            Order o = own(a, str(b, "order_id"));
            double rating = num(b, "rating");
            if (o == null || !o.status().equals("finished") || o.rated || o.cab == null) return json(422, error("the order can't be rated"));
            if (rating < 1 || rating > 5) return json(422, error("rating must be 1 to 5"));
            o.rated = true;
            o.cab.ratings.add(rating);
            o.o.addProperty("rating", rating);
            o.o.addProperty("rating_comments", str(b, "comments"));
            return json(200, obj("status", "saved"));
        }
        if (r.is("GET", "cabs")) return cabsNear(r);
        if (r.is("GET", "cabs/*/avg_rating")) {
            Cab c = cabs.get(id(r.p(0)));
            if (c == null) return json(404, error("cab not found"));
            double sum = 0;
            for (double v : c.ratings) sum += v;
            return json(200, obj("rating", c.ratings.isEmpty() ? 0f : (float) (sum / c.ratings.size())));
        }
        if (r.is("GET", "cabs/*")) {
            Cab c = cabs.get(id(r.p(0)));
            if (c == null) return json(404, error("cab not found"));
            double[] p = c.pos();
            JsonObject ft = seed.fare(seed.areaAt(p[0], p[1]), c.type);
            return json(200, obj("id", c.id, "cab_type", c.type, "current_location", micro(p), "current_status", c.busy ? "2" : "1",
                    "image_id", ft == null ? 1 : (int) num(ft, "image_id")));
        }
        // cards
        if (r.is("GET", "customers/cards/rsa")) {
            return new Reply(200, "text/plain; charset=utf-8", utf8(Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded())));
        }
        if (r.is("GET", "customers/cards")) return json(200, cardsJson(a));
        if (r.is("POST", "customers/cards")) return addCard(a, b);
        if (r.is("DELETE", "customers/cards/*")) {
            Card c = a.card(r.p(0));
            if (c == null) return json(404, error("card not found"));
            a.cards.remove(c);
            if (c.def && !a.cards.isEmpty()) a.cards.get(0).def = true;
            for (String[] tp : a.travel.values()) if (tp[1].equals(c.token)) tp[1] = "";
            return json(200, cardsJson(a));
        }
        if (r.is("PUT", "customers/cards/*/to_default")) {
            Card c = a.card(r.p(0));
            if (c == null) return json(404, error("card not found"));
            for (Card x : a.cards) x.def = x == c;
            return json(200, cardsJson(a));
        }
        // wallets, vouchers and billing
        if (r.is("GET", "customers/wallets")) {
            JsonArray total = new JsonArray();
            for (Map.Entry<String, Double> w : wallets(a).entrySet()) total.add(obj("currency", w.getKey(), "amount", money(w.getValue())));
            return json(200, obj("total", total));
        }
        if (r.is("POST", "customers/use_cash_voucher")) {
            String code = str(b, "code").toUpperCase(Locale.US);
            JsonObject v = vouchers.getAsJsonObject(code);
            if (v == null) return json(404, error("voucher not found"));
            if (v.has("used_by")) return json(400, obj("reason", "already used"));
            v.addProperty("used_by", a.id);
            String cur = str(v, "currency");
            double balance = credit(a, cur, num(v, "amount"));
            return json(200, obj("currency", cur, "amount", num(v, "amount"), "balance", balance));
        }
        if (r.is("GET", "wallet_packages/group/currency")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.array("wallet_packages")) {
                JsonObject g = e.getAsJsonObject(), row = new JsonObject();
                for (String k : new String[]{"currency", "label", "purchase_domain"}) row.add(k, g.get(k));
                Double bal = a.wallets.get(str(g, "currency"));
                row.addProperty("balance", bal == null ? 0 : bal);
                JsonArray pkgs = new JsonArray();
                for (JsonElement pe : g.getAsJsonArray("packages")) {
                    JsonObject p = pe.getAsJsonObject().deepCopy();
                    p.add("currency", g.get("currency"));
                    p.add("photos", obj("medium", baseUrl() + "assets/package_" + str(p, "id") + ".png"));
                    pkgs.add(p);
                }
                row.add("packages", pkgs);
                out.add(row);
            }
            return json(200, out);
        }
        if (r.is("POST", "wallet_packages/pay")) return payWallet(a, b);
        if (r.is("GET", "customers/query")) {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Double> w : wallets(a).entrySet()) {
                if (w.getValue() < 0) out.add(obj("current_value", (int) Math.floor(w.getValue()), "current_code", w.getKey()));
            }
            return json(200, obj("outstandings", out));
        }
        if (r.is("POST", "customers/pay_outstandings")) {
            if (a.card(str(b, "card_token")) == null) return json(422, error("card not found"));
            if (!billingPaid) return json(402, error("the card payment was declined"));
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Double> w : wallets(a).entrySet()) {
                if (w.getValue() < 0 && (!b.has("currencies") || b.getAsJsonArray("currencies").contains(GSON.toJsonTree(w.getKey())))) {
                    w.setValue(0.0);
                    out.add(obj("current_value", 0, "current_code", w.getKey()));
                }
            }
            return json(200, out);
        }
        // emergency
        if (r.is("GET", "emergency_contacts")) return json(200, a.contacts);
        if (r.is("POST", "emergency_contacts")) {
            JsonObject c = b.has("contact") && b.get("contact").isJsonObject() ? b.getAsJsonObject("contact") : b;
            if (str(c, "name").isEmpty() || str(c, "phone").isEmpty()) return json(422, error("name and phone are required"));
            if (a.contacts.size() >= 3) return json(422, error("at most 3 trusted contacts"));
            a.contacts.add(obj("id", ++seq, "name", str(c, "name"), "phone", str(c, "phone")));
            return json(200, a.contacts);
        }
        if (r.is("GET", "emergency_contacts/police_phones")) return json(200, seed.array("police_phones"));
        if (r.is("DELETE", "emergency_contacts/*")) {
            for (Iterator<JsonElement> it = a.contacts.iterator(); it.hasNext(); ) {
                if (id(str(it.next().getAsJsonObject(), "id")) == id(r.p(0))) {
                    it.remove();
                    return json(200, a.contacts);
                }
            }
            return json(404, error("contact not found"));
        }
        if (r.is("GET", "emergency_contacts/alert/*")) {
            Order o = own(a, r.p(0));
            if (o == null) return json(404, error("order not found"));
            if (a.contacts.size() == 0) return json(422, error("no trusted contacts"));
            double[] p = o.cab != null ? o.cab.pos() : new double[]{num(o.o.getAsJsonObject("start_location"), "latitude"),
                    num(o.o.getAsJsonObject("start_location"), "longitude")};
            for (JsonElement c : a.contacts) {
                send(str(c.getAsJsonObject(), "phone"), String.format(Locale.US, "%s needs help. Booking %d, last seen at http://www.google.com/maps/place/%f,%f",
                        a.name, o.id, p[0], p[1]));
            }
            return json(200, obj("sent", a.contacts.size()));
        }
        if (r.is("PUT", "customers/upload_image")) return uploadImage(r, a);
        // monthly plans
        if (r.is("GET", "customers/order_plan_types")) return json(200, seed.array("plan_types"));
        if (r.is("POST", "order_plans")) return createPlan(a, b.has("order_plan") ? b.getAsJsonObject("order_plan") : b);
        if (r.is("GET", "order_plans/active")) return a.plan == null ? json(404, error("no active plan")) : json(200, a.plan);
        if (r.is("PUT", "order_plans/*/cancel")) {
            if (a.plan == null || !str(a.plan, "id").equals(r.p(0))) return json(404, error("plan not found"));
            a.plan = null;
            return json(200, obj("status", "canceled"));
        }
        // travel profiles
        if (r.is("GET", "order_profiles")) {
            JsonArray out = new JsonArray();
            out.add(travelProfile(a, "personal"));
            out.add(travelProfile(a, "business"));
            return json(200, out);
        }
        if (r.is("GET", "order_profiles/*") || r.is("POST", "order_profiles/*")) {
            String name = r.p(0).toLowerCase(Locale.US);
            if (!name.equals("personal") && !name.equals("business")) return json(404, error("no such travel profile"));
            if (r.method.equals("POST")) {
                String card = str(b, "customer_cardtoken");
                if (!card.isEmpty() && a.card(card) == null) return json(422, error("card not found"));
                a.travel.put(name, new String[]{str(b, "emails"), card});
            }
            return json(200, travelProfile(a, name));
        }
        // referrals
        if (r.is("GET", "ref/my-info")) return json(200, referrerInvitee(a));
        if (r.is("GET", "customers/refer_list")) return json(200, a.driverRefs);
        if (r.is("POST", "driver_references/create")) {
            if (str(b, "driver_name").isEmpty() || str(b, "driver_phone").isEmpty()) return json(422, error("driver name and phone are required"));
            for (Account x : accounts) {
                for (JsonElement e : x.driverRefs) {
                    if (str(e.getAsJsonObject(), "driver_phone").equals(str(b, "driver_phone"))) return json(422, error("this driver was already referred"));
                }
            }
            JsonObject ref = obj("id", ++seq, "driver_phone", str(b, "driver_phone"), "driver_name", str(b, "driver_name"),
                    "driver_city", str(b, "driver_city"), "status", "received", "created_at", System.currentTimeMillis() / 1000);
            a.driverRefs.add(ref);
            return json(201, obj("id", seq));
        }
        if (r.is("GET", "driver_references/getReferInfo")) {
            JsonObject d = seed.root.getAsJsonObject("driver_referral");
            return json(200, obj("currency", d.get("currency"), "refer_amt", d.get("refer_amt"), "messages", d.get("messages")));
        }
        if (r.is("GET", "driver_references/getReferTerms")) return json(200, obj("terms", seed.root.getAsJsonObject("driver_referral").get("terms")));
        // favourites
        if (r.is("GET", "favourites")) return json(200, a.favourites);
        if (r.is("POST", "favourites")) {
            if (!b.has("latitude") || !b.has("longitude")) return json(422, error("latitude and longitude are required"));
            String address = b.has("address") ? str(b, "address") : coords(num(b, "latitude"), num(b, "longitude"));
            a.favourites.add(obj("id", ++seq, "address", address, "location", obj("latitude", num(b, "latitude"), "longitude", num(b, "longitude"))));
            return json(200, a.favourites);
        }
        if (r.is("DELETE", "favourites/*")) {
            for (Iterator<JsonElement> it = a.favourites.iterator(); it.hasNext(); ) {
                if (id(str(it.next().getAsJsonObject(), "id")) == id(r.p(0))) it.remove();
            }
            return json(200, a.favourites);
        }
        // feedback
        if (r.is("POST", "customers/feedback")) return json(201, obj("_id", ++seq, "phone", a.phone));
        if (r.is("POST", "customers/feedback_call_back")) return json(200, obj("_id", id(str(b, "id")), "phone", str(b, "phone_no")));
        // stored push messages
        if (r.is("GET", "notifications/get_all_messages")) return json(200, a.notifications);
        if (r.is("GET", "notifications/get_message") || r.is("DELETE", "notifications/delete_message")) {
            for (Iterator<JsonElement> it = a.notifications.iterator(); it.hasNext(); ) {
                JsonObject n = it.next().getAsJsonObject();
                if (str(n, "notification_id").equals(r.q("notification_id"))) {
                    if (r.method.equals("DELETE")) it.remove();
                    return json(200, n);
                }
            }
            return json(404, error("message not found"));
        }
        if (r.is("DELETE", "notifications/delete_all_messages")) {
            while (a.notifications.size() > 0) a.notifications.remove(0);
            return json(200, obj("status", "deleted"));
        }
        return json(404, error("no route for " + r.method + " " + r.path));
    }

    // ---- accounts ----

    private Reply connect(Req r, JsonObject b) {
        String email = str(b, "email"), phone = str(b, "phone"), pass = str(b, "password");
        String fb = str(b, "facebook_id"), google = str(b, "google_id");
        if (fb.isEmpty() && str(b, "oauth_type").equals("facebook")) fb = str(b, "oauth_id");
        if (google.isEmpty() && str(b, "oauth_type").equals("google")) google = str(b, "oauth_id");
        Account social = !fb.isEmpty() ? byField(true, fb) : !google.isEmpty() ? byField(false, google) : null;
        if (b.has("mlog")) {
            Account a = !fb.isEmpty() || !google.isEmpty() ? social : byEmail(email);
            if (a == null || (fb.isEmpty() && google.isEmpty() && (a.password == null || !a.password.equals(pass)))) return json(422, LOGIN_INVALID);
            return json(200, accountJson(a, newToken(a)));
        }
        if (!b.has("phone")) {
            Account a = social != null ? social : byEmail(email);
            if (a == null || (social == null && fb.isEmpty() && google.isEmpty())) return json(422, NOT_REGISTERED);
            if (!fb.isEmpty()) a.facebookId = fb;
            if (!google.isEmpty()) a.googleId = google;
            return json(200, accountJson(a, newToken(a)));
        }
        if (phone.isEmpty()) return json(422, PHONE_BLANK);
        Account a = byEmail(email);
        if (a != null) {
            boolean same = r.acc == a || (!pass.isEmpty() && pass.equals(a.password)) || (!fb.isEmpty() && fb.equals(a.facebookId))
                    || (!google.isEmpty() && google.equals(a.googleId));
            if (!same) return json(422, EMAIL_TAKEN);
            Account other = byPhone(phone);
            if (other != null && other != a) return json(422, PHONE_TAKEN);
            apply(a, b);
            return json(200, accountJson(a, newToken(a)));
        }
        if (byPhone(phone) != null) return json(422, PHONE_TAKEN);
        if (email.isEmpty()) return json(422, "{\"errors\":{\"email\":[\"can't be blank\"]}}");
        Account ref = null;
        if (!str(b, "referral_code").isEmpty()) {
            ref = byInvite(str(b, "referral_code"));
            if (ref == null) return json(422, REFERRER_INVALID);
        }
        a = newAccount();
        a.referredBy = ref;
        String own = str(b, "invite_code");
        if (own.matches("[A-Za-z0-9]{6,}") && byInvite(own) == null) a.inviteCode = own;
        apply(a, b);
        if (!fb.isEmpty()) a.facebookId = fb;
        if (!google.isEmpty()) a.googleId = google;
        return json(201, accountJson(a, newToken(a)));
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = ++seq;
        do {
            a.inviteCode = randomCode(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        } while (byInvite(a.inviteCode) != null);
        accounts.add(a);
        return a;
    }

    /** Copies the Customer JSON fields (sign-up and update_profile) onto the account. */
    private void apply(Account a, JsonObject b) {
        if (b.has("name")) a.name = str(b, "name");
        if (b.has("phone")) a.phone = str(b, "phone");
        if (b.has("email")) a.email = str(b, "email");
        if (b.has("country")) a.country = str(b, "country");
        if (b.has("country_code")) a.countryCode = str(b, "country_code");
        if (!str(b, "password").isEmpty()) a.password = str(b, "password");
        if (!str(b, "facebook_id").isEmpty()) a.facebookId = str(b, "facebook_id");
        if (!str(b, "google_id").isEmpty()) a.googleId = str(b, "google_id");
        if (!str(b, "default_payment_method").isEmpty()) a.defaultPayment = str(b, "default_payment_method");
        if (b.has("home_address")) a.home = address(b.get("home_address"));
        if (b.has("work_address")) a.work = address(b.get("work_address"));
    }

    /** A home or work address: a plain string (legacy) or {latitude, longitude, address}. */
    private static String address(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        return o.has("address") ? str(o, "address") : coords(num(o, "latitude"), num(o, "longitude"));
    }

    private Reply updateProfile(Account a, JsonObject b) {
        Account byMail = byEmail(str(b, "email")), byTel = byPhone(str(b, "phone"));
        if (byMail != null && byMail != a) return json(422, EMAIL_TAKEN);
        if (byTel != null && byTel != a) return json(422, PHONE_TAKEN);
        String code = str(b, "invite_code");
        if (!code.isEmpty() && !code.equals(a.inviteCode)) {
            Account other = byInvite(code);
            if (other != null && other != a) return json(422, "{\"errors\":{\"invite_code\":[\"is already taken\"]}}");
            if (!code.matches("[A-Za-z0-9]{6,}")) return json(422, "{\"errors\":{\"invite_code\":[\"is invalid\"]}}");
            a.inviteCode = code;
        }
        apply(a, b);
        return json(200, profile(a));
    }

    private Reply resetRequest(Req r) {
        boolean byMail = r.query.containsKey("email");
        String to = byMail ? r.q("email") : r.q("phone");
        Account a = byMail ? byEmail(to) : byPhone(to);
        if (a == null || to.isEmpty()) return json(404, error(byMail ? "email is invalid" : "phone is invalid"));
        String token = randomCode(6, "0123456789");
        resetTokens.put(token, a);
        lastResetTokens.put(to, token);
        send(to, "Synelia password reset code - " + token);
        return json(200, obj("message", "A reset code was sent to " + to));
    }

    private Reply resetPassword(JsonObject b) {
        Account a = resetTokens.get(str(b, "password_token"));
        String pass = str(b, "password");
        if (a == null) return json(422, error("invalid token"));
        if (pass.length() < 8 || !pass.equals(str(b, "password_confirmation"))) return json(422, error("password must have 8 characters and match its confirmation"));
        resetTokens.remove(str(b, "password_token"));
        a.password = pass;
        return json(200, obj("message", "Your password was changed"));
    }

    private String newToken(Account a) {
        String t = randomCode(32, "0123456789abcdef");
        sessions.put(t, a);
        return t;
    }

    private String randomCode(int n, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private Account byEmail(String email) {
        for (Account a : accounts) if (!email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    private Account byPhone(String phone) {
        String p = phone.replaceAll("[\\s-]", "");
        for (Account a : accounts) if (!p.isEmpty() && a.phone.replaceAll("[\\s-]", "").equals(p)) return a;
        return null;
    }

    private Account byInvite(String code) {
        for (Account a : accounts) if (a.inviteCode != null && a.inviteCode.equalsIgnoreCase(code)) return a;
        return null;
    }

    private Account byField(boolean facebook, String id) {
        for (Account a : accounts) if (id.equals(facebook ? a.facebookId : a.googleId)) return a;
        return null;
    }

    private JsonObject image(Account a) {
        return a.image == null ? null : obj("medium", a.image);
    }

    private JsonObject accountJson(Account a, String token) {
        JsonObject o = obj("id", a.id, "sso_token", token, "email", a.email, "phone", a.phone, "name", a.name,
                "order_mark", a.orderMark, "invite_code", a.inviteCode, "country", a.country);
        o.add("image", a.image == null ? JsonNull.INSTANCE : image(a));
        return o;
    }

    private JsonObject profile(Account a) {
        int rides = 0, invitees = 0;
        for (Order o : ordersOf(a)) if (o.status().equals("finished")) rides++;
        for (Account x : accounts) if (x.referredBy == a) invitees++;
        JsonArray w = new JsonArray();
        for (Map.Entry<String, Double> e : wallets(a).entrySet()) w.add(obj("currency", e.getKey(), "balance", e.getValue()));
        JsonObject o = obj("name", a.name, "phone", a.phone, "email", a.email, "country", a.country, "home_address", a.home,
                "work_address", a.work, "invite_code", a.inviteCode, "total_ride", rides, "total_invitee", invitees,
                "default_payment_method", a.defaultPayment.equals("card") ? "card" : "cash");
        o.add("image", a.image == null ? JsonNull.INSTANCE : image(a));
        o.add("multi_currency_wallets", w);
        return o;
    }

    /** The account's wallets; the currency of its country is always there. */
    private Map<String, Double> wallets(Account a) {
        String cur = currencyOf(a);
        if (!a.wallets.containsKey(cur)) a.wallets.put(cur, 0.0);
        return a.wallets;
    }

    private String currencyOf(Account a) {
        JsonObject area = seed.areaOfCountry(a.country);
        if (area == null) area = seed.areaAt(a.lat, a.lng);
        return str(area == null ? seed.areas.get(0) : area, "currency");
    }

    private double credit(Account a, String currency, double amount) {
        Double old = wallets(a).get(currency);
        double now = Seed.round((old == null ? 0 : old) + amount);
        a.wallets.put(currency, now);
        return now;
    }

    private JsonObject referrerInvitee(Account a) {
        JsonObject ref = seed.root.getAsJsonObject("referral");
        String cur = currencyOf(a);
        JsonObject referrer = obj("url", baseUrl() + "ref/" + a.inviteCode + "/install-screen",
                "message", String.format(str(ref, "referrer_message"), a.inviteCode), "invite_code", a.inviteCode,
                "bonus", num(ref.getAsJsonObject("bonus"), cur), "currency", cur, "name", a.name);
        return obj("referrer", referrer, "invitee", obj("message", String.format(str(ref, "invitee_message"), a.name)));
    }

    private void send(String to, String text) {
        if (!outbox.containsKey(to)) outbox.put(to, new ArrayList<String>());
        outbox.get(to).add(text);
    }

    // ---- fares and orders ----

    /** A place from a request as a reply place: {id, address, latitude, longitude}; null without coordinates. */
    private static JsonObject place(JsonElement e) {
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("latitude") || !e.getAsJsonObject().has("longitude")) return null;
        JsonObject p = e.getAsJsonObject();
        double lat = num(p, "latitude"), lng = num(p, "longitude");
        JsonObject o = new JsonObject();
        o.add("id", JsonNull.INSTANCE);
        o.addProperty("address", str(p, "address").isEmpty() ? coords(lat, lng) : str(p, "address"));
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        return o;
    }

    private static String coords(double lat, double lng) {
        return String.format(Locale.US, "%.5f, %.5f", lat, lng);
    }

    private static double[] latLng(JsonObject p) {
        return new double[]{num(p, "latitude"), num(p, "longitude")};
    }

    private Reply fareEstimate(JsonObject b) {
        JsonObject start = place(b.get("start_location"));
        JsonObject area = start == null ? null : seed.areaAt(num(start, "latitude"), num(start, "longitude"));
        if (area == null) return json(422, AREA_ERROR);
        boolean hourly = str(b, "order_type").equals("hourly");
        return json(200, estimate(area, start, place(b.get("end_location")), hourly ? str(b, "package_type") : null,
                b.has("days") ? (int) num(b, "days") : 1, null));
    }

    /**
     * The fare reply: distance and duration between the points; per category the day and night
     * totals and the ETA of the nearest free cab; the city's fare rows. cats limits the categories.
     */
    private JsonObject estimate(JsonObject area, JsonObject start, JsonObject end, String pkg, int days, JsonArray cats) {
        double metres = end == null ? 0 : Seed.dist(num(start, "latitude"), num(start, "longitude"), num(end, "latitude"), num(end, "longitude"));
        JsonArray cost = new JsonArray(), fares = new JsonArray();
        JsonObject first = null;
        for (JsonObject ft : seed.faresOf(area, pkg)) {
            if (cats != null && !cats.contains(ft.get("category"))) continue;
            if (first == null) first = ft;
            Cab cab = nearestFree(str(ft, "category"), latLng(start));
            JsonObject c = obj("category", str(ft, "category"), "day", Seed.total(ft, metres / 1000, false, days),
                    "night", Seed.total(ft, metres / 1000, true, days), "fee", num(ft, "fee"), "per_km", num(ft, "day"));
            c.add("duration", cab == null ? JsonNull.INSTANCE : GSON.toJsonTree(Seed.secs(dist(cab.pos(), latLng(start)), area)));
            cost.add(c);
            fares.add(ft.deepCopy());
        }
        JsonObject fr = obj("estimated_distance", (int) Math.round(metres), "estimated_duration", Seed.secs(metres, area),
                "booking_fees", money(first == null ? 0 : num(first, "fee")),
                "disclaimer", "Estimated fare in " + str(area, "city") + ". Tolls and waiting time are extra.",
                "night_charges", first == null ? "" : String.format(Locale.US, "Night fares apply from %02d:00 to %02d:00",
                        (int) num(first, "start_night_hr"), (int) num(first, "start_day_hr")));
        fr.add("estimated_cost", cost);
        fr.add("fares", fares);
        return fr;
    }

    private static double dist(double[] a, double[] b) {
        return Seed.dist(a[0], a[1], b[0], b[1]);
    }

    private Cab nearestFree(String category, double[] at) {
        Cab best = null;
        for (Cab c : cabs.values()) {
            if (!c.busy && c.type.equals(category) && (best == null || dist(c.pos(), at) < dist(best.pos(), at))) best = c;
        }
        return best;
    }

    private Reply createOrder(Req r, Account a, JsonObject b) {
        JsonObject in = b.has("order") && b.get("order").isJsonObject() ? b.getAsJsonObject("order") : b;
        JsonObject start = place(in.get("start_location"));
        if (start == null) return json(422, error("start_location is required"));
        JsonObject area = seed.areaAt(num(start, "latitude"), num(start, "longitude"));
        if (area == null) return json(422, AREA_ERROR);
        String card = !r.q("card_token").isEmpty() ? r.q("card_token") : str(in, "card_token");
        if (card.equals("cash")) card = ""; // the app's token for a ride paid in cash
        if (!card.isEmpty() && a.card(card) == null) return json(422, error("card not found"));
        JsonArray cats = in.has("requested_cab_types") && in.get("requested_cab_types").isJsonArray() ? in.getAsJsonArray("requested_cab_types") : new JsonArray();
        if (cats.size() == 0) cats = seed.root.getAsJsonObject("properties").getAsJsonArray("default_cab_types");
        JsonArray desc = new JsonArray();
        for (JsonElement c : cats) {
            JsonObject ft = seed.fare(area, c.getAsString());
            if (ft == null) return json(422, error("cab type " + c.getAsString() + " isn't served here"));
            desc.add(ft.get("display_category_name"));
        }
        String type = str(in, "order_type").isEmpty() ? "p2p" : str(in, "order_type");
        long pickupMs = (long) num(in, "requested_pickup_time");
        Order ord = new Order();
        ord.id = ++seq;
        ord.acc = a;
        ord.area = area;
        JsonObject o = ord.o;
        o.addProperty("id", ord.id);
        o.addProperty("order_type", type);
        o.addProperty("status", "pending");
        o.addProperty("created_at", utc(new Date()));
        o.addProperty("api_version", 1);
        o.addProperty("phone", str(in, "phone").isEmpty() ? a.phone : str(in, "phone"));
        o.addProperty("email", str(in, "email").isEmpty() ? a.email : str(in, "email"));
        o.addProperty("name", str(in, "name").isEmpty() ? a.name : str(in, "name"));
        o.addProperty("promotion_code", str(in, "promotion_code"));
        o.addProperty("order_mark", str(in, "order_mark").isEmpty() ? a.orderMark : str(in, "order_mark").toLowerCase(Locale.US));
        o.addProperty("payment_method", card.isEmpty() ? "cash" : "card");
        o.addProperty("requested_pickup_time", (pickupMs > 0 ? pickupMs : System.currentTimeMillis()) / 1000);
        o.add("start_location", start);
        JsonObject end = place(in.get("end_location"));
        if (end != null || type.equals("p2p")) o.add("end_location", end != null ? end : start.deepCopy());
        if (!type.equals("p2p")) {
            o.addProperty("package_type", str(in, "package_type"));
            o.addProperty("days", in.has("days") ? (int) num(in, "days") : 1);
        }
        o.add("requested_cab_types", cats.deepCopy());
        o.add("requested_cab_desc", desc);
        o.addProperty("city", str(area, "city"));
        o.addProperty("country", str(area, "country"));
        o.add("cab", JsonNull.INSTANCE);
        refreshEstimate(ord);
        orders.put(ord.id, ord);
        return json(201, obj("id", ord.id));
    }

    private void refreshEstimate(Order ord) {
        JsonObject o = ord.o;
        JsonObject end = o.has("end_location") && o.get("end_location").isJsonObject() ? o.getAsJsonObject("end_location") : null;
        String pkg = str(o, "order_type").equals("p2p") ? null : str(o, "package_type");
        JsonObject fr = estimate(ord.area, o.getAsJsonObject("start_location"), end, pkg, (int) Math.max(1, num(o, "days")),
                o.getAsJsonArray("requested_cab_types"));
        for (Map.Entry<String, JsonElement> e : fr.entrySet()) o.add(e.getKey(), e.getValue());
    }

    private Reply updateDestination(Order o, JsonObject b) {
        if (o == null) return json(404, error("order not found"));
        String st = o.status();
        if (st.equals("finished") || st.equals("canceled") || st.equals("Not Accepted")) return json(422, error("the order is closed"));
        JsonObject end = place(b.get("end_location"));
        if (end == null) return json(422, error("end_location is required"));
        o.o.add("end_location", end);
        refreshEstimate(o);
        if (o.cab != null && st.equals("started") && str(o.o, "sub_status").equals("metered")) {
            o.cab.moveTo(num(end, "latitude"), num(end, "longitude"), Seed.secs(dist(o.cab.pos(), latLng(end)), o.area));
        }
        return json(200, o.o);
    }

    private Reply checkCoupon(JsonObject b) {
        String code = str(b, "coupon_code");
        JsonObject coupon = null;
        for (JsonElement e : seed.array("coupons")) if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) coupon = e.getAsJsonObject();
        if (coupon == null) return json(200, error("the coupon code is invalid"));
        long when = b.has("requested_pickup_time") ? (long) num(b, "requested_pickup_time") : System.currentTimeMillis();
        if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(when)).compareTo(str(coupon, "expires")) > 0) {
            return json(200, error("the coupon has expired"));
        }
        JsonArray asked = b.has("requested_cab_types") ? b.getAsJsonArray("requested_cab_types") : new JsonArray();
        if (asked.size() > 0 && !coupon.getAsJsonArray("categories").contains(asked.get(0))) return json(200, error("the coupon isn't valid for this cab type"));
        JsonObject start = place(b.get("start_location"));
        JsonObject area = start == null ? null : seed.areaAt(num(start, "latitude"), num(start, "longitude"));
        JsonArray types = new JsonArray();
        for (JsonElement c : coupon.getAsJsonArray("categories")) types.add(obj("category", c.getAsString(), "display_category_name", displayName(area, c.getAsString())));
        JsonObject o = obj("title", str(coupon, "title"), "discount_fix", num(coupon, "discount_fix"),
                "discount_fee", num(coupon, "discount_fee"), "discount_percent", num(coupon, "discount_percent"));
        o.add("category", obj("cab_category_types", types));
        return json(200, o);
    }

    private String displayName(JsonObject area, String category) {
        JsonObject ft = area == null ? null : seed.fare(area, category);
        if (ft != null) return str(ft, "display_category_name");
        for (JsonObject f : seed.fares) if (str(f, "category").equals(category)) return str(f, "display_category_name");
        return category;
    }

    private List<Order> ordersOf(Account a) {
        List<Order> out = new ArrayList<Order>();
        for (Order o : orders.values()) if (o.acc == a) out.add(o);
        return out;
    }

    private Order own(Account a, String id) {
        Order o = orders.get(id(id));
        return o != null && o.acc == a ? o : null;
    }

    private static String utc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static JsonObject micro(double[] p) {
        return obj("latitude", (int) (p[0] * 1e6), "longitude", (int) (p[1] * 1e6));
    }

    private Reply eta(Order o) {
        if (o == null) return json(404, error("order not found"));
        if (o.cab == null) return json(404, error("no cab is assigned"));
        boolean toDrop = o.status().equals("started");
        JsonObject target = o.o.getAsJsonObject(toDrop ? "end_location" : "start_location");
        if (target == null) target = o.o.getAsJsonObject("start_location");
        double[] p = o.cab.pos();
        JsonObject cab = obj("id", o.cab.id, "latitude", p[0], "longitude", p[1], "vector1", 0, "vector2", 0, "vector3", 0,
                "bearing", o.cab.bearing, "last_update_location", utc(new Date()));
        JsonObject reply = obj("cab", cab, "order", obj("id", o.id, "status", o.status(), "latitude", num(target, "latitude"),
                "longitude", num(target, "longitude")));
        if (o.status().equals("accepted") || toDrop) {
            double m = dist(p, latLng(target));
            int secs = Seed.secs(m, o.area), mins = Math.max(1, (secs + 59) / 60);
            reply.add("eta", obj("duration", secs, "distance", Math.round(m), "duration_text", mins + (mins == 1 ? " min" : " mins"),
                    "distance_text", String.format(Locale.US, "%.1f km", m / 1000)));
        } else {
            reply.add("eta", JsonNull.INSTANCE);
        }
        return json(200, reply);
    }

    private Reply cabsNear(Req r) {
        List<String> v = r.query.get("start_location[location][]");
        if (v == null || v.size() < 2) return json(422, error("start_location[location][] needs latitude and longitude"));
        final double[] at = {Double.parseDouble(v.get(0)), Double.parseDouble(v.get(1))};
        List<Cab> near = new ArrayList<Cab>();
        for (Cab c : cabs.values()) if (dist(c.pos(), at) <= CABS_RADIUS_M) near.add(c);
        Collections.sort(near, new java.util.Comparator<Cab>() {
            @Override
            public int compare(Cab x, Cab y) {
                return Double.compare(dist(x.pos(), at), dist(y.pos(), at));
            }
        });
        JsonArray out = new JsonArray();
        for (Cab c : near) {
            double[] p = c.pos();
            JsonObject area = seed.areaAt(p[0], p[1]);
            JsonObject o = obj("id", c.id, "current_location", micro(p), "cab_type", c.type, "display_category_name", displayName(area, c.type),
                    "classification", c.classification, "current_status", c.busy ? "2" : "1", "vector1", 0, "vector2", 0, "vector3", 0,
                    "bearing", c.bearing, "classification_assignment", false);
            if (area != null) o.addProperty("eta", Seed.secs(dist(p, at), area));
            out.add(o);
        }
        return json(200, out);
    }

    private Reply cabTypes(Req r) {
        JsonObject area = seed.areaAt(dbl(r.q("latitude")), dbl(r.q("longitude")));
        if (area == null) return json(404, AREA_ERROR);
        JsonArray types = new JsonArray();
        for (JsonObject ft : seed.faresOf(area, null)) types.add(obj("label", str(ft, "display_category_name"), "value", str(ft, "category")));
        JsonObject reply = obj("cab_types", types);
        reply.add("order_plan_type", planTypeOf(area));
        return json(200, reply);
    }

    private JsonElement planTypeOf(JsonObject area) {
        for (JsonElement e : seed.array("plan_types")) {
            if (e.getAsJsonObject().getAsJsonArray("cities").contains(area.get("city"))) return e;
        }
        return JsonNull.INSTANCE;
    }

    private Reply share(String token) {
        for (Order o : orders.values()) {
            if (token.equals(o.share)) {
                JsonObject s = obj("order_id", o.id, "status", o.status(), "start_location", o.o.get("start_location"), "end_location", o.o.get("end_location"));
                s.add("cab", o.cab == null ? JsonNull.INSTANCE : obj("latitude", o.cab.pos()[0], "longitude", o.cab.pos()[1]));
                return json(200, s);
            }
        }
        return json(404, error("link not found"));
    }

    // ---- dispatch and pushes ----

    /** Moves an order as the dispatcher would; null when done, else why not. */
    private String move(Order o, String to, List<Push> pushes) {
        String t = to.toLowerCase(Locale.US).replaceAll("[^a-z]", ""), st = o.status();
        JsonObject start = o.o.getAsJsonObject("start_location");
        JsonObject end = o.o.has("end_location") && o.o.get("end_location").isJsonObject() ? o.o.getAsJsonObject("end_location") : start;
        if (t.startsWith("accept")) {
            if (!st.equals("pending")) return "only a pending order can be accepted";
            Cab best = null;
            for (JsonElement c : o.o.getAsJsonArray("requested_cab_types")) {
                Cab cab = nearestFree(c.getAsString(), latLng(start));
                if (cab != null && (best == null || dist(cab.pos(), latLng(start)) < dist(best.pos(), latLng(start)))) best = cab;
            }
            if (best == null) return "no free cab of the requested types";
            o.cab = best;
            best.busy = true;
            best.moveTo(num(start, "latitude"), num(start, "longitude"), Seed.secs(dist(best.pos(), latLng(start)), o.area));
            o.o.add("cab", driverJson(o));
            setStatus(o, "accepted", null);
            push(o, "ACCEPTED", null, pushes);
        } else if (t.startsWith("arriv") || t.equals("notified")) {
            if (!st.equals("accepted")) return "only an accepted order can have its driver arrive";
            o.cab.place(num(start, "latitude"), num(start, "longitude"));
            setStatus(o, "started", "notified");
            push(o, "STARTED", null, pushes);
        } else if (t.startsWith("start") || t.equals("metered")) {
            if (!st.equals("accepted") && !(st.equals("started") && str(o.o, "sub_status").equals("notified"))) return "only an accepted order can start";
            o.cab.place(num(start, "latitude"), num(start, "longitude"));
            o.cab.moveTo(num(end, "latitude"), num(end, "longitude"), Seed.secs(dist(latLng(start), latLng(end)), o.area));
            setStatus(o, "started", "metered");
            if (st.equals("accepted")) push(o, "STARTED", null, pushes);
        } else if (t.startsWith("finish")) {
            if (!st.equals("started")) return "only a started order can finish";
            finish(o, end);
            push(o, "FINISHED", null, pushes);
        } else if (t.startsWith("elaps") || t.equals("notaccepted") || t.equals("noservice")) {
            if (!st.equals("pending")) return "only a pending order can go unaccepted";
            setStatus(o, "Not Accepted", null);
            push(o, t.equals("noservice") ? "NOSERVICE" : "ELAPSE", null, pushes);
        } else if (t.startsWith("cancel")) {
            if (!st.equals("pending") && !st.equals("accepted") && !st.equals("started")) return "the order is already closed";
            releaseCab(o);
            setStatus(o, "canceled", null);
            push(o, "CANCELED", null, pushes);
        } else if (t.startsWith("republish")) {
            if (!st.equals("pending") && !st.equals("accepted")) return "only a pending or accepted order can be offered again";
            releaseCab(o);
            o.cab = null;
            o.o.add("cab", JsonNull.INSTANCE);
            setStatus(o, "pending", null);
            push(o, "REPUBLISH", null, pushes);
        } else {
            return "unknown status " + to;
        }
        return null;
    }

    private static void setStatus(Order o, String status, String sub) {
        o.o.addProperty("status", status);
        if (sub == null) o.o.remove("sub_status");
        else o.o.addProperty("sub_status", sub);
    }

    private static void releaseCab(Order o) {
        if (o.cab != null) {
            o.cab.stop();
            o.cab.busy = false;
        }
    }

    /** Ends the ride: the fare from the cab's fare row and the distance; a card ride is billed. */
    private void finish(Order o, JsonObject end) {
        JsonObject start = o.o.getAsJsonObject("start_location");
        o.cab.place(num(end, "latitude"), num(end, "longitude"));
        o.cab.busy = false;
        double km = dist(latLng(start), latLng(end)) / 1000;
        JsonObject ft = o.o.has("package_type") ? null : seed.fare(o.area, o.cab.type);
        if (ft == null) {
            for (JsonObject f : seed.faresOf(o.area, str(o.o, "package_type"))) if (str(f, "category").equals(o.cab.type)) ft = f;
        }
        boolean night = ft != null && Seed.night(ft);
        double fare = ft == null ? 0 : Seed.total(ft, km, night, (int) Math.max(1, num(o.o, "days")));
        for (JsonElement e : seed.array("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "code").equalsIgnoreCase(str(o.o, "promotion_code")) && c.getAsJsonArray("categories").contains(GSON.toJsonTree(o.cab.type))) {
                fare = Math.max(0, fare - num(c, "discount_fix") - fare * num(c, "discount_percent") / 100);
            }
        }
        fare = Seed.round(fare);
        int secs = Seed.secs(km * 1000, o.area);
        o.o.addProperty("act_day_dist", night ? 0 : Seed.round(km));
        o.o.addProperty("act_night_dist", night ? Seed.round(km) : 0);
        o.o.addProperty("act_total_fare", fare);
        o.o.addProperty("act_str_tot_time", String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60));
        o.o.addProperty("act_str_tot_wait_time", "00:00:00");
        setStatus(o, "finished", null);
        if (str(o.o, "payment_method").equals("card") && !billingPaid) credit(o.acc, str(o.area, "currency"), -fare);
    }

    private JsonObject driverJson(Order o) {
        Cab c = o.cab;
        JsonObject d = c.driver.deepCopy();
        d.addProperty("id", c.id);
        d.addProperty("cab_type", c.type);
        if (!d.has("sms_based")) d.addProperty("sms_based", 0);
        d.addProperty("inactive", 0);
        d.addProperty("driver_img_link", baseUrl() + "assets/driver_" + c.id + ".png");
        JsonObject ft = seed.fare(o.area, c.type);
        d.add("cab_category_type", obj("display_category_name", displayName(o.area, c.type),
                "start_day_hr", ft == null ? 6 : (int) num(ft, "start_day_hr"), "start_night_hr", ft == null ? 22 : (int) num(ft, "start_night_hr"),
                "country_phone_code", str(o.area, "country_phone_code"), "currency", str(o.area, "currency")));
        return d;
    }

    /** Queues a push for each device of the order's customer and keeps it as a stored message. */
    private void push(Order o, String action, Map<String, String> extra, List<Push> pushes) {
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("action", action.startsWith(PUSH) ? action : PUSH + action);
        data.put("order_id", String.valueOf(o.id));
        data.put("status", o.status());
        if (extra != null) data.putAll(extra);
        JsonObject stored = GSON.toJsonTree(data).getAsJsonObject();
        stored.addProperty("notification_id", ++seq);
        o.acc.notifications.add(stored);
        for (String reg : o.acc.regIds) pushes.add(new Push(reg, data));
    }

    // ---- cards, billing, plans, profiles ----

    private JsonArray cardsJson(Account a) {
        JsonArray out = new JsonArray();
        for (Card c : a.cards) out.add(obj("token", c.token, "last4", c.last4, "brand", c.brand, "default_card", c.def));
        return out;
    }

    /**
     * The card JSON arrives encrypted with the public key of customers/cards/rsa
     * (RSA/ECB/PKCS1Padding): Base64 of the cipher blocks, whole or Base64-encoded block by block.
     */
    private String decryptCard(String text) throws GeneralSecurityException, IOException {
        String s = text.replaceAll("\\s", "");
        byte[] all;
        try {
            all = Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            ByteArrayOutputStream parts = new ByteArrayOutputStream();
            int chunk = 4 * ((128 + 2) / 3);
            for (int i = 0; i < s.length(); i += chunk) parts.write(Base64.getDecoder().decode(s.substring(i, Math.min(s.length(), i + chunk))));
            all = parts.toByteArray();
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < all.length; i += 128) {
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            plain.write(cipher.doFinal(all, i, Math.min(128, all.length - i)));
        }
        return new String(plain.toByteArray(), "UTF-8");
    }

    private Reply addCard(Account a, JsonObject b) {
        JsonObject card;
        try {
            card = JsonParser.parseString(decryptCard(str(b, "card"))).getAsJsonObject();
        } catch (Exception e) {
            return json(422, error("the card data can't be read"));
        }
        String number = str(card, "card_number").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) return json(422, error("the card number is invalid"));
        String brand = number.startsWith("4") ? "visa" : number.startsWith("5") || number.startsWith("2") ? "master" : null;
        if (brand == null) return json(422, error("only Visa and MasterCard are accepted"));
        int month = (int) num(card, "exp_month"), year = (int) num(card, "exp_year");
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return json(422, error("the card has expired"));
        }
        if (!str(card, "cvv").matches("\\d{3,4}")) return json(422, error("the cvv is invalid"));
        Card c = new Card();
        c.token = "card_" + randomCode(16, "0123456789abcdef");
        c.last4 = number.substring(number.length() - 4);
        c.brand = brand;
        c.def = a.cards.isEmpty();
        a.cards.add(c);
        JsonArray out = new JsonArray();
        out.add(obj("token", c.token, "last4", c.last4, "brand", c.brand, "default_card", c.def));
        return json(201, out);
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Wallet top-up, by amount or by package: a card charge, so unpaid unless tests switch billing. */
    private Reply payWallet(Account a, JsonObject b) {
        if (a.card(str(b, "card_token")) == null) return json(422, error("card not found"));
        String cur = str(b, "currency");
        JsonObject group = null;
        for (JsonElement e : seed.array("wallet_packages")) if (str(e.getAsJsonObject(), "currency").equals(cur)) group = e.getAsJsonObject();
        if (group == null) return json(422, error("the currency isn't served"));
        double price, credit;
        if (b.has("package_id")) {
            JsonObject pkg = null;
            for (JsonElement e : group.getAsJsonArray("packages")) if (str(e.getAsJsonObject(), "id").equals(str(b, "package_id"))) pkg = e.getAsJsonObject();
            if (pkg == null) return json(422, error("package not found"));
            price = num(pkg, "price");
            credit = Seed.round(price * (1 + num(pkg, "credit_percent") / 100));
        } else {
            price = num(b, "amount");
            credit = price;
            if (price <= 0) return json(422, error("the amount is invalid"));
        }
        if (billingPaid) credit(a, cur, credit);
        return json(200, obj("order_id", "W" + (++seq), "status", billingPaid ? "paid" : "failed", "price", money(price),
                "currency", cur, "credit", money(credit), "email", a.email));
    }

    private Reply createPlan(Account a, JsonObject p) {
        JsonObject type = null;
        for (JsonElement e : seed.array("plan_types")) if (str(e.getAsJsonObject(), "id").equals(str(p, "order_plan_type_id"))) type = e.getAsJsonObject();
        if (type == null) return json(422, error("order_plan_type_id is invalid"));
        JsonObject start = place(p.get("start_location")), end = place(p.get("end_location"));
        if (start == null) return json(422, error("start_location is required"));
        start.remove("id");
        if (end != null) end.remove("id");
        JsonObject area = seed.areaAt(num(start, "latitude"), num(start, "longitude"));
        JsonArray cats = p.has("requested_cab_types") ? p.getAsJsonArray("requested_cab_types") : new JsonArray();
        if (cats.size() == 0) cats = seed.root.getAsJsonObject("properties").getAsJsonArray("default_cab_types");
        JsonArray names = new JsonArray();
        for (JsonElement c : cats) names.add(displayName(area, c.getAsString()));
        JsonObject plan = obj("id", "P" + (++seq), "order_plan_type", type, "order_mark", str(p, "order_mark").isEmpty() ? a.orderMark : str(p, "order_mark"),
                "one_way", p.has("one_way") && p.get("one_way").getAsBoolean(), "start_location", start,
                "depart_time", (int) num(p, "depart_time"), "return_time", (int) num(p, "return_time"),
                "depart_time_text", clock((int) num(p, "depart_time")), "return_time_text", clock((int) num(p, "return_time")),
                "requested_cab_types", cats, "requested_display_names", names, "holidays", p.has("holidays") ? p.get("holidays") : new JsonArray());
        plan.add("end_location", end == null ? JsonNull.INSTANCE : end);
        a.plan = plan;
        return json(200, plan);
    }

    private static String clock(int secs) {
        return String.format(Locale.US, "%02d:%02d", secs / 3600 % 24, secs / 60 % 60);
    }

    private JsonObject travelProfile(Account a, String name) {
        String[] tp = a.travel.containsKey(name) ? a.travel.get(name) : new String[]{name.equals("personal") ? a.email : "", ""};
        Card c = a.card(tp[1]);
        String token = c == null ? "" : c.token;
        return obj("business", name, "emails", tp[0], "customer_cardtoken", token,
                "customer_card_text", c == null ? "CASH" : c.brand.toUpperCase(Locale.US) + " - " + c.last4);
    }

    // ---- files: generated PNGs and uploads ----

    private Reply file(String path) throws IOException {
        if (!files.containsKey(path)) {
            if (!path.startsWith("assets/") || !path.endsWith(".png")) return json(404, error("file not found"));
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(path, out.toByteArray());
            fileTypes.put(path, "image/png");
        }
        return new Reply(200, fileTypes.get(path), files.get(path));
    }

    /** The multipart part "image" of PUT customers/upload_image, kept and served under uploads/. */
    private Reply uploadImage(Req r, Account a) {
        byte[] data = r.raw;
        String type = "image/jpeg", ext = "jpg";
        String ct = r.contentType == null ? "" : r.contentType;
        int bi = ct.indexOf("boundary=");
        if (bi >= 0) {
            String boundary = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
            String text = new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
            int part = text.indexOf("name=\"image\"");
            int head = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
            int tail = head < 0 ? -1 : text.indexOf("\r\n--" + boundary, head + 4);
            if (tail < 0) return json(422, error("the image part is missing"));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(text.substring(part, head));
            if (m.find()) type = m.group(1).trim();
            data = java.util.Arrays.copyOfRange(r.raw, head + 4, tail);
        }
        if (data.length == 0) return json(422, error("the image is empty"));
        if (type.contains("png")) ext = "png";
        String path = "uploads/" + (++seq) + "." + ext;
        files.put(path, data);
        fileTypes.put(path, type);
        a.image = baseUrl() + path;
        return json(200, obj("image", obj("medium", a.image)));
    }

    // ---- Google Places web service stand-in ----

    private JsonObject placeById(String id) {
        for (JsonElement e : seed.array("places")) if (str(e.getAsJsonObject(), "place_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject placeResult(JsonObject p, boolean withName) {
        JsonObject o = obj("place_id", str(p, "place_id"), "formatted_address", str(p, "address"),
                "geometry", obj("location", obj("lat", num(p, "lat"), "lng", num(p, "lng"))));
        if (withName) o.addProperty("name", str(p, "name"));
        return o;
    }

    private Reply autocomplete(Req r) {
        String input = r.q("input").trim().toLowerCase(Locale.US);
        String[] loc = r.q("location").split(",");
        final double[] bias = loc.length == 2 ? new double[]{dbl(loc[0]), dbl(loc[1])} : null;
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonElement e : seed.array("places")) {
            JsonObject p = e.getAsJsonObject();
            // A hit is any seed place whose name or address contains the input text. A missing
            // input gives ZERO_RESULTS here, where Places Autocomplete answers INVALID_REQUEST.
            if (!input.isEmpty() && (str(p, "name") + " " + str(p, "address")).toLowerCase(Locale.US).contains(input)) hits.add(p);
        }
        if (bias != null) {
            // With a location the hits are sorted nearest first, while the Places service treats
            // location only as a bias among its own matches.
            Collections.sort(hits, new java.util.Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    return Double.compare(Seed.dist(num(x, "lat"), num(x, "lng"), bias[0], bias[1]), Seed.dist(num(y, "lat"), num(y, "lng"), bias[0], bias[1]));
                }
            });
        }
        JsonArray predictions = new JsonArray();
        // Every hit is returned, with only description and place_id, while Places Autocomplete
        // gives at most five predictions with further fields such as terms and types.
        for (JsonObject p : hits) predictions.add(obj("description", str(p, "name") + ", " + str(p, "address"), "place_id", str(p, "place_id")));
        JsonObject reply = obj("status", hits.isEmpty() ? "ZERO_RESULTS" : "OK");
        reply.add("predictions", predictions);
        return json(200, reply);
    }

    /** Reverse geocoding: the nearest seed place within 20 km, with its served city and country. */
    private Reply geocode(Req r) {
        String[] ll = r.q("latlng").split(",");
        if (ll.length != 2) return json(200, obj("status", "INVALID_REQUEST", "results", new JsonArray()));
        double lat = dbl(ll[0]), lng = dbl(ll[1]);
        JsonObject best = null;
        for (JsonElement e : seed.array("places")) {
            JsonObject p = e.getAsJsonObject();
            if (best == null || Seed.dist(lat, lng, num(p, "lat"), num(p, "lng")) < Seed.dist(lat, lng, num(best, "lat"), num(best, "lng"))) best = p;
        }
        JsonArray results = new JsonArray();
        // At most one seed place within 20 km can come back, while the Geocoding API resolves any
        // point and usually returns several results of different types.
        if (best != null && Seed.dist(lat, lng, num(best, "lat"), num(best, "lng")) <= 20000) {
            // city and country: the served area's, else the address's last two parts; a country by
            // its name as Google gives it (the first of its other names, if any)
            String[] parts = str(best, "address").split(", ");
            String city = parts.length > 1 ? parts[parts.length - 2] : "", country = parts[parts.length - 1];
            JsonObject area = seed.areaAt(num(best, "lat"), num(best, "lng"));
            if (area != null) city = str(area, "city");
            JsonObject served = seed.areaOfCountry(country);
            if (served != null && served.getAsJsonArray("names").size() > 0) country = served.getAsJsonArray("names").get(0).getAsString();
            JsonObject result = placeResult(best, false);
            // Each component has only long_name and one type, while in Geocoding API replies
            // components also carry short_name and results carry their own types.
            result.add("address_components", GSON.toJsonTree(new JsonObject[]{obj("long_name", city, "types", new String[]{"locality"}),
                    obj("long_name", country, "types", new String[]{"country"})}));
            results.add(result);
        }
        JsonObject reply = obj("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        reply.add("results", results);
        return json(200, reply);
    }
}
