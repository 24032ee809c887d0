/*
 * The shop server's replacement, for the start and the tests: a small working stand-in for the
 * shop's HTTP API (the paths of com.torsatix.utility.Config under "/api/"), on 127.0.0.1 only.
 * It serves the catalogue in catalogue.json beside this file and keeps carts, users, grocery
 * lists, temporary orders and orders in memory; every reply is computed from that state and the
 * request (the cartId, userId and cityCode headers, the path, the query and the body). It also
 * makes the HTML pages the app opens in WebViews, and stands in for the payment gateway, which
 * takes no payment: an order paid online stays unpaid.
 */
package com.torsatix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shop server. {@code new ShopServer(catalogueFile)}, then {@link #start(int)} on a port (0
 * for a free one) and {@link #stop()}; the state outlives a stop, so the same server can be
 * started again. The setters change what the app-version check and the app config answer, and
 * the server's clock.
 */
public class ShopServer {

    /** The catalogue in the source tree, relative to the project root (Maven's working folder). */
    public static final String CATALOGUE = "stubs/server/com/torsatix/stubserver/catalogue.json";

    /**
     * Every path the server answers starts with this prefix. handle strips it before matching, so
     * routes are written without it: a request for "/api/cart/add" is matched against the pattern
     * "cart/add".
     */
    private static final String API = "/api/";
    /**
     * Content types of the three kinds of reply: JSON for handlers that return maps, HTML for the
     * pages opened in WebViews, and plain text for the payment signature.
     */
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    /**
     * These are the two payment modes processCheckout counts as paid on delivery. An order with
     * either mode is placed at once. Any other mode leaves the order awaiting online payment,
     * unless nothing is left to pay.
     */
    private static final String COD = "Cash On Delivery";
    private static final String CARD_ON_DELIVERY = "Card On Delivery";
    /**
     * The three order statuses. An Order starts as PLACED. processCheckout moves it to
     * AWAITING_PAYMENT for an online payment, and cancel sets CANCELLED, which stops slotFull from
     * counting it.
     */
    private static final String PLACED = "Placed";
    private static final String AWAITING_PAYMENT = "Awaiting payment";
    private static final String CANCELLED = "Cancelled";
    /**
     * The formats are fixed to English, so day and month names and AM/PM don't change with the
     * JVM's default locale. DAY gives the short day name, day of month and short month; TIME gives
     * the 12-hour clock.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("d MMM yyyy, hh:mm a", Locale.ENGLISH);

    /**
     * Loaded once by the constructor and only read after that. Prices, slot rules, coupons,
     * charges and reward rates all come from here.
     */
    private final Catalogue catalogue;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Routes are tried in the order the constructor adds them, and dispatch takes the first that
     * fits. A new pattern that could match the same path as an existing one only wins if it is
     * added earlier.
     */
    private final List<Route> routes = new ArrayList<Route>();

    // State
    private final Map<Integer, Cart> carts = new LinkedHashMap<Integer, Cart>();
    /**
     * Keyed by user id. The seeded users take the first ids from 101; registered users follow.
     */
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    /**
     * Keyed by bill number, in the order the orders were made. ordersOf relies on this order to
     * list a user's newest bill first.
     */
    private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    /** The payment page's record of each online payment asked for, by bill number. */
    private final Map<Integer, Payment> payments = new LinkedHashMap<Integer, Payment>();
    /**
     * Counters for new ids. Each is used and then incremented, so the first cart is 2001, the
     * first user 101, the first list 1 and the first bill 5001. They only count up, so a closed
     * cart, deleted list or cancelled bill does not hand its id to anything new while the server
     * lives.
     */
    private int nextCartId = 2001;
    private int nextUserId = 101;
    private int nextListId = 1;
    private int nextBillNo = 5001;

    // Settings
    private int latestVersionCode;
    /**
     * Both version codes start from the catalogue's appVersion, and setAppVersions replaces them.
     * appVersion compares the app's versionCode with them.
     */
    private int minimumVersionCode;
    /**
     * The prompt appVersion gives an up-to-date app; null is sent as "NONE".
     */
    private String appPrompt;
    /**
     * False until setNpsFeedback(true). While it is false, config never asks for feedback.
     */
    private boolean npsFeedback;

    /** How far the server's clock runs ahead of the real one (see setTimeOfDay); static, as now() is. */
    private static volatile long clockOffset;

    /**
     * Null while stopped. start makes a new HttpServer and executor each time, so a stopped server
     * can listen again with its carts, users and orders kept.
     */
    private HttpServer server;
    private ExecutorService executor;

    /**
     * The constructor loads the catalogue, copies the version rules and creates the seeded users
     * before any route is added. Seeded users get no cart here; userCart makes one on their first
     * request that needs it.
     */
    public ShopServer(Path catalogueFile) throws IOException {
        catalogue = Catalogue.load(catalogueFile);
        latestVersionCode = catalogue.appVersion.latestVersionCode;
        minimumVersionCode = catalogue.appVersion.minimumVersionCode;
        // Seeded users get ids 101, 102 and so on in catalogue order, and their lists take the
        // first list ids. Each seed's clear password is stored as its MD5 hex, which is the form
        // login compares.
        for (Catalogue.UserSeed seed : catalogue.users)
            addSeedUser(seed);

        // Catalogue
        route("GET", "categories", this::categories);
        route("GET", "filters", this::filters);
        route("POST", "filters", this::filterProducts);
        route("GET", "products", this::productsOfSubCategory);
        route("GET", "products/{productId}", this::productInfo);
        route("GET", "search", this::search);
        route("GET", "search/detailed", this::detailedSearch);
        route("GET", "cities", this::cities);
        route("GET", "areas", this::areas);
        // App settings
        route("GET", "app/version", this::appVersion);
        route("GET", "config", this::config);
        route("GET", "nps", this::npsQuestion);
        route("POST", "nps", this::npsAnswer);
        // Cart
        route("GET", "cart/id", this::cartId);
        route("GET", "cart/refresh", this::refreshCart);
        route("POST", "cart/add", this::addToCart);
        route("POST", "cart/sync", this::syncCart);
        // Grocery lists
        route("GET", "lists", this::allLists);
        route("GET", "lists/sku/{skuId}", this::listsForSku);
        route("GET", "lists/{listId}", this::oneList);
        // The two create patterns differ only in segment count. Paths are split before they are
        // decoded, so a list name sent with an encoded %2F keeps its slash inside one segment.
        route("POST", "lists/create/{name}", this::createList);
        route("POST", "lists/create/{name}/{skuId}", this::createListWithSku);
        route("POST", "lists/delete/{listId}", this::deleteList);
        route("POST", "lists/delete/{listId}/{skuId}", this::deleteFromList);
        // The {time} segment becomes the modified time of every cart line added from the list.
        route("POST", "lists/tocart/{listId}/{time}", this::listToCart);
        route("POST", "lists/products/add", this::addToLists);
        route("POST", "lists/products/update", this::updateList);
        route("POST", "lists/products/tocart", this::listProductsToCart);
        // User
        route("POST", "user/login", this::login);
        route("POST", "user/login/social", this::socialLogin);
        route("POST", "user/password/forgot", this::forgotPassword);
        route("POST", "user/register", this::register);
        route("GET", "user/profile", this::profile);
        route("POST", "user/profile", this::saveAddresses);
        route("POST", "user/details", this::saveDetails);
        route("POST", "user/password", this::changePassword);
        route("POST", "user/orders", this::ordersPage);
        route("POST", "user/points", this::pointsPage);
        route("POST", "user/feedback", this::feedbackPage);
        // Checkout
        route("POST", "order/temp", this::tempOrder);
        route("GET", "delivery/slots", this::deliverySlots);
        route("GET", "delivery/now", this::deliverNow);
        route("POST", "order/temp/slot", this::chooseSlot);
        route("POST", "order/temp/delivernow", this::chooseDeliverNow);
        route("GET", "checkout/charges/{total}", this::charges);
        route("GET", "checkout/rewards", this::rewards);
        route("POST", "checkout/discount", this::applyDiscount);
        route("GET", "checkout/ecoupon/remove", this::removeDiscount);
        route("GET", "checkout/ecoupon/removeall", this::removeAllDiscounts);
        // Checkout runs in order: order/temp stores the address, a slot or deliver-now is then
        // chosen, optional discounts are applied, and checkout/process places the order.
        route("POST", "checkout/process", this::processCheckout);
        route("POST", "rewards/credit", this::creditGamePoints);
        // Online payment and the terms
        route("POST", "payment/hmac", this::paymentSignature);
        route("POST", "payment/gateway", this::gatewayPage);
        route("POST", "payment/return", this::paymentReturnPage);
        route("POST", "payment/status", this::paymentStatus);
        route("POST", "payment/cancel", this::cancelOrder);
        route("GET", "terms", this::termsPage);
    }

    /**
     * Listens on 127.0.0.1 at the port (0 for a free one) and returns the port it got.
     */
    public int start(int port) throws IOException {
        // Binds to the loopback address only, so no other host can reach the server. A backlog of
        // 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
        // A single context covers every path. handle checks the /api/ prefix itself and routes the
        // rest.
        server.createContext("/", this::handle);
        // Four threads take requests, but dispatch is synchronized on the server. Handlers
        // therefore run one at a time against the shared in-memory state.
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        // With port 0 the system picks a free port. This returns the port that was actually bound,
        // which the caller needs in order to reach the server.
        return server.getAddress().getPort();
    }

    public void stop() {
        // Calling stop with no server running does nothing. server.stop(0) does not wait for
        // exchanges in progress, and shutdownNow then interrupts the pool. The state lives in this
        // object and is kept for the next start.
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * The app-version check asks an app below minimumVersionCode to upgrade (FORCED) and one
     * below latestVersionCode to think about it (RECOMMENDED).
     */
    public synchronized void setAppVersions(int latestVersionCode, int minimumVersionCode) {
        // Synchronized like dispatch, so a change made from a test lands between requests and not
        // during a version check.
        this.latestVersionCode = latestVersionCode;
        this.minimumVersionCode = minimumVersionCode;
    }

    /**
     * What the app-version check asks of an up-to-date app: "LOGOUT", "FORCEDCITYCHANGE", or null
     * for nothing.
     */
    public synchronized void setAppPrompt(String recommendation) {
        // Only an app at or above latestVersionCode gets this prompt. FORCED and RECOMMENDED take
        // precedence over it.
        appPrompt = recommendation;
    }

    /**
     * Whether the app config asks a logged-in user with an unrated order for feedback.
     */
    public synchronized void setNpsFeedback(boolean ask) {
        npsFeedback = ask;
    }

    /**
     * Runs the server's clock from this local time of today (null: the real time). The slots'
     * lead time, the deliver-now hours, the coupon dates and the time it tells the app follow it.
     */
    public synchronized void setTimeOfDay(LocalTime time) {
        // The offset is the gap between the requested time today and the real clock. For example,
        // with the real time 09:00 and time 18:30, the offset is +9.5 hours, so now() reads 18:30
        // and keeps running from there. An earlier time gives a negative offset. The date stays
        // today.
        clockOffset = time == null ? 0 : LocalDate.now(zone()).atTime(time).atZone(zone()).toInstant().toEpochMilli()
                - System.currentTimeMillis();
    }

    /**
     * For the tests: the user's order in the making as "area; plastic bag or no bag; instructions;
     * slot name, now or no slot", or null when there is none.
     */
    public synchronized String tempOrderOf(String email) {
        // Follows user, then the user's current cart, then its TempOrder, and a missing link at
        // any step gives null. Unlike userCart, it never creates a cart.
        User user = userByEmail(email);
        Cart cart = user == null ? null : carts.get(user.cartId);
        TempOrder temp = cart == null ? null : cart.temp;
        if (temp == null)
            return null;
        // deliverNow is checked before slot, so deliver-now reads "now". An empty instruction
        // leaves two separators side by side, as in "no bag; ; now".
        return temp.area.areaName + "; " + (temp.plasticBag ? "plastic bag" : "no bag") + "; " + temp.instruction + "; "
                + (temp.deliverNow ? "now" : temp.slot == null ? "no slot" : temp.slot.name);
    }

    /** For the tests: a bill's status (Placed, Awaiting payment, Cancelled), or null. */
    public synchronized String orderStatus(int billNo) {
        // Reads the stored status directly, so it also reports the effect of cancel and of a later
        // place.
        Order order = orders.get(billNo);
        return order == null ? null : order.status;
    }

    // ---------------------------------------------------------------- HTTP

    private interface Handler {
        /** A Reply, or anything else to send as a JSON object. */
        Object handle(Req r);
    }

    /**
     * A method and a path pattern split into segments. For example,
     * "lists/delete/{listId}/{skuId}" becomes four segments, two of which are parameters.
     */
    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }

        /** The values of the {x} segments, or null when the path doesn't fit. */
        List<String> match(String method, List<String> path) {
            // The method and the segment count must both agree before any segment is compared. A
            // two-segment path such as "lists/5" can only reach two-segment patterns.
            if (!this.method.equals(method) || path.size() != pattern.length)
                return null;
            List<String> params = new ArrayList<String>();
            for (int i = 0; i < pattern.length; i++) {
                // A brace segment takes whatever is there, even an empty string. A literal segment
                // must be equal, case included.
                if (pattern[i].startsWith("{"))
                    params.add(path.get(i));
                else if (!pattern[i].equals(path.get(i)))
                    return null;
            }
            // A pattern without parameters returns an empty list rather than null, so dispatch can
            // tell a match from a miss.
            return params;
        }
    }

    private void route(String method, String pattern, Handler handler) {
        // Appends, so the constructor's order is the matching order.
        routes.add(new Route(method, pattern, handler));
    }

    /**
     * An HTTP reply with status, content type, body and extra headers. HTML pages, the signature
     * and errors build one directly; any other handler result is wrapped as a 200 JSON reply by
     * dispatch.
     */
    private static final class Reply {
        final int status;
        final String contentType;
        final String body;
        /**
         * handle sets these after Content-Type. A header named Content-Type here would replace the
         * reply's own.
         */
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /**
         * Returns this, so a header can be chained onto json(...), as categories does with
         * Cache-Control.
         */
        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A request: its path parameters, query, headers and body. */
    private static final class Req {
        final String method;
        final List<String> path = new ArrayList<String>();
        final Map<String, String> query;
        final String body;
        final HttpExchange exchange;
        /**
         * Set by dispatch from the matching route just before the handler runs, and null until
         * then.
         */
        List<String> params;

        /**
         * The body is read in full when the request is built, so a handler may parse it more than
         * once; each call to json() parses it afresh.
         */
        Req(HttpExchange exchange, String rest) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            // The split uses a limit of -1, which keeps empty segments. A trailing slash therefore
            // adds an empty segment, and "cart/add/" matches no route. Each segment is decoded
            // after the split, and URLDecoder also turns + into a space.
            for (String segment : rest.split("/", -1))
                path.add(decode(segment));
            // The raw query keeps its escapes, and parseForm decodes them pair by pair. A request
            // with no query gives an empty map.
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
        }

        /**
         * The index counts only brace segments, from 0. An index past them throws
         * IndexOutOfBoundsException, which handle turns into a 500.
         */
        String param(int i) {
            return params.get(i);
        }

        /**
         * A missing header gives "", so the number readers below fall back to their defaults
         * instead of failing.
         */
        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value.trim();
        }

        /**
         * Gives 0 when the header is absent or not a whole number. User ids start at 101, so
         * user(r) then finds no one.
         */
        int userId() {
            return toInt(header("userId"), 0);
        }

        /**
         * Same fallback as userId. Cart ids start at 2001, so 0 finds no cart.
         */
        int cartId() {
            return toInt(header("cartId"), 0);
        }

        /** The city code the app sends ("1" when it has none). */
        int cityCode() {
            // A header such as "abc" also gives 1, the same as an absent one.
            return toInt(header("cityCode"), 1);
        }

        /**
         * An empty body, a JSON array or a primitive all give an empty object, so every lookup
         * falls back to its default. Malformed JSON throws JsonSyntaxException, which handle
         * answers with a 500.
         */
        JsonObject json() {
            if (body.trim().isEmpty())
                return new JsonObject();
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /**
         * Reads the body as an application/x-www-form-urlencoded form, which is how the payment
         * requests and the WebView pages post.
         */
        Map<String, String> form() {
            return parseForm(body);
        }
    }

    /**
     * Builds a reply and writes it. A path outside /api/ gives 404, and a RuntimeException from
     * routing or a handler becomes a 500 whose message names the exception.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            if (rawPath.startsWith(API)) {
                reply = dispatch(new Req(exchange, rawPath.substring(API.length())));
            } else {
                reply = error(404, "Not found");
            }
        } catch (RuntimeException e) {
            reply = error(500, "Server error: " + e);
        }
        // The length is counted on the UTF-8 bytes, so the rupee sign, which takes three bytes, is
        // counted correctly.
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet())
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        // For this HttpServer, -1 means the reply has no body, while 0 would mean a chunked body
        // of unknown length.
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the body stream completes the exchange.
        out.close();
    }

    /**
     * Synchronized on the server, so each request runs alone against carts, users and orders,
     * whichever pool thread took it. A result that is not a Reply goes out as 200 JSON. A refusal
     * map with "code" 400 therefore still has HTTP status 200; only error(...) sets a failing HTTP
     * status.
     */
    private synchronized Reply dispatch(Req r) {
        for (Route route : routes) {
            List<String> params = route.match(r.method, r.path);
            if (params != null) {
                // Stored on the request so the handler can read its parameters with param(i).
                r.params = params;
                Object result = route.handler.handle(r);
                return result instanceof Reply ? (Reply) result : json(result);
            }
        }
        return error(404, "Not found");
    }

    private Reply json(Object body) {
        return new Reply(200, JSON, gson.toJson(body));
    }

    /** An HTTP error, which Volley reports to the app as a failed request. */
    private Reply error(int status, String message) {
        // The body repeats the status as "code", for example {"code":404,"message":"Not found"}.
        return new Reply(status, JSON, gson.toJson(map("code", status, "message", message)));
    }

    // ---------------------------------------------------------------- Catalogue

    private Object categories(Req r) {
        // The app's city code is first mapped to its parent city, so a deliver-now-only zone sees
        // the aisles of the city it belongs to.
        int city = catalogue.parentCity(r.cityCode());
        List<Object> categories = new ArrayList<Object>();
        for (Catalogue.Category category : catalogue.categories) {
            // A category without a cities list is shown in every city.
            if (!inCity(category, city))
                continue;
            List<Object> subs = new ArrayList<Object>();
            for (Catalogue.SubCategory sub : category.subCategories)
                subs.add(map("subCatId", sub.subCatId, "name", sub.name));
            categories.add(map("catId", category.catId, "catName", category.catName, "subCategories", subs));
        }
        // The TTL in milliseconds. For example, 30 minutes is 1,800,000 ms. DataExpiryTime is the
        // server clock plus this span, and max-age gives the same span in seconds, 1800.
        long ttl = catalogue.categoriesTtlMinutes * 60000L;
        return json(map("categories", categories, "DataExpiryTime", now() + ttl))
                .header("Cache-Control", "max-age=" + ttl / 1000);
    }

    private Object filters(Req r) {
        List<Object> list = new ArrayList<Object>();
        // Every tag is listed whatever the city. The app tells features, offers and price orders
        // apart by filterTypeId.
        for (Catalogue.Tag tag : catalogue.tags) {
            list.add(map("tagId", tag.tagId, "tagName", tag.tagName, "imagePath", tag.imagePath,
                    "filterTypeId", tag.filterTypeId));
        }
        return map("code", 200, "message", "", "filterList", list);
    }

    private Object productsOfSubCategory(Req r) {
        // A missing or non-numeric subCatId reads as 0. productsOf finds no sub-category for it,
        // so productData comes back empty.
        int subCatId = toInt(r.query.get("subCatId"), 0);
        return products(productsOf(subCatId, r.cityCode()), subCatId);
    }

    private Object productInfo(Req r) {
        // A product that is out of stock, or whose aisle the city lacks, gets the same 404 as an
        // unknown id.
        Catalogue.Product product = catalogue.productById.get(toInt(r.param(0), 0));
        if (product == null || !sellable(product, r.cityCode()))
            return error(404, "No such product");
        // A single product is shown under its own sub-category.
        return productJson(product, product.subcatId);
    }

    /** The live results under the search box: the first ten. */
    private Object search(Req r) {
        // Matching and ordering are the same as the detailed search; only the count differs.
        List<Catalogue.Product> found = search(r.query.get("term"), r.cityCode());
        // The end of subList is capped by the list's size, so four results give subList(0, 4). The
        // 0 makes each product keep its own sub-category as its filter.
        return products(found.subList(0, Math.min(10, found.size())), 0);
    }

    private Object detailedSearch(Req r) {
        return products(search(r.query.get("term"), r.cityCode()), 0);
    }

    /**
     * The filter dialog's products: a sub-category's or a search's, narrowed to the brands,
     * offers and features chosen (any of each), in the price order chosen.
     */
    private Object filterProducts(Req r) {
        JsonObject body = r.json();
        // isSearch chooses the base list: the search term's products, or the sub-category's.
        boolean isSearch = bool(body, "isSearch");
        int subCatId = integer(body, "subCatId", 0);
        List<Catalogue.Product> base = isSearch ? search(string(body, "searchTerm"), r.cityCode())
                : productsOf(subCatId, r.cityCode());
        List<String> brands = strings(body, "brand");
        List<Integer> offers = ints(body, "offersAndDealsIds");
        List<Integer> features = ints(body, "specialFeaturesIds");
        List<Integer> prices = ints(body, "pricesIds");
        // If no brand is chosen, or "Select All" is among the brands, every brand is kept.
        boolean allBrands = brands.isEmpty() || brands.contains("Select All");
        List<Catalogue.Product> found = new ArrayList<Catalogue.Product>();
        for (Catalogue.Product product : base) {
            if (!allBrands && !brands.contains(product.brandName))
                continue;
            // Each non-empty group narrows the list on its own: a product must share at least one
            // id with the chosen offers and at least one with the chosen features. For example,
            // offers [2, 5] keep a product with offers [5] and drop one with [3].
            if (!offers.isEmpty() && Collections.disjoint(offers, product.offers))
                continue;
            if (!features.isEmpty() && Collections.disjoint(features, product.features))
                continue;
            found.add(product);
        }
        // Only the first price id counts. It names a tag whose sort is "asc" or "desc". An unknown
        // tag, or one without sort, leaves the catalogue order.
        Catalogue.Tag order = prices.isEmpty() ? null : catalogue.tag(prices.get(0));
        if (order != null && order.sort != null) {
            Comparator<Catalogue.Product> byPrice = new Comparator<Catalogue.Product>() {
                @Override
                public int compare(Catalogue.Product a, Catalogue.Product b) {
                    // Products are ranked by the selling price of their first pack only.
                    return Double.compare(a.skus.get(0).amount, b.skus.get(0).amount);
                }
            };
            // Collections.sort is stable, so products with equal prices keep their catalogue
            // order. "desc" reverses the comparison.
            Collections.sort(found, "desc".equals(order.sort) ? Collections.reverseOrder(byPrice) : byPrice);
        }
        // Search results get 0, so each product keeps its own sub-category as its filter.
        return products(found, isSearch ? 0 : subCatId);
    }

    private Object cities(Req r) {
        // With a known code, only its city; otherwise all of them
        int only = catalogue.parentCity(toInt(r.query.get("code"), 0));
        List<Object> list = new ArrayList<Object>();
        for (Catalogue.City city : catalogue.cities) {
            if (only != 0 && city.cityCode != only)
                continue;
            // A city offers express if any area under it has isSuperExpressAvailable set to 1.
            // isOnlyInstabanya is sent as 0 for every city.
            int express = 0;
            for (Catalogue.Area area : catalogue.areas) {
                if (area.parentCityCode == city.cityCode && area.isSuperExpressAvailable == 1)
                    express = 1;
            }
            list.add(map("cityCode", city.cityCode, "cityName", city.cityName, "stateName", city.stateName,
                    "countryName", city.countryName, "isSuperExpressAvailable", express, "isOnlyInstabanya", 0));
        }
        return map("cityArr", list);
    }

    /** A city's areas, or (with areaId) the one area an address is in. */
    private Object areas(Req r) {
        List<Object> list = new ArrayList<Object>();
        // A non-zero areaId takes precedence over the code.
        int areaId = toInt(r.query.get("areaId"), 0);
        int city = catalogue.parentCity(toInt(r.query.get("code"), 0));
        for (Catalogue.Area area : catalogue.areas) {
            // With an areaId, only that area can match. Otherwise every area whose parent is the
            // code's parent city is listed, deliver-now-only zones included.
            if (areaId != 0 ? area.areaId == areaId : area.parentCityCode == city) {
                list.add(map("areaName", area.areaName, "message", area.message, "areaId", area.areaId,
                        "pincode", area.pincode, "cityCode", area.cityCode, "parentCityCode", area.parentCityCode,
                        "isSuperExpressAvailable", area.isSuperExpressAvailable,
                        "isOnlyInstabanya", area.isOnlyInstabanya, "deliveryTime", area.deliveryTime));
            }
        }
        return map("areas", list);
    }

    // ---------------------------------------------------------------- App settings

    private Object appVersion(Req r) {
        // A missing versionCode reads as 0, which is below any positive minimum, so the app is
        // asked to upgrade.
        int versionCode = toInt(r.query.get("versionCode"), 0);
        // remindAfterHours in milliseconds past the server clock. For example, 24 hours adds
        // 86,400,000.
        long remindAt = now() + catalogue.appVersion.remindAfterHours * 3600000L;
        // The checks run from strictest to mildest. With minimum 10 and latest 12, version 9 gets
        // FORCED, 11 gets RECOMMENDED, and 12 gets the prompt set by setAppPrompt, or NONE.
        if (versionCode < minimumVersionCode) {
            // The forced message is fixed here, while the bullet points come from the catalogue.
            return map("appRecommendation", "FORCED", "time", remindAt, "showDialog", true,
                    "message", "This version of the app is no longer supported. Please update it to go on shopping.",
                    "bulletPoints", catalogue.appVersion.bulletPoints);
        }
        if (versionCode < latestVersionCode) {
            return map("appRecommendation", "RECOMMENDED", "time", remindAt, "showDialog", true,
                    "message", catalogue.appVersion.message, "bulletPoints", catalogue.appVersion.bulletPoints);
        }
        // An up-to-date app gets no dialog and no bullet points, whatever the prompt.
        return map("appRecommendation", appPrompt == null ? "NONE" : appPrompt, "time", remindAt,
                "showDialog", false, "message", "", "bulletPoints", new ArrayList<String>());
    }

    private Object config(Req r) {
        User user = user(r);
        // Asks only when the switch is on, a user is found from the userId header, and that user
        // has a placed order without a rating.
        boolean ask = npsFeedback && user != null && unratedOrder(user) != null;
        // The remaining keys are always sent as 0 and empty strings.
        return map("npsFeedback", ask ? 1 : 0, "isSolr", 0, "unbxdSiteId", "", "unbxdSecretKey", "",
                "unbxdApiKey", "");
    }

    /** The rating question for the user's latest order that has none yet. */
    private Object npsQuestion(Req r) {
        User user = user(r);
        Order order = user == null ? null : unratedOrder(user);
        // The refusal is a map with code 404, which dispatch sends with HTTP status 200.
        if (order == null)
            return map("code", 404, "message", "There is no order to rate");
        List<Object> reasons = new ArrayList<Object>();
        // Reasons are numbered from 1 in catalogue order, and respId is that position.
        for (int i = 0; i < catalogue.nps.reasons.size(); i++)
            reasons.add(map("respId", i + 1, "respName", catalogue.nps.reasons.get(i)));
        // deliveryDate reuses the order's slot text, so a deliver-now order reads "Delivery: now,
        // by" followed by the promised time.
        return map("code", 200, "billNo", order.billNo, "deliveryDate", "Delivery: " + order.slotText,
                "ratingQuestion", catalogue.nps.ratingQuestion, "minRating", catalogue.nps.minRating,
                "question", map("quesId", 1, "quesName", catalogue.nps.question), "responses", reasons);
    }

    private Object npsAnswer(Req r) {
        JsonObject body = r.json();
        User user = user(r);
        Order order = orders.get(integer(body, "billNo", 0));
        // Only the caller's own order can be rated, and only once: an order that already has a
        // rating is refused.
        if (user == null || order == null || order.userId != user.id || order.rating != null)
            return map("code", 400, "message", "This order can't be rated");
        // A missing rating reads as -1 and is refused. 0 to 10 are accepted, both ends included.
        int rating = integer(body, "userRating", -1);
        if (rating < 0 || rating > 10)
            return map("code", 400, "message", "Please rate your order from 0 to 10");
        // The rating is stored before the responses are read.
        order.rating = rating;
        JsonArray responses = body.has("responses") && body.get("responses").isJsonArray()
                ? body.getAsJsonArray("responses") : new JsonArray();
        // Responses that are not JSON objects are skipped. Each object adds its respName to the
        // order's reasons.
        for (JsonElement response : responses) {
            if (response.isJsonObject())
                order.reasons.add(string(response.getAsJsonObject(), "respName"));
        }
        return map("code", 200, "message", "Thank you for your feedback");
    }

    // ---------------------------------------------------------------- Cart

    /**
     * The cart the app should use: a user's own cart, or the guest's open cart for this city, or
     * a new one.
     */
    private Object cartId(Req r) {
        User user = user(r);
        Cart cart;
        if (user != null) {
            // A logged-in user gets their own open cart, made if needed, and the cartId header is
            // not consulted.
            cart = userCart(user, r);
        } else {
            cart = carts.get(r.cartId());
            // A guest's header cart is reused only if it is open, has no owner and was made for
            // the same city code. Anything else starts a new guest cart, so changing city gives a
            // guest a fresh cart.
            if (cart == null || !cart.open || cart.owner != 0 || cart.city != r.cityCode())
                cart = newCart(0, r.cityCode());
        }
        // Records the city code the app sent, for a user's cart too. sellable later checks the
        // cart's lines against this city.
        cart.city = r.cityCode();
        // The id the app sends in its cartId header from then on, together with the server time.
        return map("LbCartId", cart.id, "time", now());
    }

    private Object refreshCart(Req r) {
        Cart cart = cart(r);
        // With no cart, the reply is an empty cart with id 0.
        if (cart == null)
            return map("cartId", 0, "arrCart", new ArrayList<Object>(), "arrCartSku", new ArrayList<Object>());
        // What the cart's city doesn't sell leaves the cart
        for (Iterator<Line> it = cart.lines.values().iterator(); it.hasNext(); ) {
            // Lines are removed through the iterator, the allowed way to remove map entries while
            // looping over them. The pruning stays in the cart.
            if (!sellable(sku(it.next().skuId).product, cart.city))
                it.remove();
        }
        List<Object> lines = new ArrayList<Object>();
        // One product entry per product, however many of its packs are in the cart. The
        // LinkedHashMap keeps the order in which products were first seen.
        Map<Integer, Object> products = new LinkedHashMap<Integer, Object>();
        for (Line line : cart.lines.values()) {
            Catalogue.Sku sku = sku(line.skuId);
            lines.add(cartLineJson(line, sku));
            products.put(sku.product.productId, productJson(sku.product, sku.product.subcatId));
        }
        return map("cartId", cart.id, "arrCart", lines, "arrCartSku", new ArrayList<Object>(products.values()));
    }

    /** One pack more (or the pack removed), as a single cart change. */
    private Object addToCart(Req r) {
        Cart cart = cart(r);
        JsonObject body = r.json();
        Catalogue.Sku sku = sku(integer(body, "skuId", 0));
        // Refusals are maps carrying a code, so the HTTP status stays 200.
        if (cart == null || sku == null)
            return map("code", 404, "message", cart == null ? "Your cart was not found" : "No such product");
        // Removal skips the sellable check, so a pack the city no longer sells can still be taken
        // out.
        if (bool(body, "isDeleted")) {
            cart.lines.remove(sku.skuId);
            return map("code", 200, "message", sku.product.productName + " removed from the cart");
        }
        if (!sellable(sku.product, cart.city))
            return map("code", 400, "message", sku.product.productName + " is not available");
        Line line = cart.lines.get(sku.skuId);
        // Adds at least one: a quantity that is 0, negative or missing counts as 1. For example, 3
        // in the cart plus quantity 2 makes 5. If maxCart is 4, that is refused and the cart stays
        // at 3.
        int quantity = (line == null ? 0 : line.qty) + Math.max(1, integer(body, "quantity", 1));
        if (quantity > sku.maxCart)
            return map("code", 400, "message", "You cannot add more than " + sku.maxCart + " quantity");
        // Line is immutable, so a new line replaces the old one. Its time is the server clock, and
        // a later sync row for this pack must be at least as new to change it.
        cart.lines.put(sku.skuId, new Line(sku.skuId, quantity, now()));
        return map("code", 200, "message", sku.product.productName + " added to the cart");
    }

    /**
     * The app's cart rows: each row newer than the server's replaces it (capped at maxCart);
     * deleted rows and rows at zero leave the cart; what isn't sold is dropped.
     */
    private Object syncCart(Req r) {
        Cart cart = cart(r);
        if (cart == null)
            return map("code", 404, "message", "Your cart was not found. Please restart the app.");
        JsonObject body = r.json();
        // Without a productList array, nothing changes, yet the reply still says the cart was
        // synced.
        JsonArray items = body.has("productList") && body.get("productList").isJsonArray()
                ? body.getAsJsonArray("productList") : new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            Catalogue.Sku sku = sku(integer(item, "skuId", 0));
            // Unknown packs are skipped without a message.
            if (sku == null)
                continue;
            // A row without lastTimeModified reads as 0, so it cannot change a line the server
            // already holds. For a pack not yet in the cart, the row is taken whatever its time.
            long modified = longValue(item, "lastTimeModified", 0);
            Line line = cart.lines.get(sku.skuId);
            // Only a strictly older row is ignored, and equal times let the app's row win. For
            // example, a server line at 1000 is replaced by an app row at 1000 with quantity 2.
            if (line != null && modified < line.modified)
                continue;
            int quantity = integer(item, "quantity", 0);
            // A row that is deleted, at zero, negative, or for a product the cart's city does not
            // sell removes the line.
            if (bool(item, "isDeleted") || quantity <= 0 || !sellable(sku.product, cart.city))
                cart.lines.remove(sku.skuId);
            else
                cart.lines.put(sku.skuId, new Line(sku.skuId, Math.min(quantity, sku.maxCart), modified));
        }
        return map("code", 200, "message", "Cart synced");
    }

    // ---------------------------------------------------------------- Grocery lists

    private Object allLists(Req r) {
        User user = user(r);
        // A guest gets an empty list rather than an error.
        return map("lists", user == null ? new ArrayList<Object>() : listSummaries(user, r.cityCode()));
    }

    private Object oneList(Req r) {
        User user = user(r);
        // Lists are looked up only among the caller's own, so another user's list id gives 404.
        GroceryList list = user == null ? null : user.lists.get(toInt(r.param(0), 0));
        if (list == null)
            return error(404, "List not found");
        return map("activeListTotal", activeTotal(list, r.cityCode()), "products", listProducts(list, r.cityCode()));
    }

    /** Each of the user's lists with how many of this pack it holds. */
    private Object listsForSku(Req r) {
        // The sku id is not checked against the catalogue. Every list of the user is reported,
        // with quantity 0 where the pack is absent.
        int skuId = toInt(r.param(0), 0);
        User user = user(r);
        return map("skuId", skuId, "lists", user == null ? new ArrayList<Object>() : skuSummaries(user, skuId));
    }

    private Object createList(Req r) {
        User user = user(r);
        // listNameRefusal also refuses a guest, so user is non-null after this check.
        String refusal = listNameRefusal(user, r.param(0));
        if (refusal != null)
            return map("message", refusal, "lists", new ArrayList<Object>());
        // The stored name is trimmed, and the refusal checks also used the trimmed name.
        GroceryList list = newList(user, r.param(0).trim());
        return map("message", "List \"" + list.name + "\" created", "lists", listSummaries(user, r.cityCode()));
    }

    private Object createListWithSku(Req r) {
        User user = user(r);
        Catalogue.Sku sku = sku(toInt(r.param(1), 0));
        // An unknown pack is refused before the name is looked at.
        String refusal = sku == null ? "No such product" : listNameRefusal(user, r.param(0));
        if (refusal != null)
            return map("message", refusal, "lists", new ArrayList<Object>());
        GroceryList list = newList(user, r.param(0).trim());
        // The new list starts with one of the pack, timed at the server clock.
        list.items.put(sku.skuId, new ListItem(1, now()));
        return map("message", sku.product.productName + " added to the new list \"" + list.name + "\"",
                "lists", skuSummaries(user, sku.skuId));
    }

    private Object deleteList(Req r) {
        User user = user(r);
        if (user == null)
            return map("message", "Please log in", "lists", new ArrayList<Object>());
        // remove returns the deleted list or null, which decides the message. The remaining lists
        // are returned either way.
        GroceryList list = user.lists.remove(toInt(r.param(0), 0));
        return map("message", list == null ? "List not found" : "List \"" + list.name + "\" deleted",
                "lists", listSummaries(user, r.cityCode()));
    }

    private Object deleteFromList(Req r) {
        User user = user(r);
        GroceryList list = user == null ? null : user.lists.get(toInt(r.param(0), 0));
        int skuId = toInt(r.param(1), 0);
        JsonObject body = r.json();
        // A missing list and a pack not in the list give the same refusal. Because of the ||,
        // remove only runs when the list exists.
        if (list == null || list.items.remove(skuId) == null)
            return map("code", 404, "message", "This product is not in the list", "skuId", skuId);
        // screenproducts is returned exactly as the request sent it.
        return map("code", 200, "message", sku(skuId).product.productName + " removed from the list",
                "skuId", skuId, "activeListTotal", activeTotal(list, r.cityCode()),
                "products", listProducts(list, r.cityCode()), "screenproducts", array(body, "screenproducts"));
    }

    /** Every active item of a list goes into the cart, on top of what is there, up to maxCart. */
    private Object listToCart(Req r) {
        User user = user(r);
        GroceryList list = user == null ? null : user.lists.get(toInt(r.param(0), 0));
        Cart cart = cart(r);
        if (list == null || cart == null)
            return map("code", 404, "message", "List not found");
        // The time segment becomes the modified time of every line added. A non-number falls back
        // to the server clock.
        long time = toLong(r.param(1), now());
        List<int[]> items = new ArrayList<int[]>();
        // Every item in the list is passed on as [skuId, quantity]. addItemsToCart leaves out what
        // the city does not sell and names those products.
        for (Map.Entry<Integer, ListItem> item : list.items.entrySet())
            items.add(new int[] { item.getKey(), item.getValue().qty });
        return addItemsToCart(cart, items, time, r.cityCode());
    }

    /**
     * Sets how many of a pack each named list holds (0 takes it out). From the list screen it
     * returns that list.
     */
    private Object addToLists(Req r) {
        User user = user(r);
        JsonObject body = r.json();
        JsonArray products = array(body, "products");
        // A guest, or an empty products array, is refused before anything changes.
        if (user == null || products.size() == 0)
            return map("code", 400, "message", user == null ? "Please log in" : "Choose a list");
        GroceryList first = null;
        Catalogue.Sku firstSku = null;
        List<String> names = new ArrayList<String>();
        for (JsonElement element : products) {
            JsonObject product = element.getAsJsonObject();
            GroceryList list = user.lists.get(integer(product, "listId", 0));
            Catalogue.Sku sku = sku(integer(product, "skuId", 0));
            // Rows before the bad one have already been applied when this refusal returns.
            if (list == null || sku == null)
                return map("code", 404, "message", list == null ? "List not found" : "No such product");
            int quantity = integer(product, "quantity", 0);
            // A positive quantity replaces whatever the list held for the pack rather than adding
            // to it. 0 or less takes the pack out.
            if (quantity > 0) {
                list.items.put(sku.skuId, new ListItem(quantity, now()));
                names.add(list.name);
            } else {
                list.items.remove(sku.skuId);
            }
            // The first row decides which list and which pack the reply describes.
            if (first == null) {
                first = list;
                firstSku = sku;
            }
        }
        // names holds each list the pack was saved in, giving for example "saved in Weekly,
        // Party". If there are none, the first row's product is reported as in none of the lists.
        String message = names.isEmpty() ? firstSku.product.productName + " is in none of your lists"
                : firstSku.product.productName + " saved in " + join(names);
        return map("code", 200, "message", message, "skuId", firstSku.skuId,
                "activeListTotal", activeTotal(first, r.cityCode()), "products", listProducts(first, r.cityCode()),
                "screenproducts", array(body, "screenproducts"));
    }

    /** The list screen's Save: each row's quantity (0 takes it out). */
    private Object updateList(Req r) {
        User user = user(r);
        if (user == null)
            return map("code", 401, "message", "Please log in");
        // Rows whose list is unknown are skipped, so Save applies the rest.
        for (JsonElement element : array(r.json(), "products")) {
            JsonObject product = element.getAsJsonObject();
            GroceryList list = user.lists.get(integer(product, "listId", 0));
            int skuId = integer(product, "skuId", 0);
            // Only packs already in a list are changed, so Save cannot add a pack.
            if (list == null || !list.items.containsKey(skuId))
                continue;
            int quantity = integer(product, "quantity", 0);
            if (quantity > 0)
                list.items.put(skuId, new ListItem(quantity, longValue(product, "lastTimeModified", now())));
            else
                list.items.remove(skuId);
        }
        return map("code", 200, "message", "List saved");
    }

    /** The list screen's selected products go into the cart. */
    private Object listProductsToCart(Req r) {
        Cart cart = cart(r);
        // Both a user and a cart are needed. For a logged-in user, cart(r) makes a new cart if
        // none is open.
        if (user(r) == null || cart == null)
            return map("code", 401, "message", "Please log in");
        List<int[]> items = new ArrayList<int[]>();
        long time = 0;
        for (JsonElement element : array(r.json(), "products")) {
            JsonObject product = element.getAsJsonObject();
            // Each row becomes [skuId, quantity]. Unknown packs and quantities of 0 or less are
            // skipped later.
            items.add(new int[] { integer(product, "skuId", 0), integer(product, "quantity", 0) });
            // The newest row time becomes the time of every added line. With no times at all, the
            // server clock is used.
            time = Math.max(time, longValue(product, "lastTimeModified", 0));
        }
        return addItemsToCart(cart, items, time == 0 ? now() : time, r.cityCode());
    }

    // ---------------------------------------------------------------- User

    private Object login(Req r) {
        JsonObject body = r.json();
        // Emails match ignoring case and surrounding spaces.
        User user = userByEmail(string(body, "email"));
        if (user == null)
            return map("code", 404, "message", "No account found for this email address");
        // The app sends the password as MD5 hex. It is compared ignoring case with the stored
        // lowercase hex, so upper- and lowercase hex both pass.
        if (!user.password.equalsIgnoreCase(nonNull(string(body, "password"))))
            return map("code", 401, "message", "The password you entered is incorrect");
        return loggedIn(user, r, "Logged in successfully");
    }

    /** A Facebook or Google+ sign-in finds the account by its access id or email. */
    private Object socialLogin(Req r) {
        JsonObject body = r.json();
        String accessId = nonNull(string(body, "accessId"));
        User user = null;
        // The loop runs to the end, so if several users share this access id the last one wins. An
        // empty access id matches no one.
        for (User candidate : users.values()) {
            if (!accessId.isEmpty() && accessId.equals(candidate.accessId))
                user = candidate;
        }
        if (user == null)
            user = userByEmail(string(body, "email"));
        if (user == null)
            return map("code", 404, "message", "No account is linked to this sign-in. Please register.");
        // An account found by email is linked to the access id on its first social sign-in. An
        // existing link is kept as it is.
        if (user.accessId.isEmpty())
            user.accessId = accessId;
        return loggedIn(user, r, "Logged in successfully");
    }

    private Object forgotPassword(Req r) {
        User user = userByEmail(string(r.json(), "email"));
        if (user == null)
            return map("code", 404, "message", "No account found for this email address");
        // Only this reply is produced; nothing else happens for a known address.
        return map("code", 200, "message", "A link to reset your password has been sent to " + user.email);
    }

    private Object register(Req r) {
        JsonObject body = r.json();
        String email = nonNull(string(body, "email")).trim();
        String refusal = null;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            refusal = "Please enter a valid email address";
        else if (userByEmail(email) != null)
            refusal = "An account with this email address already exists";
        else if (!nonNull(string(body, "password")).matches("[0-9a-fA-F]{32}"))
            refusal = "Please enter a password";
        if (refusal == null)
            refusal = detailsRefusal(body);
        List<Address> addresses = new ArrayList<Address>();
        if (refusal == null)
            refusal = readAddresses(body, addresses);
        if (refusal != null)
            return map("code", 400, "message", refusal);

        // The id is taken only after every check has passed, so a refused registration uses up no
        // id.
        User user = new User(nextUserId++);
        user.email = email;
        // The password check has already matched this field, so string() is non-null here.
        user.password = string(body, "password").toLowerCase(Locale.ROOT);
        user.accessId = nonNull(string(body, "accessId"));
        setDetails(user, body);
        user.addresses = addresses;
        // The welcome bonus enters the points log. A bonus of 0 adds nothing, because addPoints
        // skips zero.
        addPoints(user, catalogue.rewards.signupBonus, "Welcome bonus");
        users.put(user.id, user);
        // The guest's cart becomes the new user's
        Cart guestCart = carts.get(r.cartId());
        // Only an open cart without an owner is taken over. It keeps its id and lines and now
        // belongs to the new user.
        if (guestCart != null && guestCart.open && guestCart.owner == 0) {
            guestCart.owner = user.id;
            user.cartId = guestCart.id;
        }
        return map("code", 200, "message", "Registered successfully", "userId", user.id);
    }

    private Object profile(Req r) {
        User user = user(r);
        if (user == null)
            return map("code", 401, "message", "Please log in");
        return map("code", 200, "message", "", "details", profileJson(user, r));
    }

    /** The profile with its address list changed: the addresses replace the saved ones. */
    private Object saveAddresses(Req r) {
        User user = user(r);
        if (user == null)
            return map("code", 401, "message", "Please log in");
        List<Address> addresses = new ArrayList<Address>();
        // Every address is checked before any is stored, so a refusal leaves the saved addresses
        // unchanged.
        String refusal = readAddresses(r.json(), addresses);
        if (refusal != null)
            return map("code", 400, "message", refusal);
        // Replaces the whole list. The keys "address", "address2" and "address3" used at checkout
        // follow this order.
        user.addresses = addresses;
        return map("code", 200, "message", "Your addresses have been saved", "details", profileJson(user, r));
    }

    private Object saveDetails(Req r) {
        User user = user(r);
        if (user == null)
            return map("code", 401, "message", "Please log in");
        JsonObject body = r.json();
        // Runs the same checks as registration, so details change entirely or not at all.
        String refusal = detailsRefusal(body);
        if (refusal != null)
            return map("code", 400, "message", refusal);
        setDetails(user, body);
        return map("code", 200, "message", "Your details have been saved");
    }

    private Object changePassword(Req r) {
        User user = user(r);
        if (user == null)
            return map("code", 401, "message", "Please log in");
        JsonObject body = r.json();
        String newPassword = nonNull(string(body, "newPassword"));
        // The old password is checked first, then the new one's form, then that it differs. Hex is
        // compared ignoring case throughout.
        if (!user.password.equalsIgnoreCase(nonNull(string(body, "oldPassword"))))
            return map("code", 400, "message", "The current password is incorrect");
        if (!newPassword.matches("[0-9a-fA-F]{32}"))
            return map("code", 400, "message", "Please enter a new password");
        if (newPassword.equalsIgnoreCase(user.password))
            return map("code", 400, "message", "The new password must differ from the current one");
        // Stored in lowercase, so later comparisons can ignore case on one side only.
        user.password = newPassword.toLowerCase(Locale.ROOT);
        return map("code", 200, "message", "Your password has been changed");
    }

    // ---------------------------------------------------------------- Checkout

    /**
     * The order before its delivery slot: the chosen address, the cart (which must match the
     * server's), the plastic bag and the instructions. It says whether cash on delivery is offered.
     */
    private Object tempOrder(Req r) {
        User user = user(r);
        Cart cart = cart(r);
        if (user == null || cart == null)
            return map("code", 401, "message", "Please log in to check out");
        JsonObject body = r.json();
        String key = nonNull(string(body, "address"));
        // The app names an address by key: "address" is the first saved address, "address2" the
        // second and "address3" the third. Any other key gives 0 and is refused, as is a position
        // past the number of saved addresses.
        int position = "address".equals(key) ? 1 : "address2".equals(key) ? 2 : "address3".equals(key) ? 3 : 0;
        if (position == 0 || position > user.addresses.size())
            return map("code", 400, "message", "Please choose a delivery address");
        Address address = user.addresses.get(position - 1);
        // The address's area decides the city, the minimum bill and whether cash on delivery is
        // offered.
        Catalogue.Area area = catalogue.area(address.areaId);
        // Both sides are mapped to parent cities, so an address in a deliver-now-only zone fits a
        // cart sent with its parent's city code, and the other way round.
        if (area.parentCityCode != catalogue.parentCity(cart.city))
            return map("code", 400, "message", "This address is not in " + cityName(cart.city)
                    + ". Please choose another one.");
        if (cart.lines.isEmpty())
            return map("code", 400, "message", "Your cart is empty");
        // The app's cart as skuId to quantity. A later row for the same pack overwrites an earlier
        // one.
        Map<Integer, Integer> sent = new LinkedHashMap<Integer, Integer>();
        for (JsonElement element : array(body, "cartProductsVO"))
            sent.put(integer(element.getAsJsonObject(), "skuId", 0), integer(element.getAsJsonObject(), "quantity", 0));
        Map<Integer, Integer> held = new LinkedHashMap<Integer, Integer>();
        for (Line line : cart.lines.values())
            held.put(line.skuId, line.qty);
        // Map equality ignores order but needs the same packs with the same quantities. For
        // example, the server holding {11: 2} while the app sends {11: 3} gives 409, and so does
        // an extra or missing pack.
        if (!sent.equals(held))
            return map("code", 409, "message", "Your cart has changed. Please review it before checking out.");
        // With minimumBill 200, a subtotal of 199.50 is refused, while a deliver-now-only area
        // needs a bill of only 1.
        double minimum = minimumBill(area);
        if (subtotal(cart) < minimum)
            return map("code", 400, "message", "The minimum bill is \u20b9" + money(minimum));

        // A new TempOrder replaces any earlier one, so a slot, a deliver-now choice or a discount
        // chosen before must be chosen again.
        TempOrder temp = new TempOrder();
        temp.address = address;
        temp.area = area;
        // Only "1" asks for a bag. A JSON number 1 also reads as "1" through string().
        temp.plasticBag = "1".equals(string(body, "plasticBag"));
        temp.instruction = nonNull(string(body, "deliveryInstruction"));
        temp.hideCod = !area.cashOnDelivery;
        cart.temp = temp;
        return map("code", 200, "message", "Delivery address saved", "hideCOD", temp.hideCod ? 1 : 0);
    }

    private Object deliverySlots(Req r) {
        // Slots depend on neither the cart nor the user, so a guest sees the same ones.
        List<DaySlots> days = slotDays();
        boolean any = false;
        for (DaySlots day : days) {
            // The message depends only on whether at least one slot in the coming days is open.
            for (Slot slot : day.slots)
                any |= !slot.disabled;
        }
        return map("code", 200, "message", any ? "Choose a delivery slot" : "No delivery slots are free in the coming days",
                "deliverySlots", slotDaysJson(days));
    }

    /** Whether the order can come now, and by when; it also offers the later slots. */
    private Object deliverNow(Req r) {
        Cart cart = cart(r);
        TempOrder temp = cart == null ? null : cart.temp;
        if (temp == null)
            return map("code", 400, "message", "Please choose a delivery address first");
        // Deliver-now needs the area's isSuperExpressAvailable to be exactly 1.
        if (temp.area.isSuperExpressAvailable != 1)
            return map("code", 400, "message", "Deliver-now is not offered in " + temp.area.areaName);
        // The server clock's time of day in the JVM zone, so setTimeOfDay moves it.
        LocalTime time = Instant.ofEpochMilli(now()).atZone(zone()).toLocalTime();
        // Both ends are included: at exactly deliverNowFrom or deliverNowTo, the offer is still
        // made.
        if (time.isBefore(LocalTime.parse(catalogue.delivery.deliverNowFrom))
                || time.isAfter(LocalTime.parse(catalogue.delivery.deliverNowTo))) {
            return map("code", 400, "message", "Deliver-now orders are taken from " + catalogue.delivery.deliverNowFrom
                    + " to " + catalogue.delivery.deliverNowTo + ". Please choose a later slot.",
                    "deliverySlots", slotDaysJson(slotDays()));
        }
        // A 45-minute area at 18:00 promises 18:45.
        long by = now() + temp.area.deliveryTime * 60000L;
        // The id carries the promised time, so each offer gets its own id and chooseDeliverNow
        // accepts only the latest one made.
        temp.nowSlotId = "now-" + by;
        temp.nowBy = by;
        double subtotal = subtotal(cart);
        // Whether the order is free of the deliver-now charge is judged on the cart subtotal,
        // before bag or slot charges.
        String charges = subtotal >= catalogue.charges.deliverNowFreeFrom
                ? "No deliver-now charge on bills from \u20b9" + money(catalogue.charges.deliverNowFreeFrom)
                : "A deliver-now charge of \u20b9" + money(catalogue.charges.deliverNow) + " applies";
        return map("code", 200, "message", "Your order will reach you by " + TIME.format(Instant.ofEpochMilli(by).atZone(zone()))
                        + " (in about " + temp.area.deliveryTime + " minutes).",
                "chargesMsg", charges, "returnJson", map("slotId", temp.nowSlotId), "deliverySlots", slotDaysJson(slotDays()));
    }

    private Object chooseSlot(Req r) {
        Cart cart = cart(r);
        if (cart == null || cart.temp == null)
            return map("code", 400, "message", "Please choose a delivery address first");
        // Passing true means an express slot chosen here carries the express charge.
        String refusal = setSlot(cart.temp, r.json(), true);
        return refusal != null ? map("code", 409, "message", refusal) : map("code", 200, "message", "Delivery slot saved");
    }

    /** Deliver-now itself ({slotId} as offered), or a later slot picked from "more options". */
    private Object chooseDeliverNow(Req r) {
        Cart cart = cart(r);
        if (cart == null || cart.temp == null)
            return map("code", 400, "message", "Please choose a delivery address first");
        TempOrder temp = cart.temp;
        JsonObject body = r.json();
        // A slot chosen from the deliver-now screen's other options is taken with expressCharged
        // false. It carries no express charge even when the slot is an express one.
        if (body.has("deliverNowTimeSlot") && body.get("deliverNowTimeSlot").isJsonObject()) {
            String refusal = setSlot(temp, body.getAsJsonObject("deliverNowTimeSlot"), false);
            return refusal != null ? map("code", 409, "message", refusal) : map("code", 200, "message", "Delivery slot saved");
        }
        // The slotId must equal the last offer. An older offer, or no offer since this TempOrder
        // was made, is refused.
        if (temp.nowSlotId == null || !temp.nowSlotId.equals(string(body, "slotId")))
            return map("code", 409, "message", "Deliver-now has expired. Please try again.");
        temp.deliverNow = true;
        // Clearing the slot and express leaves deliver-now as the only way of delivery. bill then
        // adds the deliver-now charge instead of the express one.
        temp.slot = null;
        temp.express = false;
        return map("code", 200, "message", "Your order will be delivered now");
    }

    /** The charges the payment screen adds to a bill of this total. */
    private Object charges(Req r) {
        Cart cart = cart(r);
        // The total comes from the path, as in checkout/charges/349.5. A non-number reads as 0.
        double total = toDouble(r.param(0), 0);
        boolean deliverNow = cart != null && cart.temp != null && cart.temp.deliverNow;
        Catalogue.Charges c = catalogue.charges;
        // Packaging and express are always listed at their full price. Only the deliver-now charge
        // depends on this order: it is 0 unless deliver-now was chosen and the total is below
        // deliverNowFreeFrom.
        return map("packagingCharge", money(c.packaging), "expressDelvCharge", money(c.express),
                "deliverNowCharge", money(deliverNowCharge(deliverNow, total)),
                "expressDelivery", map("header", c.expressHeader, "message", c.expressMessage));
    }

    /** The user's points, what meal passes may pay for (food only), and the discount applied. */
    private Object rewards(Req r) {
        User user = user(r);
        Cart cart = cart(r);
        TempOrder temp = cart == null ? null : cart.temp;
        // Meal passes may cover the food total but no more than the whole bill, rounded down to
        // whole rupees. For example, food of 180.60 in a bill of 420 allows 180.
        double mealPasses = cart == null ? 0 : Math.floor(Math.min(foodTotal(cart), bill(cart)));
        Map<String, Object> reply = map("code", 200, "banyaPoints", user == null ? 0.0 : user.points,
                "sodexo", mealPasses, "message", temp != null && temp.discount != null ? temp.discount.message : "");
        // The applied amounts are only added when a discount exists.
        if (temp != null && temp.discount != null) {
            reply.put("discount", temp.discount.amount);
            reply.put("banyaPointsApplied", temp.discount.points);
            reply.put("sodexoApplied", temp.discount.mealPasses);
        }
        return reply;
    }

    /** Points (1), meal passes (2) or an e-coupon (3); a new discount replaces the one applied. */
    private Object applyDiscount(Req r) {
        JsonObject body = r.json();
        // The value is trimmed before discount reads it.
        return discount(r, integer(body, "discountCode", 0), nonNull(string(body, "discountValue")).trim());
    }

    private Object discount(Req r, int code, String value) {
        User user = user(r);
        Cart cart = cart(r);
        if (user == null || cart == null || cart.temp == null)
            return map("code", 400, "message", "Please choose a delivery address first");
        // The bill includes the order's charges, and each kind of discount is capped against this
        // figure.
        double bill = bill(cart);
        Discount discount = new Discount();
        if (code == 1 || code == 2) {
            // The value must be 1 to 7 digits and not zero. "007" passes as 7, while "-5", "2.5"
            // and a blank value are refused.
            if (!value.matches("\\d{1,7}") || Integer.parseInt(value) == 0)
                return map("code", 400, "message", "Please enter a number above 0");
            int amount = Integer.parseInt(value);
            if (code == 1) {
                // For example, 150 points at a pointValue of 0.5 take 75 rupees off.
                double rupees = amount * catalogue.rewards.pointValue;
                if (amount > user.points)
                    return map("code", 400, "message", "You have only " + (int) user.points + " points");
                // With a bill of 60 and a pointValue of 0.5, the limit is 120 points.
                if (rupees > bill)
                    return map("code", 400, "message", "You can redeem at most " + (int) Math.floor(bill / catalogue.rewards.pointValue)
                            + " points on this bill");
                discount.points = amount;
                discount.amount = round(rupees);
                discount.message = amount + " points redeemed: \u20b9" + money(rupees) + " off";
            } else {
                // The same limit rewards reports, so the screen and the check agree.
                double limit = Math.floor(Math.min(foodTotal(cart), bill));
                if (amount > limit)
                    return map("code", 400, "message", "Meal passes can pay for up to \u20b9" + money(limit) + " of food on this bill");
                discount.mealPasses = amount;
                discount.amount = amount;
                discount.message = "Meal passes of \u20b9" + money(amount) + " applied";
            }
        } else if (code == 3) {
            // A blank code counts as unknown without a search. coupon() matches codes ignoring
            // case and trims the code.
            Catalogue.Coupon coupon = value.isEmpty() ? null : catalogue.coupon(value);
            // Dates are compared by day in the JVM zone, on the server clock. validFrom and
            // validTo are both days on which the coupon works.
            LocalDate today = Instant.ofEpochMilli(now()).atZone(zone()).toLocalDate();
            double subtotal = subtotal(cart);
            if (coupon == null)
                return map("code", 404, "message", "This coupon code is not valid");
            if (today.isBefore(LocalDate.parse(coupon.validFrom)))
                return map("code", 400, "message", "This coupon can be used from " + coupon.validFrom);
            if (today.isAfter(LocalDate.parse(coupon.validTo)))
                return map("code", 400, "message", "This coupon expired on " + coupon.validTo);
            // The minimum is checked against the subtotal, without charges.
            if (subtotal < coupon.minBill)
                return map("code", 400, "message", "This coupon needs a bill of at least \u20b9" + money(coupon.minBill));
            if (coupon.oncePerUser && user.couponsUsed.contains(coupon.code))
                return map("code", 400, "message", "You have already used this coupon");
            // For example, 10 percent of a subtotal of 640 is 64. That is cut to a maxDiscount of
            // 50 if lower, and to the bill if the bill is smaller.
            double off = "percent".equals(coupon.type) ? subtotal * coupon.value / 100 : coupon.value;
            discount.amount = round(Math.min(Math.min(off, coupon.maxDiscount), bill));
            discount.coupon = coupon.code;
            discount.message = "Coupon " + coupon.code + " applied: \u20b9" + money(discount.amount) + " off";
        } else {
            return map("code", 400, "message", "Unknown kind of discount");
        }
        // Replaces any discount already applied, so points, meal passes and a coupon are never
        // combined on one order.
        cart.temp.discount = discount;
        return map("code", 200, "message", discount.message, "discount", discount.amount,
                "banyaPointsApplied", discount.points, "sodexoApplied", discount.mealPasses,
                "products", new ArrayList<Integer>());
    }

    private Object removeDiscount(Req r) {
        Cart cart = cart(r);
        // Answers 200 even when there is nothing to remove.
        if (cart == null || cart.temp == null || cart.temp.discount == null)
            return map("code", 200, "message", "No discount is applied");
        cart.temp.discount = null;
        return map("code", 200, "message", "Discount removed");
    }

    private Object removeAllDiscounts(Req r) {
        Cart cart = cart(r);
        // Also answers 200 when there is no cart or temporary order.
        if (cart != null && cart.temp != null)
            cart.temp.discount = null;
        return map("code", 200, "message", "All discounts removed");
    }

    /**
     * Places the order. Cash (or card) on delivery places it at once and closes the cart; an
     * online payment leaves it awaiting payment, with the cart still open.
     */
    private Object processCheckout(Req r) {
        User user = user(r);
        Cart cart = cart(r);
        // The checks run in order: a logged-in user with a cart, a non-empty cart, a chosen
        // address, then a slot or deliver-now.
        if (user == null || cart == null)
            return map("code", 401, "message", "Please log in to place your order");
        TempOrder temp = cart.temp;
        if (cart.lines.isEmpty())
            return map("code", 400, "message", "Your cart is empty");
        if (temp == null)
            return map("code", 400, "message", "Please choose a delivery address");
        if (!temp.deliverNow && temp.slot == null)
            return map("code", 400, "message", "Please choose a delivery slot");
        // The slot is checked again, because other orders may have filled it since it was chosen.
        // Deliver-now orders carry no slot and skip this check.
        if (temp.slot != null && slotFull(temp.slot))
            return map("code", 409, "message", "Your delivery slot is no longer free. Please choose another one.");
        double subtotal = subtotal(cart);
        double minimum = minimumBill(temp.area);
        if (subtotal < minimum)
            return map("code", 400, "message", "The minimum bill is \u20b9" + money(minimum));
        JsonObject body = r.json();
        double bill = bill(cart);
        // The app's total must match the server's bill within 0.01. A missing totalAmount reads as
        // -1, so it is refused for any bill.
        if (Math.abs(doubleValue(body, "totalAmount", -1) - bill) > 0.01)
            return map("code", 409, "message", "Your bill is now \u20b9" + money(bill) + ". Please review your order.");
        String mode = nonNull(string(body, "paymentMode"));
        boolean onDelivery = COD.equals(mode) || CARD_ON_DELIVERY.equals(mode);
        Discount discount = temp.discount;
        // For example, a bill of 520 with a discount of 75 leaves 445 to pay.
        double payable = round(bill - (discount == null ? 0 : discount.amount));
        // Payment on delivery is refused in an area without cash on delivery, unless the discount
        // covers the whole bill.
        if (onDelivery && temp.hideCod && payable > 0)
            return map("code", 400, "message", "Payment on delivery is not offered for " + temp.area.areaName);
        // The user may have spent points since the discount was applied.
        if (discount != null && discount.points > user.points)
            return map("code", 400, "message", "You have only " + (int) user.points + " points");

        // An earlier unpaid attempt at this cart gives way to this one
        for (Order earlier : orders.values()) {
            if (earlier.cartId == cart.id && AWAITING_PAYMENT.equals(earlier.status))
                cancel(earlier, "Replaced by bill " + nextBillNo);
        }
        // The remark above named nextBillNo before it was used here, so it names this new bill.
        Order order = new Order(nextBillNo++, user.id, cart.id);
        for (Line line : cart.lines.values()) {
            Catalogue.Sku sku = sku(line.skuId);
            // Each line is copied into the order as text: name, brand, pack, quantity and amount.
            // Later changes to the catalogue or cart leave the bill as it was.
            order.lines.add(new String[] { sku.product.productName, sku.product.brandName,
                    sku.weight + " " + sku.unit, String.valueOf(line.qty), money(sku.amount * line.qty) });
        }
        order.subtotal = subtotal;
        // Charges are whatever bill added to the subtotal: the bag, express and deliver-now.
        order.charges = round(bill - subtotal);
        order.discount = discount;
        order.payable = payable;
        order.paymentMode = mode;
        order.address = temp.address.line() + ", " + temp.area.areaName + " " + temp.address.pincode;
        order.slot = temp.slot;
        order.slotText = temp.deliverNow ? "now, by " + TIME.format(Instant.ofEpochMilli(temp.nowBy).atZone(zone()))
                : slotText(temp.slot);
        order.instruction = temp.instruction;
        orders.put(order.billNo, order);
        if (discount != null) {
            // Points and the coupon are taken when the order is made, even if it then awaits
            // payment; cancel gives them back.
            addPoints(user, -discount.points, "Redeemed on bill " + order.billNo);
            if (discount.coupon != null)
                user.couponsUsed.add(discount.coupon);
        }
        // Payment on delivery, or nothing to pay, places the order at once, which earns points and
        // closes the cart. Otherwise the order waits and the cart stays open.
        if (onDelivery || payable == 0) {
            place(order, user, cart);
        } else {
            order.status = AWAITING_PAYMENT;
        }
        // The bill number is sent as the message, and customMessage is only filled for a placed
        // deliver-now order.
        return map("code", 200, "message", String.valueOf(order.billNo), "customMessage",
                temp.deliverNow && PLACED.equals(order.status) ? "Your order will reach you " + order.slotText + "." : "");
    }

    /** Points won in the game, once for a placed order of the user's. */
    private Object creditGamePoints(Req r) {
        JsonObject body = r.json();
        // The user comes from the body's userId, not the header.
        User user = users.get(integer(body, "userId", 0));
        Order order = orders.get(integer(body, "billNo", 0));
        double points = doubleValue(body, "banyaPoints", 0);
        if (user == null || order == null || order.userId != user.id || !PLACED.equals(order.status))
            return map("code", 400, "message", "This order can't earn game points");
        if (order.gamePointsCredited)
            return map("code", 400, "message", "Game points have already been added for this order");
        // For example, 37.8 points are accepted and floored to 37, while 0 and 100.5 are refused.
        if (points <= 0 || points > 100)
            return map("code", 400, "message", "A game earns between 1 and 100 points");
        // Set before the points are added, so each bill earns game points once.
        order.gamePointsCredited = true;
        addPoints(user, Math.floor(points), "Game on bill " + order.billNo);
        return map("code", 200, "message", (int) Math.floor(points) + " points added");
    }

    // ---------------------------------------------------------------- Online payment

    /** Signs an online payment for an order awaiting it; the plain-text reply is the signature. */
    private Object paymentSignature(Req r) {
        Map<String, String> form = r.form();
        Order order = orders.get(toInt(form.get("merchantTxnId"), 0));
        // The order must be awaiting payment, and the posted amount must equal its payable amount
        // within 0.01.
        if (order == null || !AWAITING_PAYMENT.equals(order.status)
                || Math.abs(toDouble(form.get("orderAmount"), -1) - order.payable) > 0.01)
            return new Reply(400, TEXT, "No order awaits this payment");
        Payment payment = new Payment();
        // HMAC-SHA1 with the merchant secret over the four fields joined in this order, with a
        // missing field counting as empty. The gateway page's secSignature must repeat it exactly.
        payment.signature = hmac(nonNull(form.get("vanityUrl")) + nonNull(form.get("orderAmount"))
                + nonNull(form.get("merchantTxnId")) + nonNull(form.get("currency")));
        // A newer signature for the same bill replaces the earlier record.
        payments.put(order.billNo, payment);
        return new Reply(200, TEXT, payment.signature);
    }

    /**
     * The payment gateway's stand-in page. The gateway is a billing service, so this page takes
     * no payment: it records the payment as unpaid and hands the app a FAILURE through the
     * return page.
     */
    private Object gatewayPage(Req r) {
        Map<String, String> form = r.form();
        int billNo = toInt(form.get("merchantTxnId"), 0);
        Payment payment = payments.get(billNo);
        String message;
        // The posted signature is compared as text with the one stored for this bill.
        if (payment == null || !payment.signature.equals(form.get("secSignature"))) {
            message = "The payment request could not be verified.";
        } else {
            // Only a verified request updates the record.
            payment.status = "unpaid";
            message = "This payment page takes no payment, so bill " + billNo + " stays unpaid.";
        }
        // paymentMode takes precedence over cardType when both are posted. An empty mode is left
        // out of the return form.
        String mode = form.containsKey("paymentMode") ? form.get("paymentMode") : nonNull(form.get("cardType"));
        // The return form carries txStatus FAILURE whether or not the request was verified. The
        // script submits it after 1.5 seconds, and every posted value goes through esc before it
        // enters the HTML.
        String body = "<p>Amount: \u20b9" + esc(nonNull(form.get("orderAmount"))) + "</p><p>" + esc(message) + "</p>"
                + "<form id=\"ret\" method=\"post\" action=\"" + API + "payment/return\">"
                + hidden("txStatus", "FAILURE") + hidden("txId", "TX" + billNo) + hidden("txMsg", message)
                + (mode.isEmpty() ? "" : hidden("paymentMode", mode)) + hidden("amount", nonNull(form.get("orderAmount")))
                + "<button type=\"submit\">Back to the shop</button></form>"
                + "<script>setTimeout(function(){document.getElementById('ret').submit();},1500);</script>";
        return new Reply(200, HTML, page("Payment", body));
    }

    /** Where the payment page returns: it gives the app the payment's outcome as JSON. */
    private Object paymentReturnPage(Req r) {
        Map<String, String> form = r.form();
        Map<String, Object> outcome = map("txStatus", nonNull(form.get("txStatus")), "txId", nonNull(form.get("txId")),
                "txMsg", nonNull(form.get("txMsg")), "amount", nonNull(form.get("amount")));
        // No payment mode when none was chosen
        if (form.containsKey("paymentMode"))
            outcome.put("paymentMode", form.get("paymentMode"));
        String literal = new Gson().toJson(gson.toJson(outcome));
        // window.Android is tested first, so the page only shows the text when it is opened
        // without the app's bridge.
        String body = "<p>Payment " + esc(nonNull(form.get("txStatus")).toLowerCase(Locale.ROOT)) + ": "
                + esc(nonNull(form.get("txMsg"))) + "</p>"
                + "<script>if (window.Android) { Android.loadWalletResponse(" + literal + "); }</script>";
        return new Reply(200, HTML, page("Payment", body));
    }

    /** The app reports a payment the gateway took; the gateway's record must say so. */
    private Object paymentStatus(Req r) {
        Map<String, String> form = r.form();
        int billNo = toInt(form.get("billNo"), 0);
        Order order = orders.get(billNo);
        Payment payment = payments.get(billNo);
        User user = user(r);
        // The bill must be the caller's and still awaiting payment, and the gateway's record for
        // it must say "paid".
        if (order == null || user == null || order.userId != user.id || !AWAITING_PAYMENT.equals(order.status)
                || payment == null || !"paid".equals(payment.status))
            return map("status", "false");
        // Closes the order's own cart, whichever cart the user holds now.
        place(order, user, carts.get(order.cartId));
        return map("status", "true");
    }

    /** An order whose online payment failed or was left is cancelled; its points come back. */
    private Object cancelOrder(Req r) {
        Map<String, String> form = r.form();
        Order order = orders.get(toInt(form.get("billNo"), 0));
        User user = user(r);
        // Only a bill of the caller's that still awaits payment can be cancelled here.
        if (order == null || user == null || order.userId != user.id || !AWAITING_PAYMENT.equals(order.status))
            return map("status", "false");
        // The posted remark becomes part of the order's remark. An empty remark gives just
        // "Cancelled".
        cancel(order, nonNull(form.get("paymentRemark")));
        return map("status", "true");
    }

    // ---------------------------------------------------------------- Pages

    private Object ordersPage(Req r) {
        // The page reads user_id from the posted form, not the userId header.
        User user = users.get(toInt(r.form().get("user_id"), 0));
        if (user == null)
            return new Reply(200, HTML, page("My Orders", "<p>Please log in to see your orders.</p>"));
        StringBuilder body = new StringBuilder();
        // Newest bill first.
        List<Order> mine = ordersOf(user);
        if (mine.isEmpty())
            body.append("<p>You have no orders yet.</p>");
        for (Order order : mine) {
            body.append("<h3>Bill ").append(order.billNo).append(" &middot; ").append(esc(order.status)).append("</h3>")
                    .append("<p>Ordered ").append(esc(DATE_TIME.format(Instant.ofEpochMilli(order.placedAt).atZone(zone()))))
                    .append("<br>Delivery ").append(esc(order.slotText)).append("<br>").append(esc(order.address))
                    .append("<br>Payment: ").append(esc(order.paymentMode)).append("</p><table>")
                    .append("<tr><th>Item</th><th>Pack</th><th>Qty</th><th>\u20b9</th></tr>");
            for (String[] line : order.lines) {
                // Each row shows the brand and then the name. Names and packs are escaped;
                // quantity and amount are numbers already formatted as text.
                body.append("<tr><td>").append(esc(line[1] + " " + line[0])).append("</td><td>").append(esc(line[2]))
                        .append("</td><td>").append(line[3]).append("</td><td>").append(line[4]).append("</td></tr>");
            }
            body.append("<tr><td colspan=\"3\">Items</td><td>").append(money(order.subtotal)).append("</td></tr>")
                    .append("<tr><td colspan=\"3\">Charges</td><td>").append(money(order.charges)).append("</td></tr>");
            if (order.discount != null) {
                body.append("<tr><td colspan=\"3\">").append(esc(order.discount.message)).append("</td><td>-")
                        .append(money(order.discount.amount)).append("</td></tr>");
            }
            body.append("<tr><th colspan=\"3\">Total</th><th>").append(money(order.payable)).append("</th></tr></table>");
            if (!order.instruction.isEmpty())
                body.append("<p>Instructions: ").append(esc(order.instruction)).append("</p>");
            // Only a cancelled order has a remark.
            if (order.remark != null)
                body.append("<p>").append(esc(order.remark)).append("</p>");
        }
        return new Reply(200, HTML, page("My Orders", body.toString()));
    }

    private Object pointsPage(Req r) {
        User user = users.get(toInt(r.form().get("user_id"), 0));
        if (user == null)
            return new Reply(200, HTML, page("Points", "<p>Please log in to see your points.</p>"));
        StringBuilder body = new StringBuilder();
        // Points are shown truncated to a whole number, with their worth at pointValue. For
        // example, 240 points at 0.5 are worth 120.00.
        body.append("<p>You have <b>").append((int) user.points).append("</b> points, worth \u20b9")
                .append(money(user.points * catalogue.rewards.pointValue)).append(". Every \u20b9")
                .append(money(catalogue.rewards.rupeesPerPoint)).append(" you pay earns a point.</p><table>")
                .append("<tr><th>Date</th><th>What for</th><th>Points</th></tr>");
        // Walks the log from the end, so the newest entry comes first.
        for (int i = user.pointsLog.size() - 1; i >= 0; i--) {
            PointsEntry entry = user.pointsLog.get(i);
            body.append("<tr><td>").append(esc(DATE_TIME.format(Instant.ofEpochMilli(entry.time).atZone(zone()))))
                    .append("</td><td>").append(esc(entry.text)).append("</td><td>")
                    .append(entry.points > 0 ? "+" : "").append((int) entry.points).append("</td></tr>");
        }
        body.append("</table>");
        return new Reply(200, HTML, page("Points", body.toString()));
    }

    /** The user's ratings, and a form to rate the latest unrated order (it posts back here). */
    private Object feedbackPage(Req r) {
        Map<String, String> form = r.form();
        User user = users.get(toInt(form.get("user_id"), 0));
        if (user == null)
            return new Reply(200, HTML, page("Feedback", "<p>Please log in to give feedback.</p>"));
        StringBuilder body = new StringBuilder();
        // A posted rating is handled before the page is drawn, so the page already lists it and
        // offers the next unrated order.
        if (form.containsKey("rating")) {
            Order order = orders.get(toInt(form.get("billNo"), 0));
            int rating = toInt(form.get("rating"), -1);
            // The same rules as npsAnswer: the caller's own order, not yet rated, rated 0 to 10.
            if (order != null && order.userId == user.id && order.rating == null && rating >= 0 && rating <= 10) {
                order.rating = rating;
                if (!nonNull(form.get("comment")).trim().isEmpty())
                    order.reasons.add(form.get("comment").trim());
                body.append("<p>Thank you for rating bill ").append(order.billNo).append(".</p>");
            } else {
                body.append("<p>That order can't be rated.</p>");
            }
        }
        Order unrated = unratedOrder(user);
        if (unrated != null) {
            // The form posts back to this page, with user_id and billNo in hidden fields. The
            // choice lists 10 down to 0.
            body.append("<form method=\"post\">").append(hidden("user_id", String.valueOf(user.id)))
                    .append(hidden("billNo", String.valueOf(unrated.billNo)))
                    .append("<p>").append(esc(catalogue.nps.ratingQuestion)).append(" (bill ").append(unrated.billNo)
                    .append(")</p><select name=\"rating\">");
            for (int i = 10; i >= 0; i--)
                body.append("<option>").append(i).append("</option>");
            body.append("</select><p><textarea name=\"comment\" placeholder=\"Anything to add?\"></textarea></p>")
                    .append("<button type=\"submit\">Send</button></form>");
        } else if (!form.containsKey("rating")) {
            body.append("<p>You have no order waiting for a rating.</p>");
        }
        boolean any = false;
        for (Order order : ordersOf(user)) {
            if (order.rating == null)
                continue;
            // The table head is written only before the first rated order.
            if (!any)
                body.append("<h3>Your ratings</h3><table><tr><th>Bill</th><th>Rating</th><th>Notes</th></tr>");
            any = true;
            body.append("<tr><td>").append(order.billNo).append("</td><td>").append(order.rating).append("/10</td><td>")
                    .append(esc(join(order.reasons))).append("</td></tr>");
        }
        if (any)
            body.append("</table>");
        return new Reply(200, HTML, page("Feedback", body.toString()));
    }

    private Object termsPage(Req r) {
        Catalogue.Rewards rewards = catalogue.rewards;
        // Every figure comes from the catalogue, so the terms follow its charges and rewards.
        String body = "<ol><li>Orders are delivered in the slot you choose. The minimum bill is \u20b9"
                + money(catalogue.minimumBill) + ", except where only deliver-now orders are taken.</li>"
                + "<li>Express slots cost \u20b9" + money(catalogue.charges.express) + "; deliver-now costs \u20b9"
                + money(catalogue.charges.deliverNow) + " on bills below \u20b9" + money(catalogue.charges.deliverNowFreeFrom)
                + "; a plastic bag costs \u20b9" + money(catalogue.charges.packaging) + ".</li>"
                + "<li>Every \u20b9" + money(rewards.rupeesPerPoint) + " paid earns one point, worth \u20b9"
                + money(rewards.pointValue) + " on a later bill. New accounts get " + rewards.signupBonus + " points.</li>"
                + "<li>An order paid online that is not paid is cancelled, and points used on it are returned.</li>"
                + "<li>Accounts are for people aged 18 or over.</li></ol>";
        return new Reply(200, HTML, page("Terms and Conditions", body));
    }

    // ---------------------------------------------------------------- Rules and lookups

    private User user(Req r) {
        return users.get(r.userId());
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            // A null email matches nobody. The trimmed input is compared with each stored email
            // ignoring case.
            if (email != null && user.email.equalsIgnoreCase(email.trim()))
                return user;
        }
        return null;
    }

    /** The request's cart: a user's own, or an open guest cart named by the cartId header. */
    private Cart cart(Req r) {
        User user = user(r);
        if (user != null)
            return userCart(user, r);
        Cart cart = carts.get(r.cartId());
        // A guest is never given a closed cart or a cart owned by a user.
        return cart != null && cart.open && cart.owner == 0 ? cart : null;
    }

    private Cart userCart(User user, Req r) {
        Cart cart = carts.get(user.cartId);
        // A user without an open cart gets a new one in the request's city, and its id is saved on
        // the user. This covers a cartId of 0 after place.
        if (cart == null || !cart.open) {
            cart = newCart(user.id, r.cityCode());
            user.cartId = cart.id;
        }
        return cart;
    }

    private Cart newCart(int owner, int city) {
        // The owner and city are set at creation. A guest cart has owner 0.
        Cart cart = new Cart(nextCartId++, owner, city);
        carts.put(cart.id, cart);
        return cart;
    }

    private String cityName(int cityCode) {
        // A code is mapped to its parent city first. An unknown code reads "this city".
        Catalogue.City city = catalogue.city(catalogue.parentCity(cityCode));
        return city == null ? "this city" : city.cityName;
    }

    private Catalogue.Sku sku(int skuId) {
        // Null for an unknown id.
        return catalogue.skuById.get(skuId);
    }

    private static boolean inCity(Catalogue.Category category, int city) {
        // A category without a cities list is in every city.
        return category.cities == null || category.cities.contains(city);
    }

    /** In stock, and in an aisle the city has. */
    private boolean sellable(Catalogue.Product product, int cityCode) {
        // The stock tag is checked first. A product's aisle is the category of its sub-category,
        // and the code is mapped to its parent city.
        return !product.tags.contains("outofstock")
                && inCity(catalogue.categoryBySub.get(product.subcatId), catalogue.parentCity(cityCode));
    }

    /** A sub-category's products, or a special list's (every product with its tag). */
    private List<Catalogue.Product> productsOf(int subCatId, int cityCode) {
        Catalogue.SubCategory sub = catalogue.subById.get(subCatId);
        List<Catalogue.Product> found = new ArrayList<Catalogue.Product>();
        if (sub == null)
            return found;
        for (Catalogue.Product product : catalogue.products) {
            // A tagged sub-category collects every product carrying its tag, from any aisle. An
            // ordinary one collects only products whose subcatId is its own. Unsellable products
            // are left out either way.
            boolean member = sub.tag != null ? product.tags.contains(sub.tag) : product.subcatId == subCatId;
            if (member && sellable(product, cityCode))
                found.add(product);
        }
        return found;
    }

    /** Products whose name, brand, sub-category or category hold every word of the term. */
    private List<Catalogue.Product> search(String term, int cityCode) {
        final List<Catalogue.Product> found = new ArrayList<Catalogue.Product>();
        // The term is split on runs of anything but letters and digits, so "brown-bread 400g"
        // gives brown, bread and 400g.
        String[] words = nonNull(term).toLowerCase(Locale.ROOT).trim().split("[^\\p{L}\\p{N}]+");
        // A term shorter than two characters after trimming finds nothing.
        if (nonNull(term).trim().length() < 2)
            return found;
        for (Catalogue.Product product : catalogue.products) {
            String text = (product.productName + " " + product.brandName + " " + catalogue.subById.get(product.subcatId).name
                    + " " + catalogue.categoryBySub.get(product.subcatId).catName).toLowerCase(Locale.ROOT);
            // Starts from whether the product can be sold, so an unsellable product is left out
            // whatever its words.
            boolean all = sellable(product, cityCode);
            // Each word is a substring test, so "milk" also matches "buttermilk".
            for (String word : words)
                all &= text.contains(word);
            if (all)
                found.add(product);
        }
        // The first word decides the ranking in the sort below.
        final String first = words.length > 0 ? words[0] : "";
        Collections.sort(found, new Comparator<Catalogue.Product>() {
            @Override
            public int compare(Catalogue.Product a, Catalogue.Product b) {
                boolean aName = a.productName.toLowerCase(Locale.ROOT).contains(first);
                boolean bName = b.productName.toLowerCase(Locale.ROOT).contains(first);
                // Products whose name holds the first word come first. Within each group, names
                // sort in String order, which is case-sensitive.
                return aName != bName ? (aName ? -1 : 1) : a.productName.compareTo(b.productName);
            }
        });
        return found;
    }

    private Map<String, Object> products(List<Catalogue.Product> products, int filterSubcatId) {
        List<Object> list = new ArrayList<Object>();
        for (Catalogue.Product product : products)
            list.add(productJson(product, filterSubcatId == 0 ? product.subcatId : filterSubcatId));
        return map("productData", list);
    }

    private Map<String, Object> productJson(Catalogue.Product product, int filterSubcatId) {
        Catalogue.Category category = catalogue.categoryBySub.get(product.subcatId);
        List<Object> skus = new ArrayList<Object>();
        for (Catalogue.Sku sku : product.skus) {
            // The offers followed by the features, with duplicates kept.
            List<Integer> info = new ArrayList<Integer>(product.offers);
            info.addAll(product.features);
            List<String> offerNames = new ArrayList<String>();
            for (Integer offer : product.offers)
                offerNames.add(catalogue.tag(offer).tagName);
            // The product's fields are repeated in each pack entry. The discount is mrp minus
            // price, rounded to paise: 60 - 52.5 gives 7.5.
            skus.add(map("skuId", sku.skuId, "mrp", sku.mrp, "amount", sku.amount, "discount", round(sku.mrp - sku.amount),
                    "description", product.description, "skuDescription", unitPrice(sku),
                    "masterDescription", product.description, "weight", sku.weight, "unit", sku.unit,
                    "weightCode", sku.weightCode, "maxCart", sku.maxCart, "imagePath", "", "productTag", product.tags,
                    "imagePathList2", new ArrayList<String>(), "productTagSpecialFeaturesId", product.features,
                    "productTagAddtionalInfoId", info, "productTagGridVisibleId", product.offers,
                    "productTagGridVisible", offerNames));
        }
        return map("productId", product.productId, "brandName", product.brandName, "productName", product.productName,
                "catId", category.catId, "catName", category.catName, "subcatId", product.subcatId,
                "subcatName", catalogue.subById.get(product.subcatId).name, "primarySubCategory", product.subcatId,
                "position", position(product), "nutrientValue", product.nutrientValue,
                "filterSubcatId", filterSubcatId, "sku", skus);
    }

    /** The product's place in its sub-category, from 1. */
    private int position(Catalogue.Product product) {
        // Counts the products of the same sub-category up to and including this one, in catalogue
        // order. The third product of a sub-category gets 3, whatever other products lie between.
        int position = 0;
        for (Catalogue.Product other : catalogue.products) {
            if (other.subcatId == product.subcatId)
                position++;
            if (other == product)
                break;
        }
        return position;
    }

    /** The price per kg, litre or piece, e.g. "₹120.00 per kg". */
    private static String unitPrice(Catalogue.Sku sku) {
        // A weight that is not a number counts as 1.
        double weight = toDouble(sku.weight, 1);
        if ("g".equals(sku.unit))
            return "\u20b9" + money(sku.amount * 1000 / weight) + " per kg";
        if ("ml".equals(sku.unit))
            return "\u20b9" + money(sku.amount * 1000 / weight) + " per L";
        // Any other unit is priced per one of it, with "pcs" shown as "piece". For example, 6 pcs
        // at 30 gives 5.00 per piece.
        return "\u20b9" + money(sku.amount / weight) + " per " + ("pcs".equals(sku.unit) ? "piece" : sku.unit);
    }

    private Map<String, Object> cartLineJson(Line line, Catalogue.Sku sku) {
        Catalogue.Product product = sku.product;
        Catalogue.Category category = catalogue.categoryBySub.get(product.subcatId);
        // deleted is 0 on every line, because removed lines leave the map instead of being
        // flagged.
        return map("skuId", sku.skuId, "productId", product.productId, "qty", line.qty, "maxCart", sku.maxCart,
                "deleted", 0, "modifiedDateTime", line.modified, "productPrice", sku.amount, "mrp", sku.mrp,
                "amount", sku.amount, "discount", round(sku.mrp - sku.amount), "brandName", product.brandName,
                "productName", product.productName, "catId", category.catId, "catName", category.catName,
                "subcatId", product.subcatId, "subcatName", catalogue.subById.get(product.subcatId).name,
                "primarySubCategory", product.subcatId, "position", position(product),
                "description", product.description, "weight", sku.weight, "unit", sku.unit,
                "weightCode", sku.weightCode, "imagePath", "");
    }

    /** Adds packs to the cart on top of what is there, each up to its maxCart; says what went in. */
    private Object addItemsToCart(Cart cart, List<int[]> items, long time, int cityCode) {
        int added = 0;
        List<String> capped = new ArrayList<String>();
        List<String> left = new ArrayList<String>();
        for (int[] item : items) {
            Catalogue.Sku sku = sku(item[0]);
            // Unknown packs and quantities of 0 or less are skipped silently. Unsellable products
            // are named in the message.
            if (sku == null || item[1] <= 0)
                continue;
            if (!sellable(sku.product, cityCode)) {
                left.add(sku.product.productName);
                continue;
            }
            Line line = cart.lines.get(sku.skuId);
            // For example, 4 in the cart plus 3 from the list with maxCart 5 stores 5 and names
            // the product as "(5)".
            int wanted = (line == null ? 0 : line.qty) + item[1];
            if (wanted > sku.maxCart)
                capped.add(sku.product.productName + " (" + sku.maxCart + ")");
            // A pack that was capped still counts as added.
            cart.lines.put(sku.skuId, new Line(sku.skuId, Math.min(wanted, sku.maxCart), time));
            added++;
        }
        if (added == 0)
            return map("code", 400, "message", "None of these products can be added to your cart");
        // Gives, for example, "2 products added to your cart. Most you can have: Rice (5)".
        String message = added + (added == 1 ? " product" : " products") + " added to your cart";
        if (!capped.isEmpty())
            message += ". Most you can have: " + join(capped);
        if (!left.isEmpty())
            message += ". Not available: " + join(left);
        return map("code", 200, "message", message);
    }

    private String listNameRefusal(User user, String name) {
        // The checks run in order: a logged-in user, a non-empty name, at most 30 characters, no
        // list with the same name ignoring case, then fewer than 10 lists.
        String trimmed = nonNull(name).trim();
        if (user == null)
            return "Please log in";
        if (trimmed.isEmpty())
            return "Please enter a name for the list";
        if (trimmed.length() > 30)
            return "A list name can have up to 30 characters";
        for (GroceryList list : user.lists.values()) {
            if (list.name.equalsIgnoreCase(trimmed))
                return "You already have a list named \"" + list.name + "\"";
        }
        // The duplicate check comes before the count, so a taken name is reported even when the
        // user already has 10 lists.
        if (user.lists.size() >= 10)
            return "You can keep up to 10 lists";
        return null;
    }

    private GroceryList newList(User user, String name) {
        GroceryList list = new GroceryList(nextListId++, name);
        user.lists.put(list.id, list);
        return list;
    }

    private List<Object> listSummaries(User user, int cityCode) {
        List<Object> summaries = new ArrayList<Object>();
        for (GroceryList list : user.lists.values()) {
            int inStock = 0;
            for (Integer skuId : list.items.keySet()) {
                if (sellable(sku(skuId).product, cityCode))
                    inStock++;
            }
            // totalItems counts every pack in the list; inStock and sumTotal count only those the
            // city sells.
            summaries.add(map("listId", list.id, "listName", list.name, "totalItems", list.items.size(),
                    "inStock", inStock, "sumTotal", activeTotal(list, cityCode)));
        }
        return summaries;
    }

    private List<Object> skuSummaries(User user, int skuId) {
        List<Object> summaries = new ArrayList<Object>();
        for (GroceryList list : user.lists.values()) {
            ListItem item = list.items.get(skuId);
            // Quantity 0 marks a list that doesn't hold the pack.
            summaries.add(map("listId", list.id, "listName", list.name, "skuId", skuId,
                    "quantity", item == null ? 0 : item.qty));
        }
        return summaries;
    }

    private List<Object> listProducts(GroceryList list, int cityCode) {
        List<Object> products = new ArrayList<Object>();
        for (Map.Entry<Integer, ListItem> entry : list.items.entrySet()) {
            Catalogue.Sku sku = sku(entry.getKey());
            Catalogue.Product product = sku.product;
            boolean active = sellable(product, cityCode);
            // Out of stock is reported apart from a product whose aisle the city lacks.
            String inactive = active ? "" : product.tags.contains("outofstock") ? "Out of stock"
                    : "Not sold in " + cityName(cityCode);
            products.add(map("skuId", sku.skuId, "listId", list.id, "quantity", entry.getValue().qty,
                    "active", active ? 1 : 0, "inactiveMsg", inactive, "skuSelected", false, "amount", sku.amount,
                    "mrp", sku.mrp, "maxcart", sku.maxCart,
                    "maxCartMsg", "You cannot add more than " + sku.maxCart + " quantity",
                    "brandName", product.brandName, "productName", product.productName, "weight", sku.weight,
                    "unit", sku.unit, "imagePathList", new ArrayList<String>(),
                    "lastTimeModified", entry.getValue().modified));
        }
        return products;
    }

    /** What the list's products that can be bought cost, price × quantity. */
    private double activeTotal(GroceryList list, int cityCode) {
        double total = 0;
        for (Map.Entry<Integer, ListItem> entry : list.items.entrySet()) {
            Catalogue.Sku sku = sku(entry.getKey());
            // A pack the city cannot sell adds nothing, so the total covers only what could go
            // into the cart.
            if (sellable(sku.product, cityCode))
                total += sku.amount * entry.getValue().qty;
        }
        return round(total);
    }

    /** Logs the user in: the guest's cart goes into the user's cart. */
    private Object loggedIn(User user, Req r, String message) {
        // The user's cart is fetched first, made if needed, so it exists before the guest's lines
        // go in.
        Cart cart = userCart(user, r);
        Cart guestCart = carts.get(r.cartId());
        // Only an open guest cart without an owner, other than the user's own, is merged.
        if (guestCart != null && guestCart != cart && guestCart.open && guestCart.owner == 0) {
            for (Line line : guestCart.lines.values()) {
                Catalogue.Sku sku = sku(line.skuId);
                Line mine = cart.lines.get(line.skuId);
                // Quantities add up to maxCart. For example, 3 from the guest cart and 2 already
                // held with maxCart 4 give 4. The newer of the two times is kept.
                int quantity = Math.min(sku.maxCart, line.qty + (mine == null ? 0 : mine.qty));
                cart.lines.put(line.skuId, new Line(line.skuId, quantity,
                        Math.max(line.modified, mine == null ? 0 : mine.modified)));
            }
            // The guest cart is closed, so cart(r) no longer gives it to a guest.
            guestCart.open = false;
        }
        // The user's cart takes the request's city code.
        cart.city = r.cityCode();
        return map("code", 200, "message", message, "details", profileJson(user, r));
    }

    private Map<String, Object> profileJson(User user, Req r) {
        List<Object> addresses = new ArrayList<Object>();
        for (int i = 0; i < user.addresses.size(); i++)
            addresses.add(addressJson(user.addresses.get(i), i + 1));
        // Reading cartId here makes a cart if the user has none open.
        return map("userId", user.id, "cartId", userCart(user, r).id, "firstname", user.firstname,
                "lastname", user.lastname, "email", user.email, "mobile", user.mobile, "gender", user.gender,
                "dateOfBirth", user.dateOfBirth, "addressList", addresses);
    }

    private Map<String, Object> addressJson(Address address, int position) {
        Catalogue.Area area = catalogue.area(address.areaId);
        // The city shown is the area's parent city.
        Catalogue.City city = catalogue.city(area.parentCityCode);
        return map("address", address.line(), "flatNo", address.flatNo, "buildingName", address.buildingName,
                "streetName", address.streetName, "landmark", address.landmark, "areaId", area.areaId,
                "areaName", area.areaName, "pincode", address.pincode, "cityCode", city.cityCode,
                "cityName", city.cityName, "stateName", city.stateName, "countryName", city.countryName,
                "position", position);
    }

    /** Why a profile's personal details can't be taken, or null. */
    private static String detailsRefusal(JsonObject body) {
        // The checks run in order: both names, gender, mobile, date of birth, then age.
        if (nonNull(string(body, "firstname")).trim().isEmpty() || nonNull(string(body, "lastname")).trim().isEmpty())
            return "Please enter your first and last name";
        String gender = nonNull(string(body, "gender"));
        // "Male" or "Female" in any case. setDetails stores it with a capital first letter, so
        // "fEMALE" becomes "Female".
        if (!gender.equalsIgnoreCase("Male") && !gender.equalsIgnoreCase("Female"))
            return "Please choose your gender";
        // Exactly ten digits, with no spaces or +.
        if (!nonNull(string(body, "mobile")).matches("\\d{10}"))
            return "Please enter a valid 10-digit mobile number";
        // Epoch milliseconds; 0 or missing is refused.
        long dateOfBirth = longValue(body, "dateOfBirth", 0);
        if (dateOfBirth == 0)
            return "Please enter your date of birth";
        LocalDate born = Instant.ofEpochMilli(dateOfBirth).atZone(zone()).toLocalDate();
        // Full years between the birth date and today's date, both in the JVM zone. Someone who
        // turns 18 tomorrow is refused today.
        if (Period.between(born, LocalDate.now(zone())).getYears() < 18)
            return "You must be 18 or older to have an account";
        return null;
    }

    private static void setDetails(User user, JsonObject body) {
        // Runs only after detailsRefusal has passed, so every field it reads is present.
        user.firstname = string(body, "firstname").trim();
        user.lastname = string(body, "lastname").trim();
        user.gender = Character.toUpperCase(string(body, "gender").charAt(0))
                + string(body, "gender").substring(1).toLowerCase(Locale.ROOT);
        user.mobile = string(body, "mobile");
        user.dateOfBirth = longValue(body, "dateOfBirth", 0);
    }

    /** Reads up to three addresses from addressList; says why they can't be taken, or null. */
    private String readAddresses(JsonObject body, List<Address> addresses) {
        JsonArray list = array(body, "addressList");
        // More than three addresses are refused before any is read.
        if (list.size() > 3)
            return "You can keep up to three addresses";
        for (JsonElement element : list) {
            JsonObject json = element.getAsJsonObject();
            Address address = new Address();
            address.flatNo = nonNull(string(json, "flatNo")).trim();
            address.buildingName = nonNull(string(json, "buildingName")).trim();
            address.streetName = nonNull(string(json, "streetName")).trim();
            address.landmark = nonNull(string(json, "landmark")).trim();
            address.areaId = integer(json, "areaId", 0);
            address.pincode = nonNull(string(json, "pincode")).trim();
            // Each address is checked as it is read. The first bad one stops the rest, and its
            // message is returned.
            if (catalogue.area(address.areaId) == null)
                return "Please choose the area of each address";
            // A street or a building on its own is enough.
            if (address.streetName.isEmpty() && address.buildingName.isEmpty())
                return "Please enter the street and building of each address";
            // The pincode must be exactly six digits.
            if (!address.pincode.matches("\\d{6}"))
                return "Please enter a valid pincode";
            addresses.add(address);
        }
        return null;
    }

    private void addSeedUser(Catalogue.UserSeed seed) {
        User user = new User(nextUserId++);
        user.email = seed.email;
        // Stored as MD5 hex, the same form as a password sent by the app.
        user.password = md5(seed.password);
        user.firstname = seed.firstname;
        user.lastname = seed.lastname;
        user.gender = seed.gender;
        user.mobile = seed.mobile;
        // A birth date becomes the epoch milliseconds of its midnight in the JVM zone.
        user.dateOfBirth = seed.dateOfBirth == null ? 0
                : LocalDate.parse(seed.dateOfBirth).atStartOfDay(zone()).toInstant().toEpochMilli();
        addPoints(user, seed.points, "Opening balance");
        for (Catalogue.AddressSeed a : seed.addresses) {
            Address address = new Address();
            address.flatNo = a.flatNo;
            address.buildingName = a.buildingName;
            address.streetName = a.streetName;
            address.landmark = a.landmark;
            address.areaId = a.areaId;
            address.pincode = a.pincode;
            user.addresses.add(address);
        }
        for (Catalogue.ListSeed seedList : seed.lists) {
            GroceryList list = newList(user, seedList.name);
            for (int[] item : seedList.items)
                list.items.put(item[0], new ListItem(item[1], now()));
        }
        users.put(user.id, user);
    }

    private void addPoints(User user, double points, String text) {
        // Zero changes nothing and writes no log entry. A negative amount takes points off and is
        // logged as negative.
        if (points == 0)
            return;
        user.points += points;
        user.pointsLog.add(new PointsEntry(now(), text, points));
    }

    private double minimumBill(Catalogue.Area area) {
        // A deliver-now-only area needs a bill of just 1 rupee.
        return area.isOnlyInstabanya == 1 ? 1 : catalogue.minimumBill;
    }

    private double subtotal(Cart cart) {
        double total = 0;
        for (Line line : cart.lines.values())
            total += sku(line.skuId).amount * line.qty;
        // Summed at full precision, then rounded to paise once.
        return round(total);
    }

    /** What of the cart is food (feature 10), which meal passes may pay for. */
    private double foodTotal(Cart cart) {
        double total = 0;
        for (Line line : cart.lines.values()) {
            Catalogue.Sku sku = sku(line.skuId);
            if (sku.product.features.contains(10))
                total += sku.amount * line.qty;
        }
        return round(total);
    }

    private double deliverNowCharge(boolean deliverNow, double total) {
        // For example, with deliverNowFreeFrom 500 and a charge of 30, a total of 499 pays 30 and
        // a total of 500 pays nothing.
        return !deliverNow || total >= catalogue.charges.deliverNowFreeFrom ? 0 : catalogue.charges.deliverNow;
    }

    /** The cart's subtotal with the temporary order's charges, before any discount. */
    private double bill(Cart cart) {
        double subtotal = subtotal(cart);
        TempOrder temp = cart.temp;
        if (temp == null)
            return subtotal;
        // For example, a subtotal of 480 with a bag of 2 and an express slot of 25 gives 507. A
        // deliver-now charge would be judged on the 480 subtotal.
        return round(subtotal + (temp.plasticBag ? catalogue.charges.packaging : 0)
                + (temp.express ? catalogue.charges.express : 0) + deliverNowCharge(temp.deliverNow, subtotal));
    }

    /** The coming days' slots: closed when too soon or full, express when soon. */
    private List<DaySlots> slotDays() {
        Catalogue.Delivery rules = catalogue.delivery;
        long now = now();
        List<DaySlots> days = new ArrayList<DaySlots>();
        // Day 0 is today by the server clock.
        LocalDate today = Instant.ofEpochMilli(now()).atZone(zone()).toLocalDate();
        for (int d = 0; d < rules.days; d++) {
            LocalDate date = today.plusDays(d);
            DaySlots day = new DaySlots();
            for (Catalogue.Slot rule : rules.slots) {
                Slot slot = new Slot();
                // day is the date's midnight in the JVM zone. start and end are the slot's times
                // on that date.
                slot.day = date.atStartOfDay(zone()).toInstant().toEpochMilli();
                slot.slotId = rule.slotId;
                slot.name = rule.name;
                slot.start = date.atTime(LocalTime.parse(rule.start)).atZone(zone()).toInstant().toEpochMilli();
                slot.end = date.atTime(LocalTime.parse(rule.end)).atZone(zone()).toInstant().toEpochMilli();
                // A slot is closed when it starts within leadMinutes of now or is full. With a
                // lead of 120 at 09:30, an 11:00 slot is closed and a 12:00 slot is open.
                slot.disabled = slot.start < now + rules.leadMinutes * 60000L || slotFull(slot);
                // An express slot is open and starts within expressMinutes. With 240 at 09:30, the
                // 12:00 slot is express and a 14:00 slot is not.
                slot.express = !slot.disabled && slot.start < now + rules.expressMinutes * 60000L;
                day.slots.add(slot);
            }
            days.add(day);
        }
        return days;
    }

    private static List<Object> slotDaysJson(List<DaySlots> days) {
        List<Object> list = new ArrayList<Object>();
        for (DaySlots day : days) {
            List<Object> slots = new ArrayList<Object>();
            for (Slot slot : day.slots) {
                slots.add(map("SlotDateTime", slot.day, "disabled", slot.disabled, "express_delivery", slot.express,
                        "slot_name", slot.name, "slotId", slot.slotId, "slotStartTime", slot.start,
                        "slotEndTime", slot.end));
            }
            list.add(map("slotsPerDay", slots));
        }
        return list;
    }

    private boolean slotFull(Slot slot) {
        int taken = 0;
        for (Order order : orders.values()) {
            // Orders are matched to a slot by its start instant, which includes the date. Orders
            // awaiting payment hold their place; cancelled ones free it.
            if (order.slot != null && order.slot.start == slot.start && !CANCELLED.equals(order.status))
                taken++;
        }
        // With capacity 3, three orders make the slot full.
        return taken >= catalogue.delivery.capacity;
    }

    /** Takes the slot a DisplayTimeSlot names if it is still open; says why not, or null. */
    private String setSlot(TempOrder temp, JsonObject json, boolean expressCharged) {
        // The slot is rebuilt from the current rules rather than taken from the app. The day and
        // slot id must match a slot offered now.
        long day = longValue(json, "SlotDateTime", 0);
        int slotId = integer(json, "slotId", 0);
        for (DaySlots each : slotDays()) {
            for (Slot slot : each.slots) {
                if (slot.day == day && slot.slotId == slotId) {
                    if (slot.disabled)
                        return "This delivery slot is no longer free. Please choose another one.";
                    temp.slot = slot;
                    // With expressCharged false, an express slot is taken without the express
                    // charge. Choosing a slot also turns deliver-now off.
                    temp.express = expressCharged && slot.express;
                    temp.deliverNow = false;
                    return null;
                }
            }
        }
        return "Please choose a delivery slot";
    }

    private static String slotText(Slot slot) {
        return DAY.format(Instant.ofEpochMilli(slot.day).atZone(zone())) + ", "
                + TIME.format(Instant.ofEpochMilli(slot.start).atZone(zone())) + " to "
                + TIME.format(Instant.ofEpochMilli(slot.end).atZone(zone()));
    }

    /** The order is placed: it earns points, and its cart is closed. */
    private void place(Order order, User user, Cart cart) {
        order.status = PLACED;
        // Points earned are the payable amount divided by rupeesPerPoint, rounded down. For
        // example, 445 at 100 rupees per point earns 4.
        addPoints(user, Math.floor(order.payable / catalogue.rewards.rupeesPerPoint), "Earned on bill " + order.billNo);
        if (cart != null) {
            // The cart is closed so the user's next request gets a new one. A null cart is allowed
            // and skips this step.
            cart.open = false;
            cart.temp = null;
        }
        // cartId is cleared only if the user still holds this cart, so a cart made since is kept.
        if (user.cartId == order.cartId)
            user.cartId = 0;
    }

    private void cancel(Order order, String remark) {
        order.status = CANCELLED;
        // For example, "Replaced by bill 5003" becomes "Cancelled: Replaced by bill 5003".
        order.remark = remark.isEmpty() ? "Cancelled" : "Cancelled: " + remark;
        User user = users.get(order.userId);
        if (order.discount != null) {
            // The points spent on the order come back, and a once-per-user coupon can be used
            // again.
            addPoints(user, order.discount.points, "Returned from cancelled bill " + order.billNo);
            if (order.discount.coupon != null)
                user.couponsUsed.remove(order.discount.coupon);
        }
    }

    private List<Order> ordersOf(User user) {
        List<Order> mine = new ArrayList<Order>();
        for (Order order : orders.values()) {
            if (order.userId == user.id)
                mine.add(0, order);
        }
        return mine;
    }

    /** The user's latest placed order without a rating. */
    private Order unratedOrder(User user) {
        for (Order order : ordersOf(user)) {
            // Skips bills that await payment or were cancelled.
            if (PLACED.equals(order.status) && order.rating == null)
                return order;
        }
        return null;
    }

    private String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the merchant secret's UTF-8 bytes. The result is lowercase hex, 40 digits
            // for SHA-1.
            mac.init(new SecretKeySpec(catalogue.merchantSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A missing algorithm or a bad key becomes an unchecked exception, which handle
            // answers with a 500.
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            // Gives 32 lowercase hex digits, the form that register and login expect.
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- Small helpers

    /** The JVM's time zone, read at use: the app under test formats slot times in the same one. */
    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private static long now() {
        // The real time plus the offset set by setTimeOfDay.
        return System.currentTimeMillis() + clockOffset;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Keys at even positions, values at odd positions. The LinkedHashMap keeps the JSON keys
        // in the order they were written. An odd count of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Numbers and booleans come back as text, so 5 gives "5" and true gives "true". Objects,
        // arrays, JSON null and a missing key give null.
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static int integer(JsonObject json, String key, int otherwise) {
        // Parsed as a double and then cut, so "2.9" gives 2 and "2e3" gives 2000.
        return (int) toDouble(string(json, key), otherwise);
    }

    private static long longValue(JsonObject json, String key, long otherwise) {
        // Whole numbers only, so "1.5" falls back to the default.
        return toLong(string(json, key), otherwise);
    }

    private static double doubleValue(JsonObject json, String key, double otherwise) {
        return toDouble(string(json, key), otherwise);
    }

    private static boolean bool(JsonObject json, String key) {
        // Only true or "true", in any case. 1 counts as false.
        return "true".equalsIgnoreCase(string(json, key));
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Anything other than an array, including a missing key, gives an empty array to loop
        // over.
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static List<String> strings(JsonObject json, String key) {
        List<String> list = new ArrayList<String>();
        for (JsonElement element : array(json, key))
            list.add(element.getAsString());
        return list;
    }

    private static List<Integer> ints(JsonObject json, String key) {
        List<Integer> list = new ArrayList<Integer>();
        for (JsonElement element : array(json, key))
            list.add(element.getAsInt());
        return list;
    }

    private static int toInt(String text, int otherwise) {
        // The long is cast, so a value past the int range wraps around.
        return (int) toLong(text, otherwise);
    }

    private static long toLong(String text, long otherwise) {
        try {
            // Any RuntimeException, a null text included, gives the default. Spaces around the
            // number are allowed.
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static double toDouble(String text, double otherwise) {
        try {
            // Also accepts forms such as "1e3", "NaN" and "Infinity".
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private static double round(double value) {
        // Rounds to two decimals with halves going up: 7.125 becomes 712.5, then 713, then 7.13.
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        // Always two decimals with a dot, whatever the default locale, so 7.5 gives "7.50".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String join(List<String> parts) {
        StringBuilder text = new StringBuilder();
        // Parts are separated by a comma and a space. An empty list gives "".
        for (String part : parts)
            text.append(text.length() == 0 ? "" : ", ").append(part);
        return text.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static String decode(String text) {
        try {
            // A bad escape such as "%zz" leaves the text as it came.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty())
            return form;
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            // A pair without = or with an empty name is dropped. A later duplicate name overwrites
            // an earlier one, and "a=" gives an empty value.
            if (equals > 0)
                form.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads until the end of the stream, so the whole body is in memory before the handler
        // runs.
        while ((read = in.read(buffer)) != -1)
            bytes.write(buffer, 0, read);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String esc(String text) {
        // & is replaced first, so the & of the entities added after it is not escaped again.
        // Attribute values here sit in double quotes, which is why " is escaped.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String hidden(String name, String value) {
        // Both name and value pass through esc, so a posted value cannot break out of the
        // attribute.
        return "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\">";
    }

    private static String page(String title, String body) {
        // The title is escaped, while body is inserted as HTML. Callers escape their own text.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse;width:100%}"
                + "td,th{border-bottom:1px solid #ddd;padding:4px;text-align:left}</style></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- State

    private static final class Cart {
        final int id;
        /** 0 for a guest's cart. */
        int owner;
        /** The city code the app last sent with it. */
        int city;
        /** False once ordered, or once a guest's cart has gone into a user's. */
        boolean open = true;
        /**
         * Keyed by skuId, one line per pack, in the order first added.
         */
        final Map<Integer, Line> lines = new LinkedHashMap<Integer, Line>();
        /**
         * Null until tempOrder stores one. place clears it.
         */
        TempOrder temp;

        Cart(int id, int owner, int city) {
            this.id = id;
            this.owner = owner;
            this.city = city;
        }
    }

    private static final class Line {
        final int skuId;
        /**
         * Final, so a change of quantity always means a new Line with a new time.
         */
        final int qty;
        /** When the row last changed, in epoch milliseconds; the newer change wins a sync. */
        final long modified;

        Line(int skuId, int qty, long modified) {
            this.skuId = skuId;
            this.qty = qty;
            this.modified = modified;
        }
    }

    private static final class User {
        final int id;
        String email = "";
        /** The MD5 hex the app sends. */
        String password = "";
        String accessId = "";
        String firstname = "";
        String lastname = "";
        String gender = "";
        String mobile = "";
        long dateOfBirth;
        List<Address> addresses = new ArrayList<Address>();
        final Map<Integer, GroceryList> lists = new LinkedHashMap<Integer, GroceryList>();
        /**
         * 0 when the user has no cart yet, or after its cart was ordered. userCart then makes a
         * new one.
         */
        int cartId;
        /**
         * A seed's balance may leave fractions here. The pages show the number truncated.
         */
        double points;
        final List<PointsEntry> pointsLog = new ArrayList<PointsEntry>();
        /**
         * Holds codes as the catalogue spells them. coupon() matches ignoring case, so the stored
         * code is the catalogue's own.
         */
        final Set<String> couponsUsed = new HashSet<String>();

        User(int id) {
            this.id = id;
        }
    }

    private static final class Address {
        String flatNo = "";
        String buildingName = "";
        String streetName = "";
        String landmark = "";
        int areaId;
        String pincode = "";

        /** Flat, building and street, as the address line the app shows. */
        String line() {
            List<String> parts = new ArrayList<String>();
            // Empty parts are left out, so flat "4B", no building and "Hill Road" give "4B, Hill
            // Road".
            for (String part : new String[] { flatNo, buildingName, streetName }) {
                if (!part.isEmpty())
                    parts.add(part);
            }
            return join(parts);
        }
    }

    private static final class PointsEntry {
        final long time;
        final String text;
        final double points;

        PointsEntry(long time, String text, double points) {
            this.time = time;
            this.text = text;
            this.points = points;
        }
    }

    private static final class GroceryList {
        final int id;
        final String name;
        /**
         * Keyed by skuId, in the order packs were first added.
         */
        final Map<Integer, ListItem> items = new LinkedHashMap<Integer, ListItem>();

        GroceryList(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class ListItem {
        final int qty;
        final long modified;

        ListItem(int qty, long modified) {
            this.qty = qty;
            this.modified = modified;
        }
    }

    /** The order taking shape at checkout: address, slot or deliver-now, and the discount. */
    private static final class TempOrder {
        Address address;
        Catalogue.Area area;
        boolean plasticBag;
        String instruction = "";
        /**
         * Set from the area's cashOnDelivery when the address is chosen.
         */
        boolean hideCod;
        Slot slot;
        /** The slot is an express one, which costs extra. */
        boolean express;
        boolean deliverNow;
        /** The deliver-now offer last made, and the time it promised. */
        String nowSlotId;
        long nowBy;
        /**
         * At most one discount at a time; applying another replaces it.
         */
        Discount discount;
    }

    private static final class Discount {
        /**
         * amount is the rupees taken off. points and mealPasses record what was used and are 0
         * when unused. coupon is null unless a coupon was applied.
         */
        double amount;
        double points;
        double mealPasses;
        String coupon;
        String message = "";
    }

    private static final class DaySlots {
        final List<Slot> slots = new ArrayList<Slot>();
    }

    private static final class Slot {
        /**
         * Epoch milliseconds of the date's midnight. Together with slotId, it is how setSlot finds
         * the slot again.
         */
        long day;
        int slotId;
        String name;
        long start;
        long end;
        boolean disabled;
        boolean express;
    }

    private static final class Order {
        final int billNo;
        final int userId;
        final int cartId;
        /**
         * Taken from the server clock when the order is made, even if payment places it later.
         */
        final long placedAt = now();
        /** name, brand, pack, quantity, amount */
        final List<String[]> lines = new ArrayList<String[]>();
        double subtotal;
        double charges;
        Discount discount;
        double payable;
        String paymentMode = "";
        /**
         * processCheckout moves it to AWAITING_PAYMENT or leaves it for place; cancel sets
         * CANCELLED.
         */
        String status = PLACED;
        String address = "";
        Slot slot;
        String slotText = "";
        String instruction = "";
        /**
         * Null until rated. Both npsAnswer and the feedback page refuse to rate an order twice.
         */
        Integer rating;
        final List<String> reasons = new ArrayList<String>();
        String remark;
        /**
         * Set once game points are credited, so a bill earns them only once.
         */
        boolean gamePointsCredited;

        Order(int billNo, int userId, int cartId) {
            this.billNo = billNo;
            this.userId = userId;
            this.cartId = cartId;
        }
    }

    /** The payment page's record of a payment: "initiated", then "unpaid" (it never takes one). */
    private static final class Payment {
        String signature = "";
        /**
         * paymentStatus places an order only when this reads "paid"; gatewayPage sets "unpaid".
         */
        String status = "initiated";
    }
}
