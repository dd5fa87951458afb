/*
 * Exercises the route preview screen, reached either from the floor map's navigation button or
 * from a deep link handed to the map activity. Each route is split into pager pages, and each page
 * holds up to three mini-map WebViews whose loaded page receives a showLine call with the path
 * points. showPages waits for the pages and finishes loading those maps, so their calls can be
 * inspected. The class server setup adds a fourth floor, with only a stair node, to building 1011
 * before any test runs. The tests check page counts, floor labels, transfer texts, which page
 * shows first, mode switching and Back handling.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garsarel.yunjingnavi.bean.Poi;
import com.tencent.smtt.sdk.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Jobs 11 and 12: the route preview, from the floor map and from deep links. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppTestSupport {

    /**
     * Base link shared by the deep-link tests: hospital 101, start in building 1011 at (10, 12.5).
     * Each test appends the start floor and the destination building, floor and room.
     */
    static final String LINK = "yaminavi://mlink/yami_navi_link?bdg_id=101&start_bd_id=1011&start_x=10&start_y=12.5"
            + "&end_fls_id=1&pass_mode=0";

    /** The campus's outpatient building (1011) gains a fourth floor, reached by its stair. */
    @BeforeClass
    public static void startServer() throws Exception {
        JsonObject campus = stubData("101.json").getAsJsonObject();
        JsonObject fourth = JsonParser.parseString("{\"fl_id\": \"10110004\", \"fl_num\": 4, \"fl_sub\": [],"
                + " \"departments\": [], \"rooms\": [], \"beacons\": [], \"nodes\": {\"stair\": [2, 30]}, \"edges\": []}")
                .getAsJsonObject();
        // The stair at (2, 30) is this floor's only node, so a route from the link's start on
        // floor 4 goes straight to it, as the last test asserts.
        campus.getAsJsonArray("buildings").get(0).getAsJsonObject().getAsJsonArray("floors").add(fourth);
        startServerWith("101.json", campus.toString());
    }

    /** Waits for the route's pages and lets each mini-map's page finish loading. */
    static ViewPager showPages(ShowRouteActivity route, int count) {
        ViewPager pager = route.findViewById(R.id.route_pager);
        // Both the adapter count and the child count must reach count, so every page's view exists
        // before its maps are looked up.
        idleUntil(() -> pager.getAdapter().getCount() == count && pager.getChildCount() == count, 20000);
        for (int i = 0; i < count; i++) {
            for (int id : new int[]{R.id.route_start_image, R.id.route_middle_image, R.id.route_end_image}) {
                WebView map = page(pager, i).findViewById(id);
                // A page may lack some of the three map views; those are skipped.
                if (map != null) {
                    pageFinished(map);
                }
            }
        }
        return pager;
    }

    static View page(ViewPager pager, int index) {
        PagerAdapter adapter = pager.getAdapter();
        // The adapter must hand out Fragments; instantiateItem is used to reach the fragment for
        // the index, whose root view holds the page's widgets.
        return ((Fragment) adapter.instantiateItem(pager, index)).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A deep link, as the browser hands it to the app. */
    static ShowRouteActivity followLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Starting the map activity with the VIEW intent is what passes the link on; started then
        // waits up to 5000 for the route screen's intent, which is built into a fresh activity.
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, view).setup().get();
        // The link service starts the route screen.
        return Robolectric.buildActivity(ShowRouteActivity.class, started(ShowRouteActivity.class, 5000)).setup().get();
    }

    @Test
    public void twoFloorsDownFromTheFloorMapWithAFullScreenMap() {
        FloorActivity floor = FloorActivityTest.openFirstFloor();
        WebView page = floor.findViewById(R.id.webView);
        pageFinished(page);
        FloorActivity.JsBridge bridge = bridge(page);
        bridge.showPoiInfo("{\"rm_id\":\"1021000101\"}");
        // The start was chosen on the second floor.
        MainApplication.getInstance().setStartPoi(startRoom("1021", "10210002", "1021000200", 10f, 12.5f));
        idleUntil(() -> floor.findViewById(R.id.map_navi).isEnabled(), 5000);
        floor.findViewById(R.id.map_navi).performClick();
        ShowRouteActivity route = Robolectric.buildActivity(ShowRouteActivity.class,
                shadowOf(floor).getNextStartedActivity()).setup().get();

        // Two floors of one building fit on one page.
        ViewPager pager = showPages(route, 1);
        View only = page(pager, 0);
        // Going down, the upper slot shows the destination floor.
        assertEquals("终点  1层", text(only, R.id.route_start_floor_name));
        assertEquals("起点  2层", text(only, R.id.route_end_floor_name));
        assertEquals("走楼梯抵达1层", text(only, R.id.start_end_text));
        WebView upper = only.findViewById(R.id.route_start_image);
        // The upper map's line begins at (2.0, 30.0), with coordinates written to one decimal as
        // showLine receives them.
        assertTrue(lastCall(upper).startsWith("javascript:showLine([[2.0,30.0],"));
        // With a single page there is nothing to the left, so the left guide is hidden.
        assertEquals(View.GONE, route.findViewById(R.id.route_pager_guide_left).getVisibility());

        only.findViewById(R.id.route_end_click).performClick();
        Intent full = shadowOf(route).getNextStartedActivity();
        assertEquals(FullScreenRouteMapActivity.class.getName(), full.getComponent().getClassName());
        FullScreenRouteMapActivity fullScreen = Robolectric.buildActivity(FullScreenRouteMapActivity.class, full).setup().get();
        WebView big = fullScreen.findViewById(R.id.webView);
        pageFinished(big);
        // The full-screen map opened from the lower, start slot draws its line from the start
        // point (10, 12.5).
        assertTrue(lastCall(big).startsWith("javascript:showLine([[10.0,12.5],"));
        HospitalMapsTest.tap(systemView(big), 100, 100);
        // A tap on the full-screen map closes it.
        assertTrue(fullScreen.isFinishing());
    }

    @Test
    public void deepLinkOpensTheCrossBuildingRouteInThreePages() {
        ShowRouteActivity route = followLink(LINK + "&start_fl_id=10110001&end_bd_id=1012&end_fl_id=10120002"
                + "&end_rm_id=1012000213");
        // Different start and end buildings give three pages; page 1 is the outdoor leg and page 2
        // holds the end building's floors.
        ViewPager pager = showPages(route, 3);
        // The outdoor leg is shown first, titled with the hospital.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, route.findViewById(R.id.route_pager_guide_left).getVisibility());
        WebView outdoor = page(pager, 1).findViewById(R.id.route_start_image);
        assertTrue(lastCall(outdoor).startsWith("javascript:showLine([[100.0,160.0],[100.0,200.0],[200.0,200.0]"));
        assertEquals("起点  1层", text(page(pager, 2), R.id.route_start_floor_name));
        assertEquals("走楼梯抵达2层", text(page(pager, 2), R.id.start_end_text));

        // The right guide moves one page on; on the last page it is hidden.
        route.findViewById(R.id.route_pager_guide_right).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, route.findViewById(R.id.route_pager_guide_right).getVisibility());

        // The inpatient building's elevator does not reach the second floor: no path.
        route.findViewById(R.id.route_select_elevator).performClick();
        // The wait ends only when the no-path toast appears, bounded by 20000.
        idleUntil(() -> "没有路径,无法导航".equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void threeFloorsDownChangeWithTheMode() {
        // Floors 3 to 1 of one building make one page, with a middle slot for floor 2.
        ShowRouteActivity route = followLink(LINK + "&start_fl_id=10110003&end_bd_id=1011&end_fl_id=10110001"
                + "&end_rm_id=1011000104");
        View page = page(showPages(route, 1), 0);
        assertEquals("终点  1层", text(page, R.id.route_start_floor_name));
        assertEquals("起点  3层", text(page, R.id.route_end_floor_name));
        assertEquals("2层", text(page, R.id.route_middle_floor_name));
        // Going down, the start-middle text names floor 1 and the middle-end text floor 2,
        // following the reversed slots.
        assertEquals("走楼梯抵达1层", text(page, R.id.start_middle_text));
        assertEquals("走楼梯抵达2层", text(page, R.id.middle_end_text));

        route.findViewById(R.id.route_select_elevator).performClick();
        // Elevator mode changes the transfer text for the same floor to the elevator wording.
        idleUntil(() -> "乘坐电梯抵达1层".equals(text(page(route.<ViewPager>findViewById(R.id.route_pager), 0),
                R.id.start_middle_text)), 20000);
    }

    @Test
    public void threeFloorsUpKeepTheirOrder() {
        ShowRouteActivity route = followLink(LINK + "&start_fl_id=10110001&end_bd_id=1011&end_fl_id=10110003"
                + "&end_rm_id=1011000304");
        // Going up, the start stays in the upper slot and the end in the lower one, unlike the
        // downward cases.
        View page = page(showPages(route, 1), 0);
        assertEquals("起点  1层", text(page, R.id.route_start_floor_name));
        assertEquals("终点  3层", text(page, R.id.route_end_floor_name));
        assertEquals("走楼梯抵达2层", text(page, R.id.start_middle_text));
        assertEquals("走楼梯抵达3层", text(page, R.id.middle_end_text));

        // The first Back shows the no-path note, the second leaves.
        route.onBackPressed();
        route.onBackPressed();
        assertTrue(route.isFinishing());
    }

    @Test
    public void fourFloorsOfTheStartBuildingShowTheirFirstFloor() {
        // The start is on the added fourth floor and the end on 1012's first floor.
        ShowRouteActivity route = followLink(LINK + "&start_fl_id=10110004&end_bd_id=1012&end_fl_id=10120001"
                + "&end_rm_id=1012000110");
        View first = page(showPages(route, 3), 0);
        // The first page starts with the fourth floor.
        assertEquals("4层", text(first, R.id.route_start_floor_name));
        WebView map = first.findViewById(R.id.route_start_image);
        // The line runs from the link's start (10, 12.5) to the fourth floor's only node, the
        // stair at (2, 30).
        assertTrue(lastCall(map).startsWith("javascript:showLine([[10.0,12.5],[2.0,30.0]]"));
    }
}
