package com.torsatix.lbapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsatix.stubserver.ShopServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Runs the main looper for a while, for work that has no visible end. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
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

    // ---------------------------------------------------------------- issue 11: a logged-in user

    private static int accounts;

    /** A fresh account, registered through the server's API: {email, password}. */
    protected static String[] newAccount() {
        String[] user = { "shopper" + (++accounts) + "." + System.nanoTime() + "@example.com", "secret12" };
        JsonObject body = new JsonObject();
        body.addProperty("email", user[0]);
        body.addProperty("password", md5(user[1]));
        body.addProperty("firstname", "Test");
        body.addProperty("lastname", "Shopper");
        body.addProperty("gender", "Female");
        body.addProperty("mobile", "9876512345");
        body.addProperty("dateOfBirth", 315532800000L);
        body.add("addressList", new JsonArray());
        serverCall("POST", "user/register", 0, body);
        return user;
    }

    /** Logs in through the server's API and stores the session and the city (Lakeview) as the app does. */
    protected static int loginAs(String[] user) {
        JsonObject body = new JsonObject();
        body.addProperty("email", user[0]);
        body.addProperty("password", md5(user[1]));
        JsonObject details = serverCall("POST", "user/login", 0, body).getAsJsonObject("details");
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(details.get("cartId").getAsString(),
                details.get("userId").getAsString(), user[0]);
        RuntimeEnvironment.getApplication().getSharedPreferences("CityPref", 0).edit().putString("city_code", "1")
                .putString("city_name", "Lakeview").putString("state_name", "Western State")
                .putString("country_name", "India").commit();
        return details.get("userId").getAsInt();
    }

    /** Calls the shop server as the app would for that user (0: none), for setup and checks. */
    protected static JsonObject serverCall(String method, String path, int userId, JsonObject body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(Constants.DOMAIN_NAME_PORT_80 + "api/" + path).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("userId", String.valueOf(userId));
            http.setRequestProperty("cityCode", "1");
            if (body != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
