package com.torsatix.lbapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.torsatix.model.AreaData;
import com.torsatix.model.Cities;
import com.torsatix.stubserver.ShopServer;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.util.reflector.Reflector.reflector;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs the app under Robolectric against the shop server's replacement (stubs/server), started once
 * per class loader on a free port of 127.0.0.1; the app's one setting, Constants.DOMAIN_NAME_PORT_80,
 * points at it before Config is first used.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected static final ShopServer SERVER = startServer();

    private static ShopServer startServer() {
        try {
            ShopServer server = new ShopServer(Paths.get(ShopServer.CATALOGUE));
            int port = server.start(0);
            Constants.DOMAIN_NAME_PORT_80 = "http://127.0.0.1:" + port + "/";
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock keeping pace, letting network replies and background database work arrive, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Does the action, then runs the main looper until the app's request to a URL that begins with this one has been answered and handled. */
    protected static void answered(String url, Runnable action) {
        AtomicInteger finished = new AtomicInteger();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().startsWith(url)) {
                finished.incrementAndGet();
            }
        };
        RequestQueue queue = ApplicationUtil.getInstance().getRequestQueue();
        queue.addRequestEventListener(listener);
        try {
            action.run();
            waitUntil("the answer to " + url, () -> finished.get() > 0);
        } finally {
            queue.removeRequestEventListener(listener);
        }
    }

    /**
     * Runs the main looper for a while, for work that has no visible end: its clock moves on by
     * the given time, and at least as much real time passes, however slow the machine.
     */
    protected static void settle(long millis) {
        for (long waited = 0; waited < millis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start as the launcher does it: SplashScreen gets a cart id and hands on to the home screen. */
    protected static TorsaTixActivity launchApp() {
        return launchApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected static TorsaTixActivity launchApp(Intent launch) {
        launch.setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitUntil("SplashScreen to start the home screen", () -> {
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        return (TorsaTixActivity) startActivity(next[0]);
    }

    /** Brings up the activity that an intent the app sent names, as the system would. */
    protected static Activity startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(200);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every text shown under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws a window's views into a PNG under target/screenshots (needs NATIVE graphics). */
    protected static File screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("lbapp.screenshotDir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A city chosen on an earlier run, stored as CityChangeDialog stores it: no city dialog on the start. */
    protected static void storeChosenCity() {
        RuntimeEnvironment.getApplication().getSharedPreferences("CityPref", Context.MODE_PRIVATE).edit()
                .putString("city_code", "1").putString("city_name", "Lakeview").commit();
    }

    // Choosing the city and area, opening a sub-category and finding a product row, as the user does it

    /**
     * Each test is a new start of the app, as in a new process: the singletons that keep the database helper
     * (with its open database of the test before) and the cart quantities are made again. Robolectric's reused
     * class loader would otherwise carry them over.
     */
    @Before
    public void newProcessSingletons() throws Exception {
        Field helper = DBHelper.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((DBHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        Field operations = CartOperations.class.getDeclaredField("cartOperations");
        operations.setAccessible(true);
        operations.set(null, null);
    }

    /** Picks the city in the open city dialog, then the area from its area list, and submits; returns when the dialog is done. */
    protected static void chooseCity(Activity activity, String cityName, String areaName) {
        waitUntil("the city dialog with its cities", () -> {
            CityChangeDialog d = (CityChangeDialog) activity.getFragmentManager().findFragmentByTag("CityChangeDialog");
            return d != null && d.getDialog() != null && d.getDialog().isShowing()
                    && d.getDialog().findViewById(R.id.btnSubmit).isEnabled();
        });
        Dialog dialog = ((CityChangeDialog) activity.getFragmentManager().findFragmentByTag("CityChangeDialog")).getDialog();
        Spinner cities = (Spinner) dialog.findViewById(R.id.btnCity);
        for (int i = 0; i < cities.getCount(); i++) {
            if (((Cities.City) cities.getItemAtPosition(i)).getCityName().equals(cityName)) {
                cities.setSelection(i);
            }
        }
        settle(100);
        dialog.findViewById(R.id.tvArea).performClick();
        settle(200);
        ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstArea);
        int[] at = new int[1];
        waitUntil(areaName + " in the areas of " + cityName, () -> {
            for (at[0] = 0; at[0] < areas.getAdapter().getCount(); at[0]++) {
                if (((AreaData) areas.getAdapter().getItem(at[0])).getAreaName().equals(areaName)) {
                    return true;
                }
            }
            return false;
        });
        areas.performItemClick(areas.getAdapter().getView(at[0], null, areas), at[0], at[0]);
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitUntil("the city dialog to close", () -> !dialog.isShowing());
        settle(200);
    }

    /** Taps an aisle on the home screen and then one of its sub-categories; returns the SubCatTabActivity the app starts, with that page's products loaded. */
    protected static SubCatTabActivity openSubCategory(TorsaTixActivity home, String aisle, String subCategory) {
        ExpandableListView aisles = (ExpandableListView) home.findViewById(R.id.lstCategories);
        waitUntil("the aisle " + aisle, () -> position(aisles, aisle, -1) >= 0);
        int group = position(aisles, aisle, -1);
        int flat = aisles.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        aisles.performItemClick(aisles.getChildAt(flat - aisles.getFirstVisiblePosition()), flat, 0);
        settle(200);
        int child = position(aisles, subCategory, group);
        aisles.performItemClick(null, aisles.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        SubCatTabActivity tabs = (SubCatTabActivity) startActivity(shadowOf(home).getNextStartedActivity());
        waitUntil("the products of " + subCategory, () -> productPage(tabs).findViewById(R.id.pb_loader).getVisibility() != View.VISIBLE);
        settle(200);
        return tabs;
    }

    /** The group (or, with a group, the child) of the aisles whose row shows the name. */
    private static int position(ExpandableListView aisles, String name, int group) {
        ExpandableListAdapter adapter = aisles.getExpandableListAdapter();
        int count = adapter == null ? 0 : group < 0 ? adapter.getGroupCount() : adapter.getChildrenCount(group);
        for (int i = 0; i < count; i++) {
            View row = group < 0 ? adapter.getGroupView(i, false, null, aisles) : adapter.getChildView(group, i, false, null, aisles);
            if (texts(row).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The page of SubCatTabActivity's pager that is showing. */
    protected static View productPage(SubCatTabActivity tabs) {
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager_sub_cats);
        return tabs.getFragmentManager().findFragmentByTag("pager:" + R.id.pager_sub_cats + ":" + pager.getCurrentItem()).getView();
    }

    /** The row of a product list (a sub-category page, or the product list of ProductSearchActivity) that shows the product. */
    protected static View productRow(View list, String productName) {
        RecyclerView products = (RecyclerView) list.findViewById(R.id.rv_prod_list);
        for (int i = 0; i < products.getAdapter().getItemCount(); i++) {
            products.scrollToPosition(i);
            settle(50);
            View row = products.findViewHolderForAdapterPosition(i).itemView;
            if (productName.equals(((TextView) row.findViewById(R.id.tv_prod_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(productName + " is not listed");
    }

    // City, menu, login, accounts

    /**
     * Back as Android does it: Activity.onBackPressed pops the fragment back stack first (the app's
     * panels close that way), where Robolectric's shadow only finishes the activity.
     */
    @Implements(Activity.class)
    public static class BackPopsFragments extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected void onBackPressed() {
            reflector(ActivityBack.class, activity).onBackPressed();
        }

        @ForType(Activity.class)
        interface ActivityBack {
            @Direct
            void onBackPressed();
        }
    }

    /** Waits for a list to show a row with this text and taps it. */
    protected static void tapListItem(ListView list, String text) {
        waitUntil("a row \"" + text + "\"", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Opens the screen's menu and taps the entry at (group, child), or the group itself for child -1:
     * group 1 is "My Account", group 3 "Logout".
     */
    protected static void tapMenu(BaseActivity screen, int group, int child) {
        screen.findViewById(R.id.imgMenu).performClick();
        ExpandableListView menu = (ExpandableListView) screen.mMenuDialog.findViewById(R.id.lstMenu);
        if (child >= 0)
            menu.expandGroup(group);
        menu.performItemClick(null, menu.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child)), 0);
        settle(100);
    }

    /** A guest's way in: "My Profile" in the menu opens the login panel. */
    protected static LoginFragment openLogin(TorsaTixActivity home) {
        tapMenu(home, 1, 0);
        return (LoginFragment) home.getFragmentManager().findFragmentByTag("LoginFragment");
    }

    /** Logs in with email and password through the login panel. */
    protected static void loginAs(TorsaTixActivity home, String email, String password) {
        View login = openLogin(home).getView();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.imgSubmit).performClick();
        waitUntil("the login", () -> "Logged in successfully".equals(ShadowToast.getTextOfLatestToast()));
        settle(200);
    }

    /**
     * A new account made through the shop server's registration endpoint (as if registered on another
     * device): an adult with an address in each area given. Returns the user id.
     */
    protected static int newAccount(String email, String password, int... areaIds) {
        JsonArray addresses = new JsonArray();
        for (int areaId : areaIds) {
            JsonObject address = new JsonObject();
            address.addProperty("areaId", areaId);
            address.addProperty("flatNo", "5");
            address.addProperty("buildingName", "Maple Court");
            address.addProperty("streetName", "Lake Road");
            address.addProperty("landmark", "Near the park");
            address.add("pincode", api("GET", "areas?areaId=" + areaId, 0, null).getAsJsonArray("areas").get(0)
                    .getAsJsonObject().get("pincode"));
            addresses.add(address);
        }
        JsonObject user = new JsonObject();
        user.addProperty("firstname", "Mira");
        user.addProperty("lastname", "Shah");
        user.addProperty("gender", "Female");
        user.addProperty("dateOfBirth", LocalDate.of(1992, 3, 14).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        user.addProperty("email", email);
        user.addProperty("mobile", "9876512345");
        user.addProperty("password", PasswordUtils.endodeMd5(password));
        user.add("addressList", addresses);
        JsonObject reply = api("POST", "user/register", 0, user.toString());
        if (reply.get("code").getAsInt() != 200)
            fail("Registration refused: " + reply);
        return reply.get("userId").getAsInt();
    }

    /**
     * The user's order of one 5 kg pack of rice to the first address, in a free slot three days
     * ahead, paid on delivery, placed through the shop server's checkout endpoints. Returns the bill number.
     */
    protected static int placeOrder(int userId) {
        long now = System.currentTimeMillis();
        api("POST", "cart/sync", userId, "{\"productList\":[{\"skuId\":101,\"quantity\":1,\"isDeleted\":false,"
                + "\"lastTimeModified\":" + now + "}]}");
        api("POST", "order/temp", userId, "{\"address\":\"address\",\"plasticBag\":\"0\","
                + "\"cartProductsVO\":[{\"skuId\":101,\"quantity\":1}]}");
        JsonArray days = api("GET", "delivery/slots", userId, null).getAsJsonArray("deliverySlots");
        for (JsonElement element : days.get(days.size() - 1).getAsJsonObject().getAsJsonArray("slotsPerDay")) {
            JsonObject slot = element.getAsJsonObject();
            if (!slot.get("disabled").getAsBoolean() && !slot.get("express_delivery").getAsBoolean()
                    && api("POST", "order/temp/slot", userId, slot.toString()).get("code").getAsInt() == 200)
                break;
        }
        JsonObject bill = api("POST", "checkout/process", userId, "{\"totalAmount\":299.0,\"paymentMode\":\"Cash On Delivery\"}");
        if (bill.get("code").getAsInt() != 200)
            fail("Order refused: " + bill);
        return Integer.parseInt(bill.get("message").getAsString());
    }

    /** A request to the shop server as the app makes it, for the user (0 for none) in Lakeview; the JSON reply. */
    protected static JsonObject api(String method, String path, int userId, String body) {
        return JsonParser.parseString(request(method, Constants.DOMAIN_NAME_PORT_80 + "api/" + path, userId,
                "application/json; charset=utf-8", body)).getAsJsonObject();
    }

    /** A request to the shop server with the app's headers for the user (0 for none) in Lakeview; the reply's body. */
    protected static String request(String method, String url, int userId, String type, String body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("userId", String.valueOf(userId));
            http.setRequestProperty("cityCode", "1");
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", type);
                http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger's tap: down and up on the view, for the app's views that answer touches rather than clicks. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
