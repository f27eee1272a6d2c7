// Stand-in for a phone (no device or emulator here): under Robolectric it starts the app's launcher
// activity as a phone's launcher would, answers the location request with "allow", taps through the
// screens the app opens up to Home, prints what each screen shows and saves a PNG of it under
// target/device/. The transit backend stand-in runs alongside, as the network would. Run it with the
// README's start command.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarenor.transitworld.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import backend.TransitBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {
    private int screenNumber;

    @Test
    public void startTheApp() throws Exception {
        TransitBackend backend = TransitBackend.start(TransitBackend.DEFAULT_PORT);
        try {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            Activity activity = start(launch);
            for (int step = 0; step < 20 && !(activity instanceof HomeActivity); step++) {
                activity = next(activity);
            }
            // Home asks the backend for the departures near the device.
            for (int wait = 0; wait < 50; wait++) {
                idle();
                Thread.sleep(100);
            }
            show(activity);
        } finally {
            backend.stop();
        }
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Answers a pending location request, else follows a screen the app started, else taps the
     * screen's last button (the onboarding's Next).
     */
    private Activity next(Activity activity) throws Exception {
        show(activity);
        Activity current = activity;
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request != null && current.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("  [device] location asked: allow");
            shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
            shadowOf(current).getNextStartedActivity();
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();
            Intent opened = shadowOf(current).getNextStartedActivity();
            return opened != null ? start(opened) : current;
        }
        Intent started = shadowOf(current).getNextStartedActivity();
        if (started != null) return start(started);
        Button button = lastButton(current.getWindow().getDecorView());
        if (button == null) throw new IllegalStateException("nothing to follow on " + current);
        System.out.println("  [device] tap \"" + button.getText() + "\"");
        button.performClick();
        idle();
        started = shadowOf(current).getNextStartedActivity();
        return started != null ? start(started) : current;
    }

    private void show(Activity activity) throws IOException {
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + (++screenNumber) + ": " + activity.getClass().getSimpleName());
        print(root);
        File folder = new File("target/device");
        folder.mkdirs();
        File png = new File(folder, String.format("%02d-%s.png", screenNumber, activity.getClass().getSimpleName()));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + png.getPath() + ")");
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText().toString();
            System.out.println("   " + kind.replace("\n", "\n   "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static Button lastButton(View view) {
        Button found = view instanceof Button && view.isShown() ? (Button) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button child = lastButton(((ViewGroup) view).getChildAt(i));
                if (child != null) found = child;
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
