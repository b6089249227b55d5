/*
 * Helpers that run the app under Robolectric the way a device would. start prepares the data
 * folder and makes sure something listens on local port 18080. home launches MainActivity and
 * follows the activities it starts until a screen other than MainActivity appears. next builds the
 * last started activity. idleUntil advances the main looper while real time passes for background
 * threads.
 */
package com.lansano.app.android.yuejing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Does the host's part for the app under Robolectric: backend stand-in, data folder, screens. */
public final class Host {
    public static final String DATA = "/data/data/com.lansano.app.android.yuejing";
    private static Process backend;

    private Host() {
    }

    /** Starts stubs/backend/server.py once per JVM unless one already listens, and makes the data folder. */
    public static synchronized void start() throws Exception {
        new File(DATA, "databases").mkdirs();
        // A database copy older than the raw resource is deleted so that it is not reused. When no
        // copy exists, lastModified is 0 and the delete has no file to remove.
        File db = new File(DATA, "databases/iaskdocnew.db");
        if (db.lastModified() < new File("src/main/res/raw/iaskdocnew.db").lastModified()) {
            db.delete();
        }
        // A repeated call, or a backend already listening, skips the launch.
        if (backend != null || listening()) {
            return;
        }
        backend = new ProcessBuilder("python3", "stubs/backend/server.py").inheritIO().start();
        // The hook stops the Python process when the JVM exits. The loop waits up to about 10
        // seconds (100 tries of 100 ms) for the port and returns either way.
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // Any failure to connect counts as not listening.
        try (Socket s = new Socket("localhost", 18080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Launches the app as its user does and returns the first screen after the splash. */
    public static Activity home() throws Exception {
        start();
        Activity[] screen = {Robolectric.buildActivity(MainActivity.class).setup().get()};
        // A one-element array lets the lambda replace the current screen. Each round follows at
        // most one started activity, walking the chain until 40 seconds pass, and on timeout the
        // last screen reached is returned.
        idleUntil(() -> {
            try {
                Activity n = next(screen[0]);
                if (n != null) {
                    screen[0] = n;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return !(screen[0] instanceof MainActivity);
        }, 40000);
        return screen[0];
    }

    /** Runs the main looper until the condition holds (background tasks and posts included). */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round advances 100 ms of looper time so delayed posts run, then sleeps 50 ms of
            // real time. The condition is checked before the deadline, so it is tried at least
            // once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each started activity is built
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the visible text views below the view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so its children are not searched.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    public static void screenshot(Activity a, File png) throws Exception {
        View root = a.getWindow().getDecorView();
        // Before layout the decor view can measure 0 by 0, and Bitmap.createBitmap rejects zero
        // sizes, which is why the minimum is 1.
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
