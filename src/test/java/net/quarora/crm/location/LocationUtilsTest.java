/*
 * Drives ExampleActivity's doLocation under Robolectric with both location permissions granted,
 * recording each listener callback in order in heard. A GPS fix simulated on the shadow
 * LocationManager must come back as a BDLocation with the same coordinates and the GPS location
 * type, followed by one address callback. With both providers switched off, the run must instead
 * end in a single failure with no result. The main looper is idled after each step so that posted
 * work runs before the assertions.
 */
package net.quarora.crm.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.example.ExampleActivity;
import net.quarora.crm.ui.MultiMediaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's location, set through Robolectric's LocationManager, comes back through the app's
 * own location code (MultiMediaActivity.doLocation, over the Baidu location stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private LocationManager locationManager;
    private ExampleActivity activity;
    /**
     * Callback names in firing order. Both address callbacks add the same word, so the expected
     * order does not depend on whether geocoding found an address.
     */
    private final List<String> heard = new ArrayList<String>();
    private BDLocation result;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // setup() takes the activity through create, start and resume before the listener is
        // attached.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.setOnLocationResultListener(new MultiMediaActivity.OnLocationResultListener() {
            @Override
            public void onLocationStart() {
                heard.add("start");
            }

            // Scan state is not recorded, so it never appears in heard.
            @Override
            public void onLocationScan(boolean isScaning) {
            }

            @Override
            public void onLocationResult(BDLocation location) {
                heard.add("result");
                result = location;
            }

            @Override
            public void onLocationFailed() {
                heard.add("failed");
            }

            @Override
            public void onAddressResult(String addr) {
                heard.add("address");
            }

            @Override
            public void onAddressFailed() {
                heard.add("address");
            }
        });
    }

    @Test
    public void doLocationGivesTheDevicesLocation() {
        activity.doLocation();
        // Idling here lets doLocation's posted work register for updates before the fix is
        // simulated; a fix sent earlier would go unheard.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.1291);
        fix.setLongitude(113.2644);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to the shadow LocationManager, the same service instance fetched in setUp,
        // so it reaches the app's own request.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // start comes from doLocation itself, result from the fix, and address from the lookup
        // that follows the result.
        assertEquals("[start, result, address]", heard.toString());
        // A tolerance of 1e-9 degrees means the coordinates must pass through unchanged.
        assertEquals(23.1291, result.getLatitude(), 1e-9);
        assertEquals(113.2644, result.getLongitude(), 1e-9);
        assertEquals(BDLocation.TypeGpsLocation, result.getLocType());
    }

    @Test
    public void doLocationFailsWhenNoProviderIsOn() {
        // Both providers are switched off before doLocation runs, so it reports failure without
        // any fix and result stays null.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        activity.doLocation();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[start, failed]", heard.toString());
        assertNull(result);
    }
}
