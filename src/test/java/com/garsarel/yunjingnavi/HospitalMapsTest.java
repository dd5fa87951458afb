/*
 * Covers the step from the city map into a hospital. enter drives the city map to a marker tap and
 * then an info-window tap, and returns the intent for the next screen, which each test builds
 * itself. The single-building hospital goes straight to BuildingFragment and syncs its beacons
 * into Realm. The campus hospital opens GroupBuildingActivity, whose web page is read through
 * lastCall and driven through its Java bridge. Before the class runs, hospital 102's data gains a
 * second-floor department with no details, which the floor list test reads. tap and dialogMessage
 * are shared with other test classes.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.garsarel.yunjingnavi.adapter.GroupedTreeAdapter;
import com.garsarel.yunjingnavi.database.dao.IBeaconDao;
import com.garsarel.yunjingnavi.fragment.BuildingFragment;
import com.garsarel.yunjingnavi.location.GpsService;
import com.garsarel.yunjingnavi.view.CoverFlowView;
import com.garsarel.yunjingnavi.view.CustomDialog;
import com.garsarel.yunjingnavi.view.TitleBarView;
import com.garsarel.yunjingnavi.view.TreeView;
import com.tencent.smtt.sdk.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 to 8: entering a hospital, its campus map and its building screen. */
@RunWith(RobolectricTestRunner.class)
public class HospitalMapsTest extends AppTestSupport {

    /** The children's hospital's second floor gains a department that lists no details. */
    @BeforeClass
    public static void startServer() throws Exception {
        // This static method has the same signature as the inherited startServer and so hides it
        // for this class. It takes the first building's second floor (index 1) and appends the
        // department with an empty detail list.
        JsonObject hospital = stubData("102.json").getAsJsonObject();
        hospital.getAsJsonArray("buildings").get(0).getAsJsonObject().getAsJsonArray("floors").get(1).getAsJsonObject()
                .getAsJsonArray("departments").add(JsonParser.parseString("{\"depart\": \"候诊区\", \"depart_detail\": []}"));
        // The altered document is served under the same name, 102.json, in place of the file's own
        // content.
        startServerWith("102.json", hospital.toString());
    }

