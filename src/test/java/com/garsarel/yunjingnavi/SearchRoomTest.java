/*
 * Drives the room search activity in its three selectStart modes: 0 opens the chosen room on its
 * floor map, 1 starts a route from it, and 2 makes it the route start and shows it. search and
 * campusSearch open the screen from the floor map's or the campus map's title bar and wait for a
 * non-empty list; choose types a query, requires exactly one match and clicks it. The class setup
 * adds a room without coordinates to a floor of the second building, so the refusal of a start
 * without a point can be checked. The campus-map variant starts with no floor list, which covers
 * the path that fetches floors first.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.yunjingnavi.bean.Poi;
import com.garsarel.yunjingnavi.view.ClearEditText;
import com.garsarel.yunjingnavi.view.TitleBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the room search in its three modes. */
@RunWith(RobolectricTestRunner.class)
public class SearchRoomTest extends AppTestSupport {

    /** The campus's inpatient building (1012) gains a room whose point was never surveyed. */
    @BeforeClass
    public static void startServer() throws Exception {
        JsonObject campus = stubData("101.json").getAsJsonObject();
        // The added room has an id, type, name and description but no point fields.
        campus.getAsJsonArray("buildings").get(1).getAsJsonObject().getAsJsonArray("floors").get(0).getAsJsonObject()
                .getAsJsonArray("rooms").add(JsonParser.parseString("{\"rm_id\": \"1012000199\", \"rm_type\": \"510101\","
                        + " \"rm_name\": \"临时诊室\", \"rm_desc\": \"\"}"));
        startServerWith("101.json", campus.toString());
    }

    /** Opens the search from the floor map's title bar, in the given mode. */
    static SearchRoomActivity search(FloorActivity floor, int mode) {
        TitleBar titleBar = floor.findViewById(R.id.title_bar);
        ((ViewGroup) titleBar.getChildAt(titleBar.getChildCount() - 1)).getChildAt(0).performClick();
        // The mode is added to the intent the title bar started before the activity is built, so
        // the activity has it at creation.
        Intent intent = shadowOf(floor).getNextStartedActivity().putExtra("selectStart", mode);
        SearchRoomActivity search = Robolectric.buildActivity(SearchRoomActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.search_list);
        // Waits, up to 20000, until the list has items to filter.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        return search;
    }

    static Poi choose(SearchRoomActivity search, String query) {
        ((ClearEditText) search.findViewById(R.id.search_search)).setText(query);
        ListView list = search.findViewById(R.id.search_list);
        // The count is checked right after setText with no wait, and each query must match exactly
        // one room, so item 0 is the one clicked.
        assertEquals(1, list.getAdapter().getCount());
        Poi room = (Poi) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        return room;
    }

    @Test
    public void searchOpensFloorsRoutesAndStarts() {
        FloorActivity floor = FloorActivityTest.openFirstFloor();
        // Mode 0: space-separated words narrow the list; the room opens on its floor.
        SearchRoomActivity search = search(floor, 0);
        // With no query, all 20 rooms are listed.
        assertEquals(20, ((ListView) search.findViewById(R.id.search_list)).getAdapter().getCount());
        // Both words must match, and together "候诊" and "2层" leave only room 1021000214.
        Poi room = choose(search, "候诊 2层");
        assertEquals("1021000214", room.rm_id);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(FloorActivity.class.getName(), open.getComponent().getClassName());
        // floorIndex is zero-based, so the second floor is 1.
        assertEquals(1, open.getIntExtra("floorIndex", -1));
        assertEquals("1021000214", open.getStringExtra("poiId"));
        assertTrue(search.isFinishing());

        // Mode 1: the chosen room is the start of a route.
        search = search(floor, 1);
        choose(search, "儿外科");
        Intent route = shadowOf(search).getNextStartedActivity();
        assertEquals(ShowRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("儿外科", ((Poi) route.getSerializableExtra("poiInfo")).rm_name);
        // Mode 1 leaves the search open under the route screen.
        assertFalse(search.isFinishing());

        // Mode 2: the chosen room becomes the start and is shown on its floor.
        search = search(floor, 2);
        choose(search, "药房");
        Intent shown = shadowOf(search).getNextStartedActivity();
        assertTrue(shown.getBooleanExtra("showLocation", false));
        // The location extra is the room's point as "x y", here (70.0, 12.5) on floor index 0.
        assertEquals("70.0 12.5", shown.getStringExtra("location"));
        assertEquals(0, shown.getIntExtra("floorIndex", -1));
        assertEquals("药房", MainApplication.getInstance().getStartPoi().rm_name);
    }

    @Test
    public void roomOfTheOtherBuildingOpensTheFloorMapWithoutItsExtras() {
        // The floor map is of building 1011, while the chosen room is in the other building.
        FloorActivity floor = FloorActivityTest.openFirstFloor(MissingMapTest.openBuilding("1011"));
        choose(search(floor, 0), "病房206");
        Intent open = started(FloorActivity.class, 5000);
        // floorIndex arrives as -1; since the default given here is 0, the extra was set.
        assertEquals(-1, open.getIntExtra("floorIndex", 0));
        FloorActivity other = Robolectric.buildActivity(FloorActivity.class, open).setup().get();
        // The new floor map starts on its first floor.
        assertEquals("1层", ((TextView) other.findViewById(R.id.map_floor_select)).getText().toString());
    }

    /** Opens the search, in the given mode, from the campus map, before any floors are known. */
    static SearchRoomActivity campusSearch(int mode) {
        Intent campus = HospitalMapsTest.enter("西安市第一人民医院");
        GroupBuildingActivity map = Robolectric.buildActivity(GroupBuildingActivity.class, campus).setup().get();
        // No floor list is known yet, so choosing a room must fetch the floors first.
        assertNull(MainApplication.getInstance().getFloorList());
        TitleBar titleBar = map.findViewById(R.id.title_bar);
        ((ViewGroup) titleBar.getChildAt(titleBar.getChildCount() - 1)).getChildAt(0).performClick();
        SearchRoomActivity search = Robolectric.buildActivity(SearchRoomActivity.class,
                shadowOf(map).getNextStartedActivity().putExtra("selectStart", mode)).setup().get();
        ListView list = search.findViewById(R.id.search_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        return search;
    }

    @Test
    public void floorsAreFetchedFirstWhenNoneAreKnown() {
        choose(campusSearch(0), "病房206");
        Intent open = started(FloorActivity.class, 20000);
        // 病房206 lies on the second floor of 住院楼, whose fetched floor list has two entries.
        assertEquals(1, open.getIntExtra("floorIndex", -1));
        assertEquals("住院楼", MainApplication.getInstance().getSelectBuildingName());
        assertEquals(2, MainApplication.getInstance().getFloorList().size());
    }

    @Test
    public void startChoicesEndTheirFloorFetchOrRefuseARoomWithoutAPoint() {
        // Mode 1 stays open under the route it starts, without the fetch's progress.
        SearchRoomActivity search = campusSearch(1);
        choose(search, "病房206");
        started(ShowRouteActivity.class, 20000);
        // The floor fetch's progress dialog is closed once the route screen starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Mode 2 keeps no start without a point.
        search = Robolectric.buildActivity(SearchRoomActivity.class, search.getIntent().putExtra("selectStart", 2)).setup().get();
        choose(search, "临时诊室");
        // The room added in the class setup has no point, so mode 2 shows this toast and keeps no
        // start.
        assertEquals("起点位置异常", ShadowToast.getTextOfLatestToast());
        assertNull(MainApplication.getInstance().getStartPoi());
    }
}
