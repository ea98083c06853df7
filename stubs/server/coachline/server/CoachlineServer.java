package coachline.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;

/**
 * Stands in for the app's production backend (https://api.coachline.example/, https://history.coachline.example/,
 * https://tracking.example/): one in-memory server on 127.0.0.1, seeded from stubs/server/seed.json, that does the
 * real work (logins, OTPs, seat holds, fares, wallet, refunds, complaints, cargo). Payment gateways and top-ups are a
 * billing stand-in: they answer unpaid until a test calls {@link #markPaid(String)}. Paths served (repeated slashes
 * are folded, so "//api/..." works too):
 * <pre>
 * U: POST api/daewooauth/v1/auth, api/daewooauth/v2/getOtp, getOtpnew, verifyOtp, register, forgotPassword,
 *    changePassword, addDependant, updateDependant, deleteDependant; GET api/daewooauth/v2/checkdependants,
 *    api/daewooauth/v2/updateUser (WebServices.UPDATE_USER)
 * P: GET api/terminal/getBanners, api/terminal/getDepartures, api/terminal/getArrivals,
 *    api/schedule/getBookingDates, api/schedule/getAdvanceTicketingDates, api/schedule/offeredBussesWithDBDV2,
 *    api/history/get, api/cargo/getTracking, api/settings/getAppSettings, api/platform/checkVersion/{platform}/{pass}/,
 *    api/booking/getSeats, api/booking/stdCancelBooking01, api/booking/getPreBookingInfo, api/booking/getMessages,
 *    api/booking/getUserBookings, api/refunds/trackBookRequest, api/refunds/trackPendRefund, api/refunds/getTravels,
 *    api/topup/topupJazz, api/topup/topupEpayMA, api/payment/getGateways, api/complaint/getCategories,
 *    payment/card (card payment page), banners/* (images)
 *    POST api/booking/holdSeats, api/ticket/v6/calculateFareV7, api/ticket/v6/calculateJazzdisc,
 *    api/ticket/v6/buyTicketJazzV7, api/ticket/v6/buyTicketEPayMAV8, api/ticket/v6/buyTicketAlfaCCV7,
 *    api/ticket/v6/buyTicketWalletV6, api/ticket/v5/buyTicketTelenorCCV5, api/users/getPoints,
 *    api/refunds/createRequest, api/complaint/add
 * Old form API (WebServices, form field "method"): POST api/service/login (LoginUser), api/service (GetUserTransaction, TopupJazz)
 * </pre>
 */
