/*
 * Checks under Robolectric that ViewAnimationController hands out a single instance, moves it to
 * the most recently passed view and sets that view's layout height by mode, and that the
 * reverse-geocoding tasks report the first address line, an empty string or null. Both parts wait
 * for main-looper work: heightAfterAnimation advances the looper two simulated seconds, and
 * TestSupport.idleUntil waits for the callback's value.
 */
package ui.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drarenor.transitworld.TestSupport;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import animation.ViewAnimationImpl;
import app.util.TransitUtils;
import transit.loader.ReverseGeocodeTask;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimationAndGeocodeTest {

    /**
     * idleFor runs every task due within two simulated seconds, so an animation shorter than that
     * has finished; the height is read from the layout params, not from a measured size.
     */
    private static int heightAfterAnimation(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return view.getLayoutParams().height;
    }

    @Test
    public void controllerAnimatesTheLatestViewByModeUnlessDisabled() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 10));
        ViewAnimationController controller = ViewAnimationController.getInstance(ViewAnimationImpl.MODE_COLLAPSED, view);
        assertSame(controller, ViewAnimationController.getInstance(ViewAnimationImpl.MODE_EXPANDED, view));
        // The first dimension is the expanded height and the second the collapsed one: (200, 10)
        // expanded gives 200, and below (50, 10) collapsed gives 10.
        controller.setDimensions(200, 10);
        controller.setMode(ViewAnimationImpl.MODE_EXPANDED);
        assertEquals(200, heightAfterAnimation(view));

        // The view of a recreated screen gets the controller; the old view is left alone.
        View other = new View(context);
        other.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        controller = ViewAnimationController.getInstance(ViewAnimationImpl.MODE_EXPANDED, other);
        controller.setDimensions(50, 10);
        controller.setMode(ViewAnimationImpl.MODE_COLLAPSED);
        assertEquals(10, heightAfterAnimation(other));
        assertEquals(200, view.getLayoutParams().height);

        // Once disabled, a mode change leaves the height at 10 instead of animating it to 50.
        controller.setEnabled(false);
        controller.setMode(ViewAnimationImpl.MODE_EXPANDED);
        assertEquals(10, heightAfterAnimation(other));
    }

    @Test
    public void reverseGeocodeTasksGiveTheFirstAddressLineOrNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Geocoder geocoder = new Geocoder(context);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Dizengoff St 50, Tel Aviv");
        shadowOf(geocoder).setFromLocation(List.of(address));
        AtomicReference<String> found = new AtomicReference<>();
        new TransitUtils.ReverseGeocodeTask(geocoder, 32.08, 34.77, found::set).execute();
        // An empty result arrives as "" rather than null, so the same non-null wait also ends in
        // the second case.
        TestSupport.idleUntil(() -> found.get() != null);
        assertEquals("Dizengoff St 50, Tel Aviv", found.get());

        shadowOf(geocoder).setFromLocation(List.of());
        found.set(null);
        new TransitUtils.ReverseGeocodeTask(geocoder, 32.08, 34.77, found::set).execute();
        TestSupport.idleUntil(() -> found.get() != null);
        assertEquals("", found.get());

        // get with a 10-second timeout bounds the wait, so a task that never finishes fails the
        // test with a TimeoutException instead of hanging it.
        assertNull(new ReverseGeocodeTask(context).execute(new LatLng(32.08, 34.77)).get(10, TimeUnit.SECONDS));
    }
}
