/*
 * Exercises the error paths of entering hospitals and buildings. Before the class runs, the served
 * hospital list gains an open hospital 104 without a map document. Campus 101's outpatient
 * building gains a fourth floor copied from its third, and its inpatient building loses all its
 * floors. openBuilding enters the campus and uses the page bridge's startNavi to open a building
 * screen. Each test then follows one failure through to what the user sees: a retry dialog, a
 * toast, or a loading dialog that closes.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garsarel.yunjingnavi.fragment.BuildingFragment;
import com.garsarel.yunjingnavi.view.TitleBarView;
import com.garsarel.yunjingnavi.view.TreeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6 to 9's error paths, against server data ahead of the app's bundled maps: an open hospital
 * without a map, a building without floors, and a floor without a map file.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingMapTest extends AppTestSupport {

    /**
     * Like HospitalMapsTest's version, this static method has the inherited startServer's
     * signature and hides it. Both altered documents go to startServerWith in a single call.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JsonArray hospitals = stubData("hospitals.json").getAsJsonArray();
        // Hospital 104 has status 0, so it gets a marker and can be entered, but no 104 document
        // is served for it.
        hospitals.add(JsonParser.parseString("{\"bdg_id\": 104, \"name\": \"新开医院\", \"addr\": \"西安市\","
                + " \"pnt_gps\": [108.95, 34.26], \"status\": 0, \"bounds\": [108.94, 34.25, 108.96, 34.27],"
                + " \"map_size\": [100, 100]}"));
        JsonObject campus = stubData("101.json").getAsJsonObject();
        JsonArray buildings = campus.getAsJsonArray("buildings");
        // The outpatient building gains a fourth floor; the inpatient building has none yet.
        JsonArray outpatientFloors = buildings.get(0).getAsJsonObject().getAsJsonArray("floors");
        // deepCopy leaves the third floor unchanged. The copy gets its own id, its own floor
        // number and an empty beacon list, and it has no map file, which
        // floorWithoutMapFileEndsTheLoading relies on.
        JsonObject fourth = outpatientFloors.get(2).getAsJsonObject().deepCopy();
        fourth.addProperty("fl_id", "10110004");
        fourth.addProperty("fl_num", 4);
        fourth.add("beacons", new JsonArray());
        outpatientFloors.add(fourth);
        buildings.get(1).getAsJsonObject().add("floors", new JsonArray());
        startServerWith("hospitals.json", hospitals.toString(), "101.json", campus.toString());
    }

    /** Enters the campus and opens one of its buildings from the campus map. */
    static BuildingFragment openBuilding(String rmId) {
        GroupBuildingActivity campus = Robolectric.buildActivity(GroupBuildingActivity.class,
                HospitalMapsTest.enter("西安市第一人民医院")).setup().get();
        GroupBuildingActivity.PoiJsBridge bridge = bridge(campus.findViewById(R.id.webView));
        bridge.startNavi("{\"rm_id\":\"" + rmId + "\"}");
        idleUntil(() -> true, 0);
        return Robolectric.buildActivity(BuildingFragment.class, shadowOf(campus).getNextStartedActivity()).setup().get();
    }

    @Test
    public void missingMapShowsTheRetryDialog() {
        HospitalMapsTest.enter("新开医院");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("数据加载失败，是否重试？", String.valueOf(shadowOf(error).getMessage()));
        // The positive button retries. The retry fails again, so a new dialog instance with the
        // same message replaces the first one.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != error, 5000);
        assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("数据加载失败，是否重试？", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void buildingWithoutFloorsSaysSo() {
        // 1012 is the inpatient building, whose floor list is now empty.
        openBuilding("1012");
        idleUntil(() -> "暂无地图数据".equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void floorWithoutMapFileEndsTheLoading() {
        BuildingFragment screen = openBuilding("1011");
        // The loading dialog must close for building 1011 before the list tab is opened.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        ((TitleBarView) screen.findViewById(R.id.title)).getTitleRight().performClick();
        idleUntil(() -> ((ViewGroup) screen.findViewById(R.id.root)).getChildCount() > 0, 20000);
        TreeView tree = (TreeView) ((ViewGroup) screen.findViewById(R.id.root)).getChildAt(0);
        // Group 3 is the fourth floor added in startServer.
        tree.expandGroup(3);
        idleUntil(() -> true, 0);
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        FloorActivity floor = Robolectric.buildActivity(FloorActivity.class, open).setup().get();
        WebView page = floor.findViewById(R.id.webView);
        pageFinished(page);
        // With no map file, the page is handed null as its data.
        assertEquals("javascript:setMapData(null)", lastCall(page));
        // The page reports the failure, and the loading dialog closes all the same.
        FloorActivity.JsBridge bridge = bridge(page);
        bridge.failure("setMapData");
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }
}
