package com.drarenor.transitworld;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import backend.TransitBackend;
import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.AppUtils;
import transit.loader.CatalogLoader;

/**
 * Shared by the tests: the backend stand-in on the port the app's string resources name, and a
 * wait for answers that arrive on the main looper from other threads.
 */
public final class TestSupport {
    /**
     * Static, so it is shared by all tests loaded by the same class loader.
     */
    private static TransitBackend backend;

    private TestSupport() {
    }

    /**
     * Starts the backend once per test JVM; it keeps running for the later tests. Robolectric may
     * load this class again in another sandbox, whose start then finds the port taken by the
     * running one.
     */
    public static synchronized void startBackend() {
        // Synchronized with the null check, so concurrent callers start only one backend.
        if (backend == null) {
            try {
                backend = TransitBackend.start(TransitBackend.DEFAULT_PORT);
            } catch (java.net.BindException alreadyRunning) {
                // Left null, so a later call here tries again and meets the same taken port while
                // the other backend serves.
                backend = null;
            } catch (java.io.IOException e) {
                // Any other I/O failure fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Installs the shipped timetable as the start screen does: unzipped, its header decoded.
     */
    public static void installTimetable(Context context) {
        CatalogLoader.unzipAsset(context, "gtfs.zip");
        // Must follow the unzip: applying the XOR twice restores the bytes, so running it on a
        // decoded file would encode it again.
        AppUtils.xorFileHeader(context.getString(R.string.validator), AppUtils.getFilesDirFile(context, ".gtfs.db"));
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // A wall-clock limit, since the answers come from other threads that idling alone does not
        // run.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // Gives background threads time to post before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * The first visible text view (buttons included) under the root that shows the text, or null.
     */
    public static TextView findText(View root, String text) {
        // Hidden views are skipped, and contentEquals compares characters, so styled text still
        // matches. The search is depth first in child order.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
