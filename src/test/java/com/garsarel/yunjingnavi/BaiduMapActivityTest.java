/*
 * Drives BaiduMapActivity, the city map, through Robolectric. Each test launches the activity,
 * answers its permission requests and idles until hospital markers appear, then acts as a user
 * would by tapping marker views, feeding GPS fixes and clicking buttons. The static helpers
 * launchWithHospitals, markers and tapMarker are reused by HospitalMapsTest, MissingMapTest and
 * FloorActivityTest, so changing them changes those tests too. Marker views are found through
 * their content description, which holds the hospital name. Results are read back from the
 * MainApplication singleton, from started intents and from the latest dialog or toast.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.garsarel.yunjingnavi.bean.GroupBuilding;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.view.ClearEditText;
import com.garsarel.yunjingnavi.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1, 3, 4 and 5: the city map against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest extends AppTestSupport {

    /** Launches the map as a user would and waits for the hospitals' markers. */
    static BaiduMapActivity launchWithHospitals() {
        // startPhoneService comes before setup(), so it is already running while the activity is
        // created, started and resumed.
        startPhoneService();
        BaiduMapActivity activity = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
        // Permissions are answered only after setup(), because there are no requests to answer
        // until the activity has run its start-up.
        allowRequestedPermissions(activity);
        MapView map = activity.findViewById(R.id.bmapView);
        // The 20000 ms ceiling makes a launch that never loads hospitals fail here rather than
        // later in the calling test.
        idleUntil(() -> markers(map).size() > 0, 20000);
        return activity;
    }

    /** The marker icons on the map, by their titles. */
    static List<String> markers(MapView map) {
        // Only children with a content description are counted, so the map's other child views are
        // skipped. The order follows child index, which the first test relies on when it expects
        // the first hospital ahead of the children's hospital.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getContentDescription() != null) {
                titles.add(map.getChildAt(i).getContentDescription().toString());
            }
        }
        return titles;
    }

    static void tapMarker(MapView map, String title) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches content descriptions by case-insensitive containment. If no
        // marker carries the title, found.get(0) throws IndexOutOfBoundsException, so a missing
        // marker fails the test at once.
        map.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void launchShowsOneMarkerPerOpenHospitalAndTheOwnPosition() {
        BaiduMapActivity activity = launchWithHospitals();
        List<String> markers = markers(activity.findViewById(R.id.bmapView));
        // The server lists three hospitals; the one with status 1 gets no marker.
        assertEquals(2, markers.size());
        assertEquals("西安市第一人民医院", markers.get(0));
        assertEquals("西安市儿童医院", markers.get(1));

        gpsFix(34.2500, 108.9400);
        // The wait relies on the application holding latitude 0 until a first location has
        // arrived.
        idleUntil(() -> MainApplication.getInstance().getLatitude() != 0, 5000);
        // The location client reports bd09ll, which lies north-east of the GPS fix.
        assertTrue(MainApplication.getInstance().getLatitude() > 34.2500);
        assertTrue(MainApplication.getInstance().getLongitude() > 108.9400);
    }

    @Test
    public void markerTapShowsDistanceAndWebNavigation() {
        BaiduMapActivity activity = launchWithHospitals();
        gpsFix(34.2500, 108.9400);
        // The test waits for a position before tapping, so the distance label checked below has a
        // position to be measured from.
        idleUntil(() -> MainApplication.getInstance().getLatitude() != 0, 5000);
        MapView map = activity.findViewById(R.id.bmapView);
        tapMarker(map, "西安市第一人民医院");

        TextView window = map.findViewById(R.id.window_pop_item);
        assertEquals("西安市第一人民医院", window.getText().toString());
        String label = ((TextView) activity.findViewById(R.id.map_position)).getText().toString();
        // Only the label's shape is fixed: a distance with two decimals, such as "1.23千米", then
        // two spaces and the address.
        assertTrue(label, label.matches("\\d+\\.\\d\\d千米  西安市碑林区南大街1号"));

        activity.findViewById(R.id.rl_map_position).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Neither map app is installed here, so only web navigation is offered.
        assertEquals(View.GONE, chooser.findViewById(R.id.baidu).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.web_navi).getVisibility());
        chooser.findViewById(R.id.web_navi).performClick();
        // Clicking web navigation starts a VIEW intent for a web direction URL whose origin is a
        // latlng and whose destination names the tapped hospital.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http://api.map.baidu.com/direction?origin=latlng:"));
        assertTrue(web.getDataString().contains("name:西安市第一人民医院"));
    }

    @Test
    public void locateButtonStaysAboveTheDistanceBar() {
        BaiduMapActivity activity = launchWithHospitals();
        View locate = activity.findViewById(R.id.map_location);
        View bar = activity.findViewById(R.id.rl_map_position);
        // This is 16 dp in pixels: 16 px at density 1.0, 32 px at 2.0. With 1 px tolerance, the
        // locate button must sit 16 dp above its parent's bottom before any marker is tapped.
        float margin = 16 * activity.getResources().getDisplayMetrics().density;
        assertEquals(((View) locate.getParent()).getHeight() - margin, locate.getBottom(), 1);
        tapMarker(activity.findViewById(R.id.bmapView), "西安市第一人民医院");
        // The condition is always true and there is no timeout, so the call is only there to let
        // queued main-thread work, such as the relayout after the tap, run before bounds are read.
        idleUntil(() -> true, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(locate.getBottom() <= bar.getTop());
    }

    @Test
    public void searchFiltersByNameAndPinyinAndCentresOnTheChoice() {
        BaiduMapActivity activity = launchWithHospitals();
        TitleBar titleBar = activity.findViewById(R.id.title_bar);
        ((android.view.ViewGroup) titleBar.getChildAt(titleBar.getChildCount() - 1)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchHospitalActivity.class.getName(), intent.getComponent().getClassName());

        SearchHospitalActivity search = Robolectric.buildActivity(SearchHospitalActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.search_list);
        ClearEditText input = search.findViewById(R.id.search_search);
        assertEquals(2, list.getAdapter().getCount());
        input.setText("儿童");
        assertEquals(1, list.getAdapter().getCount());
        // Pinyin input is matched along the names' syllables. "xianshidi" continues into the first
        // hospital's name, while "xianshide" leaves both names, so the list empties.
        input.setText("xianshide");
        assertEquals(0, list.getAdapter().getCount());
        input.setText("xianshidi");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("西安市第一人民医院", ((GroupBuilding) list.getAdapter().getItem(0)).name);
        // An empty query brings back both hospitals.
        input.setText("");
        assertEquals(2, list.getAdapter().getCount());
        input.setText("儿童");
        // The list is filtered to "儿童" here, so row 0 is the children's hospital. Picking it
        // finishes the search screen.
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());

        // Back on the map, the choice is centred with its info window.
        activity.onResume();
        MapView map = activity.findViewById(R.id.bmapView);
        assertEquals("西安市儿童医院", ((TextView) map.findViewById(R.id.window_pop_item)).getText().toString());
        idleUntil(() -> true, 0);
        View window = (View) map.findViewById(R.id.window_pop_item).getParent();
        // The info window's horizontal centre must be within 2 px of the map's centre. For
        // example, a 1080 px wide map needs (left + right) / 2 between 538 and 542.
        assertEquals(map.getWidth() / 2, (window.getLeft() + window.getRight()) / 2, 2);
    }

    @Test
    public void fixNearAHospitalPromptsOnce() {
        BaiduMapActivity activity = launchWithHospitals();
        // This fix lies near the children's hospital. The second fix is only 0.0001 degrees away
        // and must not bring the prompt back.
        gpsFix(34.2641, 108.9331);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您已在西安市儿童医院附近,是否查看医院地图?",
                ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        prompt.dismiss();
        // reset clears the recorded latest dialog, so the null check below can only see a dialog
        // raised by the second fix.
        ShadowDialog.reset();
        gpsFix(34.2642, 108.9332);
        idleUntil(() -> true, 0);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertNotNull(activity);
    }

    @Test
    public void unreachableServerOpensTheNetworkScreenAndComingBackRetries() throws Exception {
        ActivityController<BaiduMapActivity> controller;
        // The server is stopped before the activity exists, so its first request fails. Restarting
        // it in finally keeps a failed assertion from leaving it stopped for the other tests.
        stopServer();
        try {
            startPhoneService();
            controller = Robolectric.buildActivity(BaiduMapActivity.class).setup();
            BaiduMapActivity activity = controller.get();
            allowRequestedPermissions(activity);
            Intent next = started(NetworkUnavailableActivity.class, 20000);
            NetworkUnavailableActivity screen = Robolectric.buildActivity(NetworkUnavailableActivity.class, next).setup().get();
            screen.findViewById(R.id.retry).performClick();
            assertTrue(screen.isFinishing());
        } finally {
            startServer();
        }
        // pause() then resume() plays the return from the network screen; the retry must then load
        // both markers.
        controller.pause().resume();
        MapView map = controller.get().findViewById(R.id.bmapView);
        idleUntil(() -> markers(map).size() == 2, 20000);
    }

    @Test
    public void interruptedPermissionRequestIsNoGrant() {
        BaiduMapActivity activity = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
        // The system hands back empty arrays when the request was interrupted.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Neither a bound service connection nor a dialog is expected, so empty arrays must be
        // handled as a refusal.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverErrorCodeIsShownToTheUser() {
        BaiduMapActivity activity = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
        // No hospital lies at 108.0, 30.0, so the success callback fails the test. The activity's
        // ErrorCallback must turn the server's error into a toast showing its message.
        NetworkApi.getInstance().getGpsPosition(108.0, 30.0, gps -> fail("no hospital there"), activity.new ErrorCallback());
        idleUntil(() -> "定位位置不在当前医院".equals(ShadowToast.getTextOfLatestToast()), 20000);
    }
}