    /** From the city map, the user taps the hospital's marker and then its info window. */
    static Intent enter(String hospital) {
        // A fresh city map is launched on every call, so each entry waits for the markers again.
        BaiduMapActivity activity = BaiduMapActivityTest.launchWithHospitals();
        MapView map = activity.findViewById(R.id.bmapView);
        BaiduMapActivityTest.tapMarker(map, hospital);
        ((View) map.findViewById(R.id.window_pop_item).getParent()).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void tap(View view, float x, float y) {
        // Down and up share one position and are only 50 ms apart, so they read as a tap rather
        // than a long press or a drag. Dispatching straight to the view skips any parent
        // interception.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The message of the latest CustomDialog, or "" when the latest dialog is another kind. */
    static String dialogMessage() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // With no dialog at all, or a different kind, the result is "", so callers polling with
        // equals or startsWith simply keep waiting.
        return latest instanceof CustomDialog
                ? ((TextView) latest.findViewById(R.id.message)).getText().toString() : "";
    }

    @Test
    public void enteringTheSingleBuildingOpensItsScreenAndSyncsItsBeacons() {
        Intent next = enter("西安市儿童医院");
        assertEquals(BuildingFragment.class.getName(), next.getComponent().getClassName());
        MainApplication app = MainApplication.getInstance();
        // Because this hospital has a single building, entering it selects building 1021 straight
        // away.
        assertEquals("102", app.getCurrentGroupBuildingID());
        assertEquals("1021", app.getSelectBuildingID());
        assertEquals("儿童医院门诊楼", app.getSelectBuildingName());
        IBeaconDao beacons = new IBeaconDao(Realm.getDefaultInstance());
        // Beacons arrive asynchronously, so the Realm DAO is polled until rows for 1021 exist.
        // Then major 1021, minor 1 must map to floor 10210001.
        idleUntil(() -> beacons.findByBuildingId("1021") != null, 20000);
        assertEquals("10210001", beacons.findByMajorMinor(1021, 1).getFloor());
    }

    @Test
    public void campusMapLoadsSearchesLocatesAndOpensABuilding() {
        Intent next = enter("西安市第一人民医院");
        assertEquals(GroupBuildingActivity.class.getName(), next.getComponent().getClassName());
        GroupBuildingActivity campus = Robolectric.buildActivity(GroupBuildingActivity.class, next).setup().get();
        // The device runs the GPS service the screen started.
        Intent service;
        // Started services are queued in order, so earlier ones are drained until GpsService
        // appears. If it never does, getNextStartedService returns null and the loop ends in a
        // NullPointerException.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(GpsService.class.getName()));
        // setupService creates and starts the service the way the device would after the start
        // request.
        Robolectric.setupService(GpsService.class);

        WebView page = campus.findViewById(R.id.webView);
        pageFinished(page);
        assertTrue(lastCall(page).startsWith("javascript:setMapData({\"errcode\":0,\"errmsg\":\"ok\",\"has_od_map\":1"));
        GroupBuildingActivity.PoiJsBridge bridge = bridge(page);
        // The bridge's success callback is answered here as the page would answer it after
        // applying the data.
        bridge.success("setMapData");

        TextView outpatient = campus.findViewById(R.id.common_mark_outpatient_building);
        outpatient.performClick();
        // The pressed mark sends a type search and is disabled afterwards.
        assertEquals("javascript:searchPoiByType([510160])", lastCall(page));
        assertFalse(outpatient.isEnabled());

        // A fix inside this campus is shown on its map.
        gpsFix(34.2580, 108.9470);
        campus.findViewById(R.id.map_location).performClick();
        idleUntil(() -> lastCall(page).startsWith("javascript:showPosition"), 20000);
        // The fix reaches the page as map coordinates "x y".
        assertEquals("javascript:showPosition(\"200.0 150.0\")", lastCall(page));
        // A fix inside the other hospital asks before switching.
        gpsFix(34.2640, 108.9330);
        campus.findViewById(R.id.map_location).performClick();
        idleUntil(() -> dialogMessage().startsWith("定位到的医院与您正在查看的医院不一致"), 20000);

        // The page's startNavi with rm_id 1012 opens that building's screen and makes it the
        // selected building.
        bridge.startNavi("{\"rm_id\":\"1012\"}");
        idleUntil(() -> true, 0);
        assertEquals(BuildingFragment.class.getName(), shadowOf(campus).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1012", MainApplication.getInstance().getSelectBuildingID());
        assertEquals("住院楼", MainApplication.getInstance().getSelectBuildingName());
    }

    @Test
    public void buildingScreenOpensFloorsFromImagesAndFromTheList() {
        Intent next = enter("西安市儿童医院");
        BuildingFragment screen = Robolectric.buildActivity(BuildingFragment.class, next).setup().get();
        TitleBarView tabs = screen.findViewById(R.id.title);
        assertFalse(tabs.getTitleLeft().isEnabled());

        TextView floorName = screen.findViewById(R.id.floor_name);
        idleUntil(() -> "1层".equals(floorName.getText().toString()), 20000);
        ViewGroup covers = screen.findViewById(R.id.coverflow_opengl);
        CoverFlowView coverFlow = (CoverFlowView) covers.getChildAt(0);
        // The progress closes once the first floor images are in.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        // Tapping the centre picks the front image, which is the first floor, index 0.
        tap(coverFlow, coverFlow.getWidth() / 2f, coverFlow.getHeight() / 2f);
        Intent floor = shadowOf(screen).getNextStartedActivity();
        assertEquals(FloorActivity.class.getName(), floor.getComponent().getClassName());
        assertEquals(0, floor.getIntExtra("floorIndex", -1));
        assertEquals("1021", floor.getStringExtra("buildingId"));

        // Without an indoor position the locate button asks for a start.
        screen.findViewById(R.id.map_location).performClick();
        assertEquals("未能定位到您的位置，请选择起点", dialogMessage());

        // The right title switches to the floor list, which is added under root as a TreeView once
        // it loads.
        tabs.getTitleRight().performClick();
        idleUntil(() -> ((ViewGroup) screen.findViewById(R.id.root)).getChildCount() > 0, 20000);
        TreeView tree = (TreeView) ((ViewGroup) screen.findViewById(R.id.root)).getChildAt(0);
        assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
        assertEquals("2层", tree.getExpandableListAdapter().getGroup(1));
        // Group 1 is the second floor. Its child 2 is expected to be the department added in
        // startServer, whose empty detail list gives an empty subtitle.
        assertEquals("", ((GroupedTreeAdapter) tree.getExpandableListAdapter()).getChildSubtitle(1, 2));
        tree.expandGroup(1);
        idleUntil(() -> true, 0);
        // The packed group/child position is converted to a list row, and that row only exists
        // after expandGroup and the idle that follows it.
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        floor = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, floor.getIntExtra("floorIndex", -1));
        assertNotNull(floor);
    }

    @Test
    public void floorListPinsTheFirstOpenFloorsNamesOnTop() throws Exception {
        BuildingFragment screen = Robolectric.buildActivity(BuildingFragment.class, enter("西安市儿童医院")).setup().get();
        // The list names its floors from the floors the map tab loads.
        idleUntil(() -> MainApplication.getInstance().getFloorList() != null, 20000);
        ((TitleBarView) screen.findViewById(R.id.title)).getTitleRight().performClick();
        idleUntil(() -> ((ViewGroup) screen.findViewById(R.id.root)).getChildCount() > 0, 20000);
        TreeView tree = (TreeView) ((ViewGroup) screen.findViewById(R.id.root)).getChildAt(0);
        tree.expandGroup(0);
        idleUntil(() -> true, 0);
        // The pinned header is a private field, so it is read by reflection.
        Field header = TreeView.class.getDeclaredField("headerView");
        header.setAccessible(true);
        TextView name = ((View) header.get(tree)).findViewById(R.id.group_head_name);
        assertEquals("1层", name.getText().toString());
        // The header's width must cover its padding plus the measured text, so "1层" is not
        // clipped.
        assertTrue(name.getWidth() >= name.getPaddingLeft() + name.getPaddingRight() + name.getPaint().measureText("1层"));
    }
}
