/*
 * Checks the store finder opened from home: the list of seeded stores, the markers and camera
 * moves on the map, the dialog a marker opens with its dial and route actions, and the path a deep
 * link takes to one given store. setUp seeds the default data and walks the app to home, so each
 * test starts with a home activity. A test that changes the stores restarts AppDriver and walks to
 * home again itself. The map is driven through MapStandIn, and the assertions read the markers,
 * icons and camera moves it records.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.openFromDrawer;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.fragment.StoresMapFragment;

import com.google.android.gms.maps.MapStandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * Home as reached in setUp; the first test opens the drawer from it and the third launches the
     * deep link on it.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        home = AppDriver.startToHome();
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** Waits for the stores, then hands the map to the store finder as Play services would. */
    private static MapStandIn showMap(FragmentActivity stores) throws InterruptedException {
        // The fragment may not be in the container yet right after the launch, so the helper polls
        // for it; calling onMapReady before that would fail on a null fragment.
        AppDriver.waitFor("the stores", () -> stores.getSupportFragmentManager().findFragmentById(R.id.stores_container) != null);
        MapStandIn map = new MapStandIn();
        ((StoresMapFragment) stores.getSupportFragmentManager().findFragmentById(R.id.stores_container)).onMapReady(map.map);
        return map;
    }

    @Test
    public void theStoresAreListedAndMarkedAndAMarkersDialogDials() throws Exception {
        FragmentActivity stores = (FragmentActivity) openFromDrawer(home, "Nossas lojas");
        MapStandIn map = showMap(stores);
        RecyclerView list = stores.findViewById(R.id.stores_list);
        // Three stores are seeded, and the first text of the list is the name of its first row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Mibevel Paulista", texts(list).get(0));

        // no location permission: it asks, and the map goes on once answered
        ShadowActivity.PermissionsRequest request = shadowOf(stores).getLastRequestedPermission();
        // The test expects this request code. The answer denies both permissions, yet the markers
        // and camera move still follow, so the map goes on without location access.
        assertEquals(50, request.requestCode);
        stores.onRequestPermissionsResult(50, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(3, map.markers.size());
        // With no location granted, the first camera move does not go to a user position; the test
        // pins the latitude it must have.
        assertEquals(-23.5505, map.cameraMoves.get(0).target.latitude, 1e-9);

        // clickMarker must report the click as handled. After it, the clicked marker's icon is the
        // active pin, and its dialog shows that store.
        assertTrue(map.clickMarker(0));
        AppDriver.waitFor("the store's dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Mibevel Paulista", texts(dialog.getWindow().getDecorView()).get(0));
        assertEquals(R.drawable.pin_mapa_ativo, map.icons.get(0));
        // Tapping the phone text starts ACTION_DIAL rather than a call, with the number as a tel
        // URI.
        tap(dialog.getWindow().getDecorView(), "1130001001");
        Intent dial = nextStarted("the dialer");
        assertEquals(Arrays.asList(Intent.ACTION_DIAL, "tel:1130001001"), Arrays.asList(dial.getAction(), dial.getDataString()));
        // The route action starts a geo intent whose coordinates carry six decimals and are
        // followed by a query.
        tap(dialog.getWindow().getDecorView(), stores.getString(R.string.stores_route));
        assertTrue(nextStarted("the route").getDataString().startsWith("geo:-23.565100,-46.652000?q="));
    }

    @Test
    public void aStoreWithoutCoordinatesIsListedButGetsNoMarker() throws Exception {
        // Restarting AppDriver reseeds the data without the first store's coordinates, so this
        // test walks from the splash to home again instead of using setUp's home.
        AppDriver.start(data -> {
            JsonObject paulista = data.getAsJsonArray("StoreLocations").get(0).getAsJsonObject();
            paulista.remove("Latitude");
            paulista.remove("Longitude");
        });
        AppDriver.launchApp();
        FragmentActivity stores = (FragmentActivity) openFromDrawer(launch(nextStarted(HomeActivity.class)), "Nossas lojas");
        MapStandIn map = showMap(stores);
        // An empty answer to the permission request is enough to let the map go on.
        stores.onRequestPermissionsResult(50, new String[0], new int[0]);
        assertEquals(3, ((RecyclerView) stores.findViewById(R.id.stores_list)).getAdapter().getItemCount());
        // The store without coordinates stays among the three rows but gets no marker, so only two
        // markers exist and marker 0 now belongs to the next store.
        assertEquals(2, map.markers.size());

        assertTrue(map.clickMarker(0));
        AppDriver.waitFor("the store's dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Mibevel Pinheiros", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
    }

    @Test
    public void theGivenStoreOpensAndTheNearestStoreComesFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting fine location and giving GPS a recent last known position lets the finder sort
        // by distance from it. The test expects the nearest store first and the camera on that
        // position rather than on a store.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location tatuape = new Location(LocationManager.GPS_PROVIDER);
        tatuape.setLatitude(-23.5410);
        tatuape.setLongitude(-46.5770);
        tatuape.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, tatuape);

        // A map deep link with a store id, launched on home, makes home start the store finder,
        // which then opens that store's dialog on its own, with no marker click.
        launch(new Intent(home, HomeActivity.class).setData(Uri.parse("mibevel://map/2")));
        FragmentActivity stores = (FragmentActivity) launch(nextStarted("the store finder"));
        MapStandIn map = showMap(stores);

        assertEquals("Mibevel Tatuapé", texts(stores.findViewById(R.id.stores_list)).get(0));
        assertEquals(-23.5410, map.cameraMoves.get(0).target.latitude, 1e-9);
        AppDriver.waitFor("the given store's dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Mibevel Pinheiros", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
    }
}
