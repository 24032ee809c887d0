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
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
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

    // Issue 10: a fresh install for each test.

    /**
     * Robolectric gives each test a new application and data folder, but the app's static
     * singletons outlive it: the database helper would go on with the last test's database and
     * CartOperations with its cart quantities. Each test starts without them, as after an install.
     */
    @Before
    public void freshInstall() throws Exception {
        for (Object[] singleton : new Object[][] { { DBHelper.class, "mDbHelper" }, { CartOperations.class, "cartOperations" } }) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