public final class CoachlineServer {
    static final DateTimeFormatter SDATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DDATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm"), HHMM = DateTimeFormatter.ofPattern("HHmm");
    static final DateTimeFormatter HM12 = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.US);
    static final Gson GSON = new Gson();
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    public static final class Terminal { public String code, name, alias; public boolean refreshment; }
    public static final class Route { public int id, fare, minutes; public String from, to, via; public boolean addOn; }
    public static final class Schedule { public String code, busTypeName; public Route route; public LocalTime time; public int busType, seats, dbdDiscount; }
    public static final class Dependant { public String code, name, gender, age, cnic, phone; }
    public static final class Txn { public String transactionId, transactionDate, transactionType, description; public int amount, balance; }
    public static final class Message { public String mText, formattedTime; }
    public static final class History { public String DepartureId, ArrivalId, TravelDate, Departure, Arrival; }
    public static final class User {
        public String mobile, password, id, type, name, cnic, email, networkCode, education, profession, residence, interest, sessionStatus;
        public int points;
        public final transient List<Dependant> dependants = new ArrayList<>();
        public final transient List<Txn> transactions = new ArrayList<>();
        public final transient List<Message> messages = new ArrayList<>();
        public final transient List<History> searches = new ArrayList<>();
    }
    public static final class Seat { public String seatNo, gender, dependantCode = ""; public int addOnQty; }
    public static final class Booking {
        public String bookNo, bookCode, terminalCode, userId, mobile, name, status, ticketNo = "", payMode = "";
        public Schedule schedule; public LocalDate date; public int farePerSeat, amountPaid, due;
        public final List<Seat> seats = new ArrayList<>();
        public String seatList() { StringJoiner j = new StringJoiner(","); seats.forEach(s -> j.add(s.seatNo)); return j.toString(); }
        public int fare() { return farePerSeat * seats.size(); }
    }
    public static final class Refund { public String reqId, bookNo, mobile, mode, status, notes; public LocalDateTime created; public int amount; }
    public static final class Complaint { public String id, userId, category, terminal, text, status; }
    static final class Temp { String id, mobile, network; boolean verified; }
    static final class Req {
        String method, path; String[] seg; Map<String, String> p = new HashMap<>(); JsonObject b = new JsonObject(); HttpExchange x;
        String s(String k) {
            JsonElement e = b.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return p.getOrDefault(k, "");
        }
    }

    private final Path seedPath;
    private final int requestedPort;
    private HttpServer http;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Function<Req, Object>> routes = new LinkedHashMap<>();
    final Map<String, Terminal> terminals = new LinkedHashMap<>();
    final Map<Integer, Route> routesById = new LinkedHashMap<>();
    final Map<String, Schedule> schedules = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final List<Refund> refunds = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final Map<String, JsonObject> consignments = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, Temp> temps = new HashMap<>();
    final Set<String> paid = new HashSet<>();
    JsonObject seed, platform;
    JsonArray banners, settings, gateways, categories, addOns;
    int advanceDays, discountPct, cashbackPct, jazzPct, nextPd, nextBookNo, seq = 1000;

    public CoachlineServer(int port) { this(port, Path.of("stubs/server/seed.json")); }

    public CoachlineServer(int port, Path seedFile) {
        this.requestedPort = port;
        this.seedPath = seedFile;
        load();
        register();
    }

    public static void main(String[] args) throws Exception {
        CoachlineServer s = new CoachlineServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        s.start();
        System.out.println("[coachline] serving on " + s.baseUrl());
        Thread.currentThread().join();
    }

    public synchronized void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) { throw new IllegalStateException(e); }
        http.createContext("/", this::serve);
        http.start();
    }

    // Not synchronized: http.stop waits for a request in flight, whose handler takes this lock.
    public void stop() { if (http != null) http.stop(0); http = null; }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    // ---- test hooks and state views ----
    public synchronized String lastOtp(String mobile) { return otps.get(mobile); }
    /** The next payment or top-up naming this key (mobile, account number, PD number or book code) succeeds. */
    public synchronized void markPaid(String mobileOrBookCode) { paid.add(mobileOrBookCode); }
    public synchronized User user(String mobile) { return users.get(mobile); }
    public synchronized User userById(String id) { return byId(id); }
    public synchronized Booking booking(String bookCodeOrNo) {
        Booking b = bookings.get(bookCodeOrNo);
        return b != null ? b : bookings.values().stream().filter(x -> x.bookNo.equals(bookCodeOrNo)).findFirst().orElse(null);
    }
    public synchronized List<Booking> bookings() { return new ArrayList<>(bookings.values()); }
    public synchronized List<Refund> refunds() { return new ArrayList<>(refunds); }
    public synchronized List<Complaint> complaints() { return new ArrayList<>(complaints); }
    public synchronized JsonObject platform() { return platform; }
    public synchronized void expireSession(String mobile) { users.get(mobile).sessionStatus = "0"; }
    public static String displayDate(LocalDate d) { return d.format(DDATE); }

    // ---- seed ----
    private void load() {
        try (Reader r = Files.newBufferedReader(seedPath)) { seed = JsonParser.parseReader(r).getAsJsonObject(); }
        catch (IOException e) { throw new IllegalStateException("cannot read seed " + seedPath.toAbsolutePath(), e); }
        LocalDate today = LocalDate.now();
        advanceDays = seed.get("advanceDays").getAsInt();
        discountPct = seed.get("discountPercent").getAsInt();
        cashbackPct = seed.get("cashbackPercent").getAsInt();
        jazzPct = seed.get("jazzDiscountPercent").getAsInt();
        nextPd = seed.get("nextPdNumber").getAsInt();
        nextBookNo = seed.get("nextBookNo").getAsInt();
        platform = seed.getAsJsonObject("platform");
        banners = seed.getAsJsonArray("banners");
        settings = seed.getAsJsonArray("settings");
        gateways = seed.getAsJsonArray("gateways");
        categories = seed.getAsJsonArray("complaintCategories");
        addOns = seed.getAsJsonArray("addOns");
        for (JsonElement e : seed.getAsJsonArray("terminals")) terminals.put(e.getAsJsonObject().get("code").getAsString(), GSON.fromJson(e, Terminal.class));
        for (JsonElement e : seed.getAsJsonArray("routes")) { Route r = GSON.fromJson(e, Route.class); routesById.put(r.id, r); }
        Map<Integer, JsonObject> types = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("busTypes")) types.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("schedules")) {
            JsonObject o = e.getAsJsonObject();
            Schedule s = new Schedule();
            s.code = o.get("code").getAsString();
            s.route = routesById.get(o.get("route").getAsInt());
            s.time = LocalTime.parse(o.get("time").getAsString());
            s.busType = o.get("busType").getAsInt();
            s.busTypeName = types.get(s.busType).get("name").getAsString();
            s.seats = types.get(s.busType).get("seats").getAsInt();
            s.dbdDiscount = o.get("dbdDiscount").getAsInt();
            schedules.put(s.code, s);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = GSON.fromJson(o, User.class);
            for (JsonElement d : o.getAsJsonArray("dependants")) u.dependants.add(GSON.fromJson(d, Dependant.class));
            int bal = 0;
            for (JsonElement t : o.getAsJsonArray("transactions")) {
                JsonObject to = t.getAsJsonObject();
                int amt = to.get("amount").getAsInt();
                bal += "Credit".equals(to.get("type").getAsString()) ? amt : -amt;
                Txn x = txn(today.plusDays(to.get("day").getAsInt()).atTime(10, 0), to.get("type").getAsString(), amt, to.get("description").getAsString(), bal);
                u.transactions.add(0, x);
            }
            users.put(u.mobile, u);
        }
        for (JsonElement e : seed.getAsJsonArray("bookings")) {
            JsonObject o = e.getAsJsonObject();
            Booking b = newBooking(schedules.get(o.get("scheduleCode").getAsString()), today.plusDays(o.get("day").getAsInt()),
                    o.get("userId").getAsString(), o.get("mobile").getAsString(), o.get("bookNo").getAsString());
            b.status = o.get("status").getAsString();
            if (o.has("ticketNo")) { b.ticketNo = o.get("ticketNo").getAsString(); b.payMode = o.get("payMode").getAsString(); }
            for (JsonElement se : o.getAsJsonArray("seats")) b.seats.add(GSON.fromJson(se, Seat.class));
            if (!"HELD".equals(b.status)) b.amountPaid = b.fare() + addOnTotal(b);
        }
        for (JsonElement e : seed.getAsJsonArray("refunds")) {
            JsonObject o = e.getAsJsonObject();
            Booking b = booking(o.get("bookNo").getAsString());
            Refund r = newRefund(b, o.get("mode").getAsString(), today.plusDays(o.get("day").getAsInt()).atTime(11, 0));
            r.status = o.get("status").getAsString();
            r.notes = o.get("notes").getAsString();
        }
        for (JsonElement e : seed.getAsJsonArray("consignments")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("BookingDateTime", today.plusDays(o.get("day").getAsInt()).format(SDATE) + " " + o.get("time").getAsString());
            for (JsonElement a : o.getAsJsonArray("activities")) {
                JsonObject ao = a.getAsJsonObject();
                ao.addProperty("ActivityDateTime", today.plusDays(ao.remove("day").getAsInt()).format(SDATE) + " " + ao.remove("time").getAsString());
            }
            consignments.put(o.get("number").getAsString(), o);
        }
    }

    // ---- HTTP plumbing ----
    private void serve(HttpExchange x) throws IOException {
        int code = 200; String type = "application/json; charset=utf-8"; byte[] out;
        try {
            Req r = new Req();
            r.x = x;
            r.method = x.getRequestMethod();
            String raw = x.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", ""); // "//api/.." parses as authority
            int q = raw.indexOf('?');
            String rawPath = q < 0 ? raw : raw.substring(0, q);
            r.path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/+", "/").replaceAll("^/|/$", "");
            r.seg = r.path.split("/");
            parseForm(q < 0 ? null : raw.substring(q + 1), r.p);
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) r.b = JsonParser.parseString(body).getAsJsonObject();
            else parseForm(body, r.p);
            Function<Req, Object> h = routes.get(r.path);
            if (h == null && r.path.startsWith("api/platform/checkVersion/")) h = this::checkVersion;
            if (h == null && r.path.startsWith("banners/")) h = z -> PNG;
            System.out.println("[coachline] " + r.method + " " + x.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            Object res;
            if (h == null) { code = 404; res = fail("Unknown path " + r.path); }
            else synchronized (this) { res = h.apply(r); }
            if (res instanceof byte[]) { out = (byte[]) res; type = "image/png"; }
            else if (res instanceof String) { out = ((String) res).getBytes(StandardCharsets.UTF_8); type = "text/html; charset=utf-8"; }
            else out = res.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = fail("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream os = x.getResponseBody()) { os.write(out); }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1]; String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof String) o.addProperty(k, (String) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.add(k, GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject ok(Object... kv) { JsonObject o = obj(kv); o.addProperty("Success", true); return o; }
    static JsonObject fail(String msg) { return obj("Success", false, "Response", msg, "Info", msg); }
    static JsonArray arr(Collection<?> c) { return GSON.toJsonTree(c).getAsJsonArray(); }

    private void on(String path, Function<Req, Object> h) { routes.put(path, h); }

    // ---- helpers over state ----
    User byId(String id) { return users.values().stream().filter(u -> u.id.equals(id)).findFirst().orElse(null); }
    Route route(String from, String to) { return routesById.values().stream().filter(r -> r.from.equals(from) && r.to.equals(to)).findFirst().orElse(null); }
    Terminal t(String code) { return terminals.get(code); }
    String next() { return String.valueOf(++seq); }
    int addOnPrice() { return addOns.get(0).getAsJsonObject().get("price").getAsInt(); }
    int addOnTotal(Booking b) { return b.seats.stream().mapToInt(s -> s.addOnQty).sum() * addOnPrice(); }
    static int toInt(String s, int dflt) { try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return dflt; } }

    static LocalDate parseDate(String s) {
        for (String f : new String[]{"yyyy-MM-dd", "dd-MMM-yyyy", "dd-MM-yyyy", "dd/MM/yyyy", "yyyyMMdd", "dd MMM yyyy"})
            try { return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(f, Locale.US)); } catch (Exception ignored) { }
        return null;
    }

    boolean departed(Schedule s, LocalDate d) { return d.atTime(s.time).isBefore(LocalDateTime.now()); }
    boolean open(LocalDate d) { LocalDate t = LocalDate.now(); return d != null && !d.isBefore(t) && d.isBefore(t.plusDays(advanceDays)); }

    List<Booking> live(Schedule s, LocalDate d) {
        List<Booking> l = new ArrayList<>();
        for (Booking b : bookings.values())
            if (b.schedule == s && b.date.equals(d) && ("HELD".equals(b.status) || "ISSUED".equals(b.status))) l.add(b);
        return l;
    }

    Map<String, Seat> taken(Schedule s, LocalDate d) {
        Map<String, Seat> m = new HashMap<>();
        live(s, d).forEach(b -> b.seats.forEach(x -> m.put(x.seatNo, x)));
        return m;
    }

    Booking newBooking(Schedule s, LocalDate d, String userId, String mobile, String bookNo) {
        Booking b = new Booking();
        b.bookNo = bookNo; b.bookCode = "BC" + bookNo; b.schedule = s; b.date = d; b.userId = userId; b.mobile = mobile;
        b.terminalCode = s.route.from; b.farePerSeat = s.route.fare; b.status = "HELD";
        User u = byId(userId);
        b.name = u != null ? u.name : "Guest";
        bookings.put(b.bookCode, b);
        return b;
    }

    Refund newRefund(Booking b, String mode, LocalDateTime at) {
        Refund r = new Refund();
        r.reqId = "RQ" + next(); r.bookNo = b.bookNo; r.mobile = b.mobile; r.mode = mode; r.created = at; r.amount = b.amountPaid;
        r.status = "Pending"; r.notes = "";
        refunds.add(r);
        return r;
    }

    Refund refundOf(String bookNo) { return refunds.stream().filter(r -> r.bookNo.equals(bookNo)).reduce((a, c) -> c).orElse(null); }

    int txSeq = 5000;

    Txn txn(LocalDateTime at, String type, int amount, String desc, int balance) {
        Txn t = new Txn(); t.transactionId = "TX" + (++txSeq); t.transactionDate = at.format(SHOWN); t.transactionType = type; t.amount = amount; t.description = desc; t.balance = balance; return t;
    }

    void credit(User u, int amount, String desc) { u.points += amount; u.transactions.add(0, txn(LocalDateTime.now(), "Credit", amount, desc, u.points)); }
    void debit(User u, int amount, String desc) { u.points -= amount; u.transactions.add(0, txn(LocalDateTime.now(), "Debit", amount, desc, u.points)); }

    void message(String userId, String text) {
        User u = byId(userId);
        if (u == null) return;
        Message m = new Message(); m.mText = text; m.formattedTime = LocalDateTime.now().format(SHOWN);
        u.messages.add(0, m);
    }

    boolean consumePaid(String... keys) {
        for (String k : keys) if (k != null && paid.remove(k)) return true;
        return false;
    }

    String routeName(Route r) { return t(r.from).name + " - " + t(r.to).name; }
    static String eta(int minutes) { return (minutes / 60) + " hrs " + (minutes % 60) + " mins"; }

    // ---- endpoint table ----
    private void register() {
        String A = "api/daewooauth/";
        on(A + "v1/auth", this::login);
        on(A + "v2/getOtp", r -> otp(r, true));
        on(A + "v2/getOtpnew", r -> otp(r, false));
        on(A + "v2/verifyOtp", this::verifyOtp);
        on(A + "v2/register", this::registerUser);
        on(A + "v2/forgotPassword", this::forgotPassword);
        on(A + "v2/changePassword", this::changePassword);
        on(A + "v2/updateUser", this::updateUser);
        on(A + "v2/checkdependants", this::dependants);
        on(A + "v2/addDependant", r -> saveDependant(r, false));
        on(A + "v2/updateDependant", r -> saveDependant(r, true));
        on(A + "v2/deleteDependant", this::deleteDependant);
        on("api/terminal/getBanners", this::banners);
        on("api/settings/getAppSettings", r -> ok("Settings", settings));
        on("api/terminal/getDepartures", this::departures);
        on("api/terminal/getArrivals", this::arrivals);
        on("api/schedule/getBookingDates", r -> dates(null));
        on("api/schedule/getAdvanceTicketingDates", r -> dates(route(r.s("departureId"), r.s("arrivalId"))));
        on("api/schedule/offeredBussesWithDBDV2", this::offered);
        on("api/history/get", this::history);
        on("api/cargo/getTracking", this::tracking);
        on("api/booking/getSeats", this::seats);
        on("api/booking/holdSeats", this::hold);
        on("api/ticket/v6/calculateFareV7", r -> fare(r, false));
        on("api/ticket/v6/calculateJazzdisc", r -> fare(r, true));
        on("api/users/getPoints", this::points);
        on("api/ticket/v6/buyTicketWalletV6", this::buyWallet);
        on("api/ticket/v6/buyTicketJazzV7", r -> buyGateway(r, "JazzCash"));
        on("api/ticket/v6/buyTicketEPayMAV8", r -> buyGateway(r, "EasyPaisa"));
        on("api/ticket/v6/buyTicketAlfaCCV7", this::buyCard);
        on("api/ticket/v5/buyTicketTelenorCCV5", this::buyCard);
        on("payment/card", this::cardPage);
        on("api/booking/stdCancelBooking01", this::cancel);
        on("api/booking/getPreBookingInfo", this::preBooking);
        on("api/booking/getMessages", this::messages);
        on("api/booking/getUserBookings", this::userBookings);
        on("api/topup/topupJazz", r -> topUp(r, "JazzCash"));
        on("api/topup/topupEpayMA", r -> topUp(r, "EasyPaisa"));
        on("api/refunds/trackBookRequest", this::trackBookRequest);
        on("api/refunds/trackPendRefund", this::pendingRefunds);
        on("api/refunds/getTravels", this::travels);
        on("api/refunds/createRequest", this::createRefund);
        on("api/payment/getGateways", this::gatewayList);
        on("api/complaint/getCategories", r -> ok("Response", categories));
        on("api/complaint/add", this::addComplaint);
        on("api/service/login", this::oldApi);
        on("api/service", this::oldApi);
    }

    // ---- accounts ----
    private Object login(Req r) {
        User u = users.get(r.s("MOBILE").trim());
        if (u == null || !u.password.equals(r.s("PASSWORD"))) return fail("Invalid mobile number or password.");
        u.sessionStatus = "1";
        return ok("User", obj("NAME", u.name, "CNIC", u.cnic, "MOBILE", u.mobile, "POINTS", String.valueOf(u.points), "ID", u.id,
                "TYPE", u.type, "NETWORK_CODE", u.networkCode, "EMAIL", u.email, "EDUCATION", u.education,
                "PROFESSION", u.profession, "RESIDENCE", u.residence, "INTEREST", u.interest));
    }

    private Object otp(Req r, boolean withNetwork) {
        String mobile = r.s("mobile").trim();
        if (!mobile.matches("0\\d{10}")) return fail("Please enter a valid 11 digit mobile number.");
        if (users.containsKey(mobile)) return fail("This mobile number is already registered. Please log in.");
        Temp t = temps.values().stream().filter(x -> x.mobile.equals(mobile)).findFirst().orElse(null);
        if (t == null) { t = new Temp(); t.id = next(); t.mobile = mobile; temps.put(t.id, t); }
        if (withNetwork) t.network = r.s("NETWORK_CODE");
        t.verified = false;
        String code = String.format("%05d", rnd.nextInt(100000));
        otps.put(mobile, code);
        // The code is only printed to this server's console and kept for lastOtp; this server
        // sends no SMS, though its reply says a code was sent.
        System.out.println("[coachline] OTP for " + mobile + ": " + code);
        return ok("Response", "A verification code has been sent to " + mobile + ".", "TempUser", t.id);
    }

    private Object verifyOtp(Req r) {
        Temp t = temps.get(r.s("ID"));
        if (t == null || !t.mobile.equals(r.s("mobile").trim())) return fail("Your verification request has expired. Please request a new code.");
        if (!r.s("PIN_A").trim().equals(otps.get(t.mobile))) return fail("The code you entered is incorrect.");
        t.verified = true;
        return ok("Response", "Your mobile number has been verified.");
    }

    private Object registerUser(Req r) {
        Temp t = temps.get(r.s("DValue"));
        String mobile = r.s("mobile").trim();
        if (t == null || !t.mobile.equals(mobile) || !t.verified || !r.s("pin").trim().equals(otps.get(mobile)))
            return fail("Your mobile number is not verified. Please start again.");
        if (users.containsKey(mobile)) return fail("This mobile number is already registered.");
        if (r.s("name").isBlank() || r.s("password").length() < 4) return fail("Please enter your name and a password of at least 4 characters.");
        User u = new User();
        u.mobile = mobile; u.password = r.s("password"); u.id = String.valueOf(nextPd++); u.type = "1"; u.name = r.s("name").trim();
        u.email = r.s("email").trim(); u.cnic = ""; u.networkCode = r.s("networkcode").isEmpty() ? (t.network == null ? "" : t.network) : r.s("networkcode");
        u.education = u.profession = u.residence = u.interest = ""; u.sessionStatus = "0";
        users.put(mobile, u);
        temps.remove(t.id);
        otps.remove(mobile);
        return ok("Response", "Your account has been created. Your PD number is " + u.id + ". Please log in.");
    }

    private Object forgotPassword(Req r) {
        User u = users.get(r.s("mobile").trim());
        if (u == null) return fail("No account is registered with this mobile number.");
        System.out.println("[coachline] SMS to " + u.mobile + ": your password is " + u.password);
        return ok("Response", "Your password has been sent to " + u.mobile + " by SMS.");
    }

    private Object changePassword(Req r) {
        User u = byId(r.s("userId"));
        if (u == null) return fail("User not found.");
        if (!u.password.equals(r.s("oldPassword"))) return fail("Your old password is incorrect.");
        if (r.s("newPassword").length() < 4) return fail("The new password must have at least 4 characters.");
        u.password = r.s("newPassword");
        return ok("Response", "Your password has been changed.");
    }

    private Object updateUser(Req r) {
        User u = byId(r.s("userId"));
        if (u == null) return fail("User not found.");
        if (!r.s("name").isBlank()) u.name = r.s("name").trim();
        String mobile = r.s("mobile").trim();
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
            if (users.containsKey(mobile)) return fail("This mobile number is already registered.");
            users.remove(u.mobile); u.mobile = mobile; users.put(mobile, u);
        }
        String email = r.s("email").trim();
        if (!email.isEmpty() && !"nil".equals(email)) u.email = email;
        return ok("Response", "Your profile has been updated.");
    }

    private Object dependants(Req r) {
        User u = byId(r.s("userId"));
        return u == null ? fail("User not found.") : ok("userDependants", arr(u.dependants));
    }

    private Object saveDependant(Req r, boolean update) {
        User u = byId(r.s("userId"));
        if (u == null) return fail("User not found.");
        if (r.s("name").isBlank() || !r.s("gender").matches("[MF]")) return fail("Please enter the name and gender of the dependant.");
        Dependant d;
        if (update) {
            d = u.dependants.stream().filter(x -> x.code.equals(r.s("code"))).findFirst().orElse(null);
            if (d == null) return fail("Dependant not found.");
        } else { d = new Dependant(); d.code = "D" + next(); u.dependants.add(d); }
        d.name = r.s("name").trim(); d.gender = r.s("gender"); d.age = r.s("age"); d.cnic = r.s("cnic"); d.phone = r.s("phone");
        return ok("Response", update ? "Dependant updated." : "Dependant added.");
    }

    private Object deleteDependant(Req r) {
        User u = byId(r.s("userId"));
        if (u == null || !u.dependants.removeIf(d -> d.code.equals(r.s("code")))) return fail("Dependant not found.");
        return ok("Response", "Dependant removed.");
    }

    private Object checkVersion(Req r) {
        String pass = r.seg.length > 4 ? r.seg[4] : "-1";
        User u = byId(pass);
        return ok("SessionStatus", u != null && "1".equals(u.sessionStatus) ? "1" : "0", "array", arrOf(platform));
    }

    static JsonArray arrOf(JsonElement... e) { JsonArray a = new JsonArray(); for (JsonElement x : e) a.add(x); return a; }

    private Object banners(Req r) {
        JsonArray out = new JsonArray();
        String base = "http://" + r.x.getRequestHeaders().getFirst("Host") + "/";
        for (JsonElement e : banners) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String url = o.get("URL").getAsString();
            if (!url.isEmpty() && !url.startsWith("http")) o.addProperty("URL", base + url);
            out.add(o);
        }
        return ok("Data", out);
    }

    // ---- search ----
    private Object departures(Req r) {
        JsonArray a = new JsonArray();
        terminals.values().stream().filter(t -> routesById.values().stream().anyMatch(x -> x.from.equals(t.code)))
                .forEach(t -> a.add(obj("TERMINAL_CODE", t.code, "TERMINAL_NAME", t.name, "REFRESHMENT_STATUS", t.refreshment)));
        return ok("Response", a);
    }

    private Object arrivals(Req r) {
        JsonArray a = new JsonArray();
        routesById.values().stream().filter(x -> x.from.equals(r.s("Departure")))
                .forEach(x -> a.add(obj("TERMINAL_CODE", x.to, "TERMINAL_NAME", t(x.to).name)));
        return a.size() == 0 ? fail("No arrivals are offered from this terminal.") : ok("Response", a);
    }

    private Object dates(Route route) {
        JsonArray a = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < advanceDays; i++) {
            LocalDate d = today.plusDays(i);
            if (route == null || schedules.values().stream().anyMatch(s -> s.route == route && !departed(s, d)))
                a.add(obj("date", displayDate(d), "sdate", d.format(SDATE)));
        }
        return a.size() == 0 ? fail("No travel dates are open for this route.") : ok("Response", a);
    }

    private Object offered(Req r) {
        String dep = r.s("Departure"), arr = r.s("Arrival");
        Route route = route(dep, arr);
        LocalDate d = parseDate(r.s("Date"));
        if (route == null) return fail("No buses are offered between these terminals.");
        if (!open(d)) return fail("Booking is not open for this date.");
        User u = byId(r.s("UserId"));
        if (u != null) {
            History h = new History();
            h.DepartureId = dep; h.ArrivalId = arr; h.TravelDate = displayDate(d); h.Departure = t(dep).name; h.Arrival = t(arr).name;
            u.searches.removeIf(x -> x.DepartureId.equals(dep) && x.ArrivalId.equals(arr) && x.TravelDate.equals(h.TravelDate));
            u.searches.add(0, h);
            while (u.searches.size() > 5) u.searches.remove(5);
        }
        JsonArray a = new JsonArray();
        for (Schedule s : schedules.values()) {
            if (s.route != route || departed(s, d)) continue;
            LocalTime arrT = s.time.plusMinutes(route.minutes);
            List<Booking> l = live(s, d);
            int held = l.stream().filter(b -> "HELD".equals(b.status)).mapToInt(b -> b.seats.size()).sum();
            int issued = l.stream().filter(b -> "ISSUED".equals(b.status)).mapToInt(b -> b.seats.size()).sum();
            a.add(obj("BUSTYPE", s.busTypeName, "DEPARTURE_NAME_ALIAS", t(dep).alias, "ARRIVAL_NAME_ALIAS", t(arr).alias,
                    "ROUTESTEPINFO", t(dep).alias + " > " + t(arr).alias, "ETA", eta(route.minutes), "BUS_VIA", route.via,
                    "RESERVATIONDATE", d.format(SDATE), "SCHEDULE_CODE", s.code, "DEPARTURE_SEQ", 1, "ARRIVAL_SEQ", 2,
                    "SCHEDULE_ROUTE", route.id, "SCHEDULE_ROUTE_NAME", routeName(route),
                    "SCHEDULE_DEPARTURE_TIME", s.time.format(HM), "SCHEDULE_ARRIVAL_TIME", arrT.format(HM),
                    "SCHEDULE_DEPARTURE_TIME_F", s.time.format(HM12), "SCHEDULE_ARRIVAL_TIME_F", arrT.format(HM12),
                    "TDAY", s.time.plusMinutes(route.minutes).isBefore(s.time) ? 1 : 0,
                    "SCHEDULE_TIMECODE", s.time.getHour() * 100 + s.time.getMinute(), "SCHEDULE_BUSTYPE", s.busType,
                    "SCHEDULE_EXTRA", "N", "DEPARTURE", dep, "ARRIVAL", arr, "FARE_FARE", route.fare, "FARE_Y", route.fare,
                    "BUSTYPE_NAME", s.busTypeName, "BUSTYPE_SEATS", s.seats, "STAFF_SEAT", null, "RTIME", route.minutes,
                    "AVAILABLE", s.seats - held - issued, "RESERVED", held, "DELIVERED", issued, "CURRENT_OPEN", "Y",
                    "TRIP_STATUS", "OPEN", "DEPARTURE_NAME", t(dep).name, "ARRIVAL_NAME", t(arr).name, "STAFF_GENDER", "",
                    "DBD_ISDISCOUNT", s.dbdDiscount > 0, "DBD_SEATSLEFT", s.dbdDiscount > 0 ? s.seats - held - issued : 0,
                    "DBD_DISCOUNTAMOUNT", s.dbdDiscount, "IS_DYN_DISCOUNT", s.dbdDiscount > 0,
                    "DYN_DISCOUNT_AMOUNT", route.fare - s.dbdDiscount));
        }
        return ok("Response", a, "SourceTerminal", obj("Terminal_Alias", t(dep).alias, "Terminal_Name", t(dep).name),
                "DestinationTerminal", obj("Terminal_Alias", t(arr).alias, "Terminal_Name", t(arr).name));
    }

    private Object history(Req r) {
        User u = byId(r.s("userId"));
        if (u == null || u.searches.isEmpty()) return obj("Success", false, "SearchHistory", new JsonArray());
        return ok("SearchHistory", arr(u.searches));
    }

    private Object tracking(Req r) {
        String n = r.s("ConsignmentNumber").trim(), type = r.s("ConType");
        JsonObject c = null;
        for (JsonObject o : consignments.values()) {
            boolean hit = switch (type) {
                case "2" -> o.getAsJsonArray("items").asList().stream().anyMatch(i -> i.getAsJsonObject().get("BarcodeNo").getAsString().equalsIgnoreCase(n));
                case "3" -> o.get("manualNo").getAsString().equalsIgnoreCase(n);
                default -> o.get("number").getAsString().equalsIgnoreCase(n);
            };
            if (hit) c = o;
        }
        if (c == null) return fail("No consignment found for " + n + ".");
        JsonObject info = obj("ConsignmentNumber", c.get("number").getAsString(), "BookingDateTime", c.get("BookingDateTime").getAsString(),
                "SenderName", c.get("sender").getAsString(), "ReceiverName", c.get("receiver").getAsString(),
                "SourceTerminal", t(c.get("from").getAsString()).name, "DestinationTerminal", t(c.get("to").getAsString()).name,
                "CustomerGroup", c.get("group").getAsString());
        return ok("TrackingHistory", obj("MaterInformation", info, "TrackingTableList", c.getAsJsonArray("items"),
                "ActivityTableList", c.getAsJsonArray("activities")));
    }

    // ---- seats and bookings ----
    private Object seats(Req r) {
        Schedule s = schedules.get(r.s("scheduleCode"));
        LocalDate d = parseDate(r.s("date"));
        if (s == null || d == null) return fail("Schedule not found.");
        Map<String, Seat> taken = taken(s, d);
        JsonArray a = new JsonArray();
        for (int i = 1; i <= s.seats; i++) {
            Seat x = taken.get(String.valueOf(i));
            a.add(obj("seatNo", String.valueOf(i), "status", x == null ? "A" : "B", "gender", x == null ? "" : x.gender));
        }
        return ok("TotalSeats", s.seats, "Response", a);
    }

    private Object hold(Req r) {
        Schedule s = schedules.get(r.s("scheduleCode"));
        LocalDate d = parseDate(r.s("date"));
        if (s == null || !open(d) || departed(s, d)) return fail("This bus is no longer open for booking.");
        JsonArray want = r.b.has("seats") ? r.b.getAsJsonArray("seats") : new JsonArray();
        if (want.size() == 0) return fail("Please select at least one seat.");
        if (r.s("mobile").isBlank()) return fail("A mobile number is required.");
        Map<String, Seat> taken = taken(s, d);
        List<Seat> list = new ArrayList<>();
        for (JsonElement e : want) {
            JsonObject o = e.getAsJsonObject();
            Seat x = new Seat();
            x.seatNo = o.get("seatNo").getAsString();
            x.gender = o.has("gender") && !o.get("gender").isJsonNull() ? o.get("gender").getAsString() : "";
            x.dependantCode = o.has("dependantCode") && !o.get("dependantCode").isJsonNull() ? o.get("dependantCode").getAsString() : "";
            int n = toInt(x.seatNo, 0);
            if (n < 1 || n > s.seats || taken.containsKey(x.seatNo) || list.stream().anyMatch(y -> y.seatNo.equals(x.seatNo)))
                return fail("Seat " + x.seatNo + " is not available. Please choose another seat.");
            list.add(x);
        }
        Booking b = newBooking(s, d, r.s("userId"), r.s("mobile").trim(), String.valueOf(nextBookNo++));
        b.seats.addAll(list);
        message(b.userId, "Seats " + b.seatList() + " on " + routeName(s.route) + " (" + displayDate(d) + " " + s.time.format(HM)
                + ") are held under booking no. " + b.bookNo + ".");
        return ok("Response", "Your seats are held. Booking No. " + b.bookNo, "bookCode", b.bookCode, "bookNo", b.bookNo,
                "terminalCode", b.terminalCode, "fare", b.farePerSeat, "totalFare", b.fare(),
                "ADDON_ALLOWED", s.route.addOn, "ADDON_CODE", addOns.get(0).getAsJsonObject().get("code").getAsString(), "ADDON_VALUE", String.valueOf(addOnPrice()));
    }

    private Object cancel(Req r) {
        Booking b = bookings.get(r.s("bookCode"));
        if (b == null || !"HELD".equals(b.status)) return fail("No held booking found to cancel.");
        b.status = "CANCELLED";
        message(b.userId, "Booking no. " + b.bookNo + " has been cancelled and its seats released.");
        return ok("Response", "Your booking has been cancelled.");
    }

    private Object preBooking(Req r) {
        Booking b = booking(r.s("bookingNo").trim());
        if (b == null || !b.mobile.equals(r.s("bookPhoneNumber").trim())) return fail("No booking found for this booking number and mobile number.");
        Schedule s = b.schedule; Route rt = s.route;
        boolean dyn = s.dbdDiscount > 0;
        JsonArray seats = new JsonArray();
        for (Seat x : b.seats) seats.add(obj("seatNo", x.seatNo, "seatGender", x.gender, "addOnQty", String.valueOf(x.addOnQty),
                "addOnPrice", String.valueOf(x.addOnQty > 0 ? addOnPrice() : 0)));
        JsonArray addon = new JsonArray();
        if (rt.addOn) for (JsonElement e : addOns) addon.add(obj("ADDON_CODE", e.getAsJsonObject().get("code").getAsString(),
                "ADDON_VALUE", e.getAsJsonObject().get("price").getAsString()));
        JsonObject data = obj("ADDON_ALLOWED", rt.addOn, "BOOKM_ISSUED", "ISSUED".equals(b.status) || "REFUNDED".equals(b.status) ? "Y" : "N",
                "BOOKM_NAME", b.name, "ETA", eta(rt.minutes), "BOOKD_CANCEL_YN", "CANCELLED".equals(b.status) ? "Y" : "N",
                "BOOKM_TERMINAL", b.terminalCode, "BOOKM_CODE", b.bookCode, "IS_DYN_DISCOUNT", dyn,
                "DYN_DISCOUNT_AMOUNT", String.valueOf(b.fare() - s.dbdDiscount * b.seats.size()),
                "DEPARTURETERMINAL", t(rt.from).name, "DEPARTURETERMINAL_ALIAS", t(rt.from).alias,
                "ARRIVALTERMINAL", t(rt.to).name, "ARRIVALTERMINAL_ALIAS", t(rt.to).alias,
                "BOOKM_TIME", s.time.format(HHMM), "BOOKM_PAYTIME", "",
                "BOOKM_SET_AMOUNT", String.valueOf(b.fare()), "BOOKDT", displayDate(b.date), "BOOKM_SET_SEATS", b.seatList(),
                "BOOKM_SET_QTY", b.seats.size(), "BOOKM_DATE", b.date.format(SDATE),
                "MSG", "Please buy your booked seats before departure.");
        return ok("Data", arrOf(data), "Seats", seats, "Addon", addon,
                "_FareCalulation", obj("Data", obj("IsDBDApplicable", dyn, "ActualAmount", String.valueOf(dyn ? b.fare() - s.dbdDiscount * b.seats.size() : b.fare()))));
    }

    private Object messages(Req r) {
        User u = byId(r.s("userId"));
        return u == null ? fail("User not found.") : ok("Messages", arr(u.messages));
    }

    private Object userBookings(Req r) {
        String type = r.s("type");
        LocalDate today = LocalDate.now();
        JsonArray a = new JsonArray();
        for (Booking b : bookings.values()) {
            if (!b.userId.equals(r.s("userId"))) continue;
            boolean past = b.date.isBefore(today), ok = switch (type) {
                case "upcoming" -> !past && ("HELD".equals(b.status) || "ISSUED".equals(b.status));
                case "history" -> past && ("ISSUED".equals(b.status) || "REFUNDED".equals(b.status));
                default -> "ISSUED".equals(b.status) || "REFUNDED".equals(b.status);
            };
            if (!ok) continue;
            Refund rf = refundOf(b.bookNo);
            a.add(obj("bookingNumber", b.bookNo, "bookingDate", b.date.format(SDATE), "bookingTime", b.schedule.time.format(HHMM),
                    "bookingPhone", b.mobile, "bookingDeparture", t(b.schedule.route.from).name, "bookingArrival", t(b.schedule.route.to).name,
                    "bookingSeats", b.seatList(), "bookingFare", String.valueOf(b.fare()),
                    "bookingAmount", String.valueOf("HELD".equals(b.status) ? b.fare() : b.amountPaid), "refundStatus", rf == null ? "" : rf.status));
        }
        return ok("Response", a);
    }

    // ---- fares and payments ----
    Booking held(Req r) {
        Booking b = bookings.get(r.s("bookCode"));
        return b != null && "HELD".equals(b.status) ? b : null;
    }

    private Object fare(Req r, boolean jazz) {
        Booking b = held(r);
        if (b == null) return fail("Your booking was not found or has expired.");
        User u = byId(b.userId);
        int actual = b.fare(), n = b.seats.size();
        if (jazz) {
            int disc = actual * (discountPct + jazzPct) / 100; // the cash discount and JazzCash's own, as the sheet labels it
            return ok("Data", obj("IsDiscountApplicable", jazzPct > 0, "ActualAmount", String.valueOf(actual),
                    "Amount_Discounted", String.valueOf(actual - disc), "Amount_Discounted_Discount", String.valueOf(disc),
                    "DiscountPercentage", String.valueOf(jazzPct)));
        }
        boolean dbd = b.schedule.dbdDiscount > 0 && "true".equals(r.s("isDynamicFareRoute"));
        int disc = dbd ? b.schedule.dbdDiscount * n : actual * discountPct / 100, cashback = actual * cashbackPct / 100;
        int addOn = rt(b).addOn && "9".equals(r.s("addOnCode")) ? toInt(r.s("addOnQty"), 0) * addOnPrice() : 0;
        int points = u == null ? 0 : u.points;
        boolean walletOk = u != null && points >= actual - (dbd ? disc : 0) + addOn;
        JsonArray pgw = new JsonArray();
        for (JsonElement e : gateways) {
            JsonObject g = e.getAsJsonObject();
            pgw.add(obj("GatewayId", g.get("id").getAsString(), "GatewayImage", g.get("image").getAsString(),
                    "GatewayLoadingText", g.get("loadingText").getAsString(), "GatewayName", g.get("name").getAsString(),
                    "GatewayURL", g.get("url").getAsString()));
        }
        return ok("Data", obj("IsDiscountApplicable", !dbd && discountPct > 0, "IsCashbackApplicable", !dbd && cashbackPct > 0,
                "IsVaccDiscountAvailable", false, "IsWalletPurchaseAllowed", walletOk, "IsDBDApplicable", dbd,
                "ActualAmount", String.valueOf(actual), "Amount_Discounted", String.valueOf(actual - disc),
                "Amount_Cashback", String.valueOf(actual), "Amount_Vacc", String.valueOf(actual),
                "Amount_Discounted_Discount", String.valueOf(disc), "Amount_Cashback_Cashback", String.valueOf(cashback),
                "DiscountPercentage", String.valueOf(dbd ? 0 : discountPct), "CashbackDiscount", String.valueOf(cashbackPct),
                "WalletPoints", String.valueOf(points),
                "WalletPurchaseMessage", walletOk ? "You can pay for this ticket from your wallet."
                        : "Your wallet balance (Rs. " + points + ") is not enough for this ticket.",
                "jazz_discount_active", jazzPct > 0, "jazz_discount_msg", jazzPct > 0 ? "Get " + jazzPct + "% off when you pay with JazzCash." : ""),
                "_Pgw", pgw);
    }

    Route rt(Booking b) { return b.schedule.route; }

    /** Amount due for a purchase body: the route fare less the chosen discount ({@code pct} % for "discount"), plus the meal boxes of the seat list. */
    int amountDue(Booking b, Req r, int pct) {
        int actual = b.fare();
        String mode = r.s("discountMode");
        int base = switch (mode) {
            case "discount" -> actual - actual * pct / 100;
            case "none" -> b.schedule.dbdDiscount > 0 && "true".equals(r.s("isDynamicFare")) ? actual - b.schedule.dbdDiscount * b.seats.size() : actual;
            default -> actual;
        };
        if (r.b.has("seatList")) for (JsonElement e : r.b.getAsJsonArray("seatList")) {
            JsonObject o = e.getAsJsonObject();
            String no = o.get("seatNo").getAsString();
            int q = rt(b).addOn ? toInt(o.get("addOnQty").getAsString(), 0) : 0;
            b.seats.stream().filter(x -> toInt(x.seatNo, -1) == toInt(no, -2)).forEach(x -> x.addOnQty = q);
        }
        return b.due = base + addOnTotal(b);
    }

    String issue(Booking b, int amount, String mode, String discountMode) {
        b.status = "ISSUED"; b.amountPaid = amount; b.payMode = mode; b.ticketNo = "TK" + (900000 + Integer.parseInt(next()));
        User u = byId(b.userId);
        if (u != null && "cashback".equals(discountMode)) credit(u, b.fare() * cashbackPct / 100, "Cashback on ticket " + b.ticketNo);
        message(b.userId, "Ticket " + b.ticketNo + " issued for booking no. " + b.bookNo + " (Rs. " + amount + ", " + mode + ").");
        return b.ticketNo;
    }

    private Object buyWallet(Req r) {
        Booking b = held(r);
        User u = byId(r.s("userID"));
        if (b == null) return obj("Success", false, "Response", "Your booking was not found or has expired.", "TicketNo", null);
        if (u == null) return obj("Success", false, "Response", "Wallet account not found.", "TicketNo", null);
        int due = amountDue(b, r, 0); // the wallet takes the fare and boxes that its confirm dialog quotes
        if (u.points < due) return obj("Success", false, "Response", "Insufficient wallet balance: Rs. " + due + " needed, Rs. " + u.points + " available.", "TicketNo", null);
        debit(u, due, "Ticket for booking no. " + b.bookNo);
        String tk = issue(b, due, "Wallet", r.s("discountMode"));
        return ok("Response", "Rs. " + due + " has been paid from your wallet.", "TicketNo", tk);
    }

    private Object buyGateway(Req r, String gateway) {
        Booking b = held(r);
        if (b == null) return obj("Success", false, "AllowRetry", false, "Response", "Your booking was not found or has expired.", "TicketNo", "");
        int due = amountDue(b, r, "JazzCash".equals(gateway) ? discountPct + jazzPct : discountPct);
        if (!consumePaid(b.bookCode, r.s("accountMobileNo"), r.s("bookMobileNo"), r.s("userID")))
            return obj("Success", false, "AllowRetry", true, "TicketNo", "",
                    "Response", "The " + gateway + " payment of Rs. " + due + " was not completed. Please approve it in your " + gateway + " account and try again.");
        String tk = issue(b, due, gateway, r.s("discountMode"));
        return ok("AllowRetry", false, "Response", "Your payment of Rs. " + due + " through " + gateway + " was received.", "TicketNo", tk);
    }

    private Object buyCard(Req r) {
        Booking b = held(r);
        if (b == null) return fail("Your booking was not found or has expired.");
        int due = amountDue(b, r, discountPct);
        if (consumePaid(b.bookCode, r.s("accountMobileNo"), r.s("bookMobileNo"), r.s("userID"))) issue(b, due, "Card", r.s("discountMode"));
        return ok("Response", "Redirecting to the card payment page.",
                "RedirectTo", "http://" + r.x.getRequestHeaders().getFirst("Host") + "/payment/card?bookCode=" + b.bookCode);
    }

    private Object cardPage(Req r) {
        Booking b = bookings.get(r.s("bookCode"));
        if (b != null && "HELD".equals(b.status) && consumePaid(b.bookCode, b.mobile, b.userId)) issue(b, b.due, "Card", "");
        String text = b == null ? "Unknown booking." : "ISSUED".equals(b.status)
                ? "Payment received. Your ticket number is " + b.ticketNo + "."
                : "Your card payment of Rs. " + b.due + " for booking no. " + b.bookNo + " is pending.";
        return "<html><head><title>Card payment</title></head><body><h3>Card payment</h3><p id=\"status\">" + text + "</p></body></html>";
    }

    private Object points(Req r) {
        User u = byId(r.s("pdmNo"));
        return u == null ? fail("User not found.") : ok("Points", String.valueOf(u.points));
    }

    private Object topUp(Req r, String gateway) {
        User u = byId(r.s("userID"));
        int amount = toInt(r.s("topupAmount"), 0);
        if (u == null) return fail("User not found.");
        if (amount <= 0) return fail("Please enter a valid amount.");
        if (!consumePaid(r.s("accountMobileNo"), r.s("userID"), u.mobile))
            return fail("The " + gateway + " payment of Rs. " + amount + " was not completed. Your wallet has not been topped up.");
        credit(u, amount, "Wallet top-up (" + gateway + ")");
        return ok("Response", "Rs. " + amount + " has been added to your wallet. Your balance is Rs. " + u.points + ".");
    }

    private Object gatewayList(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : gateways) {
            JsonObject g = e.getAsJsonObject();
            a.add(obj("gatewayId", g.get("id").getAsString(), "gatewayName", g.get("name").getAsString(), "gatewayImage", g.get("image").getAsString(),
                    "gatewayLoadingText", g.get("loadingText").getAsString(), "gatewayURL", g.get("url").getAsString()));
        }
        return ok("Response", a);
    }

    // ---- refunds and complaints ----
    private Object trackBookRequest(Req r) {
        Refund rf = refundOf(r.s("requestNo").trim());
        return rf == null ? ok("Valid", false, "Action_Status", "", "Action_Notes", "")
                : ok("Valid", true, "Action_Status", rf.status, "Action_Notes", rf.notes);
    }

    private Object pendingRefunds(Req r) {
        JsonArray a = new JsonArray();
        for (Refund rf : refunds) {
            if (!rf.mobile.equals(r.s("requestNo").trim()) || !"Pending".equals(rf.status)) continue;
            Booking b = booking(rf.bookNo);
            a.add(obj("REQ_ID", rf.reqId, "REQ_DATE", rf.created.format(STAMP), "REQ_DEPARTURE", t(rt(b).from).name, "REQ_ARRIVAL", t(rt(b).to).name));
        }
        return a;
    }

    private Object travels(Req r) {
        String no = r.s("bookingNo").trim(), mobile = r.s("mobile").trim();
        JsonArray a = new JsonArray();
        for (Booking b : bookings.values()) {
            if (!("ISSUED".equals(b.status) || "REFUNDED".equals(b.status))) continue;
            if (!no.isEmpty() ? !b.bookNo.equals(no) : !b.mobile.equals(mobile)) continue;
            Refund rf = refundOf(b.bookNo);
            a.add(obj("bookm_bookno", b.bookNo, "booking_date", b.date.format(SDATE), "bookm_time", b.schedule.time.format(HHMM),
                    "bookm_qty", String.valueOf(b.seats.size()), "departure", t(rt(b).from).name, "arrival", t(rt(b).to).name,
                    "bookm_seats", b.seatList(), "bookm_amount", String.valueOf(b.amountPaid), "bookm_phone", b.mobile,
                    "bookm_name", b.name, "refundStatus", rf == null ? "" : rf.status));
        }
        return a.size() == 0 ? fail("No ticket found for " + (no.isEmpty() ? "mobile number " + mobile : "booking number " + no) + ".") : ok("Response", a);
    }

    private Object createRefund(Req r) {
        Booking b = booking(r.s("bookingNo").trim());
        if (b == null || !"ISSUED".equals(b.status)) return fail("No issued ticket found for this booking number.");
        if (!r.s("mobile").isBlank() && !b.mobile.equals(r.s("mobile").trim())) return fail("The mobile number does not match the booking.");
        if (b.date.atTime(b.schedule.time).isBefore(LocalDateTime.now())) return fail("This bus has already departed; the ticket cannot be refunded.");
        String mode = r.s("refundMode");
        if (!mode.equals("1") && !mode.equals("2")) return fail("Please choose how you want your refund.");
        b.status = "REFUNDED";
        Refund rf = newRefund(b, mode, LocalDateTime.now());
        User u = byId(b.userId);
        if (mode.equals("1") && u != null) {
            credit(u, rf.amount, "Refund for booking no. " + b.bookNo);
            rf.status = "Refunded to Wallet"; rf.notes = "Rs. " + rf.amount + " credited to the wallet";
        } else rf.notes = "Bank transfer in process";
        message(b.userId, "Refund request " + rf.reqId + " for booking no. " + b.bookNo + ": " + rf.status + ".");
        return ok("Response", "Your refund request " + rf.reqId + " has been received. Status: " + rf.status + ".");
    }

    private Object addComplaint(Req r) {
        if (r.s("complaint").isBlank() || r.s("category").isBlank()) return fail("Please choose a category and describe your complaint.");
        if (!categories.asList().stream().map(JsonElement::getAsString).toList().contains(r.s("category"))) return fail("Unknown complaint category.");
        Complaint c = new Complaint();
        c.id = "C" + next(); c.userId = r.s("userId"); c.category = r.s("category"); c.terminal = r.s("terminal");
        c.text = r.s("complaint").trim(); c.status = "Open";
        complaints.add(c);
        message(c.userId, "Complaint " + c.id + " (" + c.category + ") has been registered.");
        return ok("Response", "Your complaint has been registered. Complaint No. " + c.id + ".");
    }

    // ---- the old form API behind WebServices.LOGIN_USER / BASE_URL ----
    private Object oldApi(Req r) {
        String method = r.s("method"), who = "LoginUser".equals(method) ? r.s("pdmNo") : r.s("userId");
        User u = users.containsKey(who) ? users.get(who) : byId(who);
        switch (method) {
            case "LoginUser": {
                if (u == null || !u.password.equals(r.s("password"))) return fail("Invalid login.");
                return ok("Response", arrOf(obj("DM_POINTS", String.valueOf(u.points))));
            }
            case "GetUserTransaction":
                return u == null ? fail("User not found.") : ok("TransactionList", arr(u.transactions));
            case "TopupJazz": {
                JsonObject res = (JsonObject) topUp(withParams(r, u), "JazzCash");
                res.addProperty("Info", res.get("Response").getAsString());
                return res;
            }
            default: return fail("Unknown method " + method);
        }
    }

    private static Req withParams(Req r, User u) {
        r.p.put("userID", u == null ? "" : u.id);
        r.p.put("accountMobileNo", r.s("mobile"));
        r.p.put("topupAmount", r.s("amount"));
        return r;
    }
}
