/*
 * Exercises the live-map module, with a local JDK HTTP server started before each test by
 * TestSupport and stopped after it. Fetches report through a recorder callback that appends to the
 * shared answers list. awaitAnswer idles until that list grows, so results are read by index in
 * the order the calls were made. Other tests check the venue model's flattened lists and its POI
 * selection and favourite flags, the grid clustering that places POIs at their area, and the
 * network-error and location-permission dialogs in a FixedPageActivity.
 */
package tokyo.eventos.livemap;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.sellara.master.TestSupport;
import com.sellara.master.arkleague.FixedPageActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tokyo.eventos.livemap.entity.venue.EMVenueDataEntity;
import tokyo.eventos.livemap.entity.venue.EMVenuePoiEntity;
import tokyo.eventos.livemap.map.cluster.EMClusterAlgorithm;
import tokyo.eventos.livemap.map.cluster.EMClusterItem;
import tokyo.eventos.livemap.map.cluster.EMPoiClusterItem;
import tokyo.eventos.livemap.model.EMSettingModel;
import tokyo.eventos.livemap.model.EMVenueModel;
import tokyo.eventos.livemap.util.EMDialogUtils;
import tokyo.eventos.livemap.util.EMPermissionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveMapModuleTest {
    private HttpServer server;
    /**
     * Holds HTTP status codes from onResponse, Throwables from onFailure and the "icons" marker
     * from the download listener; it is reset only by JUnit creating a new instance for each test.
     */
    private final List<Object> answers = new ArrayList<Object>();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A single callback type records both outcomes, so a test can tell a server error (an Integer
     * code) from a connection failure (a Throwable) by what was added.
     */
    private <T> Callback<T> recorder() {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                answers.add(response.code());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                answers.add(t);
            }
        };
    }

    private void awaitAnswer() throws Exception {
        // The size is taken before waiting, so any later answer ends the wait, whichever call
        // produced it.
        final int before = answers.size();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() > before;
            }
        }));
    }

    @Test
    public void settingsAreFetchedForTheUserAndErrorsStillCallBack() throws Exception {
        EMSettingModel settings = EMSettingModel.getInstance(RuntimeEnvironment.getApplication());
        settings.fetch(this.<tokyo.eventos.livemap.entity.setting.EMSettingEntity>recorder());
        awaitAnswer();
        // The first fetch answers 200, and its data turns on favourites and supplies the map style
        // JSON returned by getMapSettingJsonString.
        assertEquals(200, answers.get(0));
        assertTrue(settings.isEnableFavorite());
        assertEquals("[{\"featureType\":\"poi\",\"stylers\":[{\"visibility\":\"off\"}]}]", settings.getMapSettingJsonString());

        // Pointing livemap.api.url at a path the server does not serve still reaches onResponse,
        // with code 404 rather than a failure.
        System.setProperty("livemap.api.url", System.getProperty("sellara.home.url") + "/nothing/");
        settings.fetch(this.<tokyo.eventos.livemap.entity.setting.EMSettingEntity>recorder());
        awaitAnswer();
        assertEquals(404, answers.get(1));

        // Port 1 on the loopback address has nothing listening, so the call ends in onFailure and
        // a Throwable is recorded.
        System.setProperty("livemap.api.url", "http://127.0.0.1:1/");
        settings.fetch(this.<tokyo.eventos.livemap.entity.setting.EMSettingEntity>recorder());
        awaitAnswer();
        assertTrue(answers.get(2) instanceof Throwable);
    }

    @Test
    public void venuesAreFlattenedPoisSelectedAcrossFloorsAndIconsLoaded() throws Exception {
        EMVenueModel venues = EMVenueModel.getInstance(RuntimeEnvironment.getApplication());
        venues.fetch(this.<tokyo.eventos.livemap.entity.venue.EMVenueEntity>recorder());
        awaitAnswer();
        // The fetched venue tree is flattened into one building, two floors, one area and three
        // POIs taken across all floors.
        assertEquals(1, venues.getAllBuildingEntities().size());
        assertEquals(2, venues.getAllFloorEntities().size());
        assertEquals(1, venues.getAllAreaEntities().size());
        List<EMVenuePoiEntity> pois = venues.getAllPoiEntities();
        assertEquals(3, pois.size());
        // Without a location, the nearest venue falls back to the first venue entry.
        assertEquals(venues.getAllVenueDataEntities().get(0), venues.getNearestVenueFromLocation(null));

        venues.setSelectedAllSamePoisWithPoi(pois.get(0), true);
        venues.setFavoriteAllSamePoisWithPoi(pois.get(0), true);
        // POIs 0 and 2 count as the same POI, so both flags spread from 0 to 2, while POI 1 is
        // left untouched.
        assertTrue(pois.get(2).isSelected() && pois.get(2).isFavorite());
        assertFalse(pois.get(1).isSelected() || pois.get(1).isFavorite());
        venues.setFavoriteAllSamePoisWithPoi(pois.get(1), true);
        venues.setSelectedAllSamePoisWithPoi(pois.get(0), false);
        assertTrue(pois.get(2).isFavorite() && pois.get(1).isFavorite());
        // Marking POI 1 as a favourite keeps the others' favourites, and deselecting POI 0 clears
        // POI 2's selection without touching any favourite.
        assertFalse(pois.get(2).isSelected());
        venues.closeAllArea();
        assertFalse(venues.getAllAreaEntities().get(0).isOpened());

        // a venue whose icon cannot be loaded still lets the download complete
        venues.getAllVenueDataEntities().add(new Gson().fromJson(
                "{\"icon_url\": \"android.resource://com.sellara.master/drawable/missing\"}", EMVenueDataEntity.class));
        venues.downloadVenueImages(new EMVenueModel.EMVenueImageDownloadListener() {
            @Override
            public void onDownloadComplete() {
                answers.add("icons");
            }
        });
        awaitAnswer();
        // The download still calls onDownloadComplete, and the first venue's icon has loaded even
        // though the added venue's icon could not be.
        assertTrue(venues.getAllVenueDataEntities().get(0).getIconBitmap() != null);
    }

    @Test
    public void clustersGroupByGridCellWithClosedAreaPoisAtTheirArea() {
        EMClusterAlgorithm<EMClusterItem> algorithm = new EMClusterAlgorithm<EMClusterItem>();
        // a and b are about 1 m apart, while c is roughly 0.07 degrees north and 0.11 degrees east
        // of them.
        algorithm.addItem(new EMClusterItem(new LatLng(35.6300, 139.7900), "a"));
        algorithm.addItem(new EMClusterItem(new LatLng(35.63001, 139.79001), "b"));
        algorithm.addItem(new EMClusterItem(new LatLng(35.7000, 139.9000), "c"));
        // The POI's own location, (35.0, 139.0), is far from all three items, but its area, which
        // is displayed, lies exactly at a's coordinates.
        EMVenuePoiEntity poi = new Gson().fromJson("{\"id\": 5, \"location\": {\"latitude\": 35.0, \"longitude\": 139.0},"
                + " \"area\": {\"display\": true, \"location\": {\"latitude\": 35.6300, \"longitude\": 139.7900}}}", EMVenuePoiEntity.class);
        algorithm.addItem(new EMPoiClusterItem(poi));

        // At zoom 10 this gives two clusters: c alone, and a, b and the POI together, which shows
        // the POI is grouped by its area's location rather than its own.
        Set<? extends Cluster<EMClusterItem>> clusters = algorithm.getClusters(10);
        assertEquals(2, clusters.size());
        for (Cluster<EMClusterItem> cluster : clusters) {
            boolean far = cluster.getSize() == 1;
            assertEquals(far ? 1 : 3, cluster.getSize());
            // The cluster of size 1 is always the one whose item is c.
            assertEquals(far, "c".equals(cluster.getItems().iterator().next().getTitle()));
        }
    }

    @Test
    public void networkErrorAndLocationPermissionDialogs() {
        Activity activity = Robolectric.setupActivity(FixedPageActivity.class);
        final List<Integer> choices = new ArrayList<Integer>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choices.add(which);
            }
        };
        EMDialogUtils.showNetworkErrorDialog(activity, listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's title is read from the appcompat alertTitle view, because this is a support
        // AlertDialog.
        assertEquals("Network error", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EMDialogUtils.showNetworkErrorDialog(activity, listener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) choices.get(0));
        // Each button forwards its own which value to the given listener, positive first and then
        // negative from a second dialog.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) choices.get(1));

        assertFalse(EMPermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        EMPermissionUtils.requestLocationPermission(activity);
        // With no rationale needed, the request is made straight away with the module's
        // fine-location request code.
        assertEquals(EMPermissionUtils.PERMISSIONS_REQUEST_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // A fresh activity has no request recorded yet, so the null check that follows shows the
        // rationale path asked for nothing at first.
        Activity second = Robolectric.setupActivity(FixedPageActivity.class);
        EMPermissionUtils.requestLocationPermission(second);
        assertNull(shadowOf(second).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only after the rationale dialog's positive button is the permission requested, with the
        // same code.
        assertEquals(EMPermissionUtils.PERMISSIONS_REQUEST_FINE_LOCATION, shadowOf(second).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A permission granted on the application shadow shows up in the activity's permission
        // check.
        assertTrue(EMPermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
