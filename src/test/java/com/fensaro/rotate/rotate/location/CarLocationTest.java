/*
 * Checks the place where the car was parked, as the remote screen shows it. The phone's GPS is set
 * to a place and a remote unit that can locate the car connects. The user turns car location on in
 * the picker and powers the unit off, and the remote then shows its my-car layout. The navigation
 * button hands that place to a map app: straight to a single listed app, through a chooser dialog
 * when two are listed, or as a geo link the system resolves when none is. A toast appears if
 * nothing takes the link.
 */
package com.fensaro.rotate.rotate.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fensaro.rotate.rotate.BTClientActivity;
import com.fensaro.rotate.rotate.swat.R;
import com.sz.fensaro.ewaylink.RemoteActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class CarLocationTest {

    private final Car car = new Car();
    private final Application app = RuntimeEnvironment.getApplication();

    private void installMapApp(String packageName) {
        // Only the package name is set, which is enough for the shadow package manager to report
        // the app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The phone stands at the given place; a remote unit that can tell where the car is connects,
     * the user switches the car's location on in the picker and turns the unit off.
     */
    private RemoteActivity parkAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a fix stamped with the current time.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        // Set before connecting and before the report frames are built from the unit's state
        // below.
        car.unit.state.remoteLocation = true;
        RemoteActivity remote = car.connectRemote();
        for (byte[] frame : car.unit.state.remoteReport()) {
            car.unit.send(frame);
        }
        remote.findViewById(R.id.btn_setting).performClick();
        Car.run(100);
        BTClientActivity picker = Car.started(BTClientActivity.class);
        // The device state button in the picker switches car location on; the power press then
        // turns the unit off, which is when the place is saved.
        picker.findViewById(R.id.btn_device_state).performClick();
        remote.findViewById(R.id.btn_power).performClick();
        // the unit's answer arrives after the write returns
        Car.run(100);
        return remote;
    }

    private Intent startedView() {
        Intent found = null;
        Intent intent;
        // Drains every started intent and keeps the last VIEW one, so each call sees only what was
        // started since the previous call and skips non-VIEW screens.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void thePlaceSavedWhenTheUnitGoesOffIsShownAndHandedToTheMapApp() {
        installMapApp("com.google.android.apps.maps");
        RemoteActivity remote = parkAt(52.52, 13.405);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.lay_mycar).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.layout_main).getVisibility());
        // With one listed map app installed, the navigation key starts its VIEW intent directly,
        // with the package set.
        remote.findViewById(R.id.bt_navi).performClick();
        Intent view = startedView();
        assertNotNull(view);
        assertEquals("com.google.android.apps.maps", view.getPackage());
        // outside China the coordinates go as they are
        assertEquals("geo:52.52,13.405", view.getDataString());
    }

    @Test
    public void withTwoMapAppsThePickedOneGetsTheCarInItsOwnCoordinates() {
        installMapApp("com.autonavi.minimap");
        installMapApp("com.baidu.BaiduMap");
        RemoteActivity remote = parkAt(39.9087, 116.3975);
        remote.findViewById(R.id.bt_navi).performClick();
        // With two listed apps nothing starts yet; a dialog whose content view holds a list of
        // both is shown.
        assertNull(startedView());
        ListView apps = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, apps.getAdapter().getCount());
        // Row 1 gets the latlng link in that app's coordinates, and row 0 gets the route link
        // checked further down.
        apps.performItemClick(null, 1, 0);
        Intent view = startedView();
        // Baidu takes BD-09: the WGS-84 point shifted about 0.0064 north and 0.0126 east in Beijing
        Matcher latLng = Pattern.compile("latlng:([0-9.]+),([0-9.]+)").matcher(view.getDataString());
        assertTrue(view.getDataString(), latLng.find());
        assertEquals(39.9164, Double.parseDouble(latLng.group(1)), 1e-4);
        assertEquals(116.4101, Double.parseDouble(latLng.group(2)), 1e-4);
        // Amap's route link names the app by its label
        apps.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.app_name), Uri.parse(startedView().getDataString()).getQueryParameter("sourceApplication"));
    }

    @Test
    public void withNoListedMapAppTheGeoLinkGoesToAnAppThatTakesItOrAToastSaysThereIsNone() throws Exception {
        // the phone resolves each started intent against its installed apps, as a real one does
        shadowOf(app).checkActivities(true);
        RemoteActivity remote = parkAt(52.52, 13.405);
        remote.findViewById(R.id.bt_navi).performClick();
        // With no listed app and no activity for geo links, only the toast appears and no VIEW
        // intent is recorded.
        assertEquals("no map application", ShadowToast.getTextOfLatestToast());
        assertNull(startedView());
        // a map app that is not in the list but takes geo links
        ComponentName map = new ComponentName("net.osmand", "net.osmand.MapActivity");
        // One activity with a VIEW and DEFAULT filter on the geo scheme is enough to resolve the
        // link, so the second press sends the same geo link as the single-app test.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(map);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(map, geo);
        remote.findViewById(R.id.bt_navi).performClick();
        assertEquals("geo:52.52,13.405", startedView().getDataString());
    }
}
