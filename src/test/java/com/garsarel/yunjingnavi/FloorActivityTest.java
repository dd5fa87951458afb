package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsarel.yunjingnavi.bean.Poi;
import com.garsarel.yunjingnavi.fragment.BuildingFragment;
import com.garsarel.yunjingnavi.view.CoverFlowView;
import com.garsarel.yunjingnavi.view.LoopView;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Job 9: the floor map of the children's hospital, opened from its building screen. */
@RunWith(RobolectricTestRunner.class)
public class FloorActivityTest extends AppTestSupport {

    /** Enters the children's hospital and taps the first floor's image on the building screen. */
    static FloorActivity openFirstFloor() {
        return openFirstFloor(Robolectric.buildActivity(BuildingFragment.class,
                HospitalMapsTest.enter("西安市儿童医院")).setup().get());
    }

    static FloorActivity openFirstFloor(BuildingFragment screen) {
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        CoverFlowView coverFlow = (CoverFlowView) ((ViewGroup) screen.findViewById(R.id.coverflow_opengl)).getChildAt(0);
        HospitalMapsTest.tap(coverFlow, coverFlow.getWidth() / 2f, coverFlow.getHeight() / 2f);
        return Robolectric.buildActivity(FloorActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void floorMapSwitchesFloorsSearchesAndNavigatesFromAStart() {
        FloorActivity floor = openFirstFloor();
        WebView page = floor.findViewById(R.id.webView);
        pageFinished(page);
        assertTrue(lastCall(page).startsWith("javascript:setMapData({"));
        assertTrue(lastCall(page).contains("\"rm_id\":1021000100,\"rm_name\":\"挂号处\""));
        FloorActivity.JsBridge bridge = bridge(page);
        bridge.success("setMapData");
        assertEquals("1层", ((TextView) floor.findViewById(R.id.map_floor_select)).getText().toString());

        // The floor picker opens, and choosing the second floor loads its map.
        floor.findViewById(R.id.map_floor_select).performClick();
        LoopView picker = floor.findViewById(R.id.floor_loop);
        assertEquals(View.VISIBLE, picker.getVisibility());
        idleUntil(() -> picker.getHeight() > 0, 5000);
        HospitalMapsTest.tap(picker, picker.getWidth() / 2f, picker.getHeight() * 0.7f);
        // The screen draws the wheel every frame while it turns; that is where it reads its row.
        Bitmap frame = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
        idleUntil(() -> {
            picker.draw(new Canvas(frame));
            return lastCall(page).contains("\"rm_name\":\"儿内科\"");
        }, 5000);
        assertEquals("2层", ((TextView) floor.findViewById(R.id.map_floor_select)).getText().toString());

        TextView restroom = floor.findViewById(R.id.common_mark_restroom);
        restroom.performClick();
        assertEquals("javascript:searchPoiByName(\"\\u536b\\u751f\\u95f4\")", lastCall(page));
        assertFalse(restroom.isEnabled());

        // A room tapped on the page becomes the destination.
        TextView navigate = floor.findViewById(R.id.map_navi);
        assertFalse(navigate.isEnabled());
        bridge.showPoiInfo("{\"rm_id\":\"1021000200\"}");
        idleUntil(() -> navigate.isEnabled(), 5000);
        assertEquals("儿内科", MainApplication.getInstance().getEndPoi().rm_name);

        // No indoor position and no start yet: the user is asked for a start.
        navigate.performClick();
        assertEquals("未能定位到您的位置，请选择起点", HospitalMapsTest.dialogMessage());
        // Nor before the positioning service has published a first location.
        ShadowDialog.getLatestDialog().dismiss();
        MainApplication.getInstance().setCurrentLocation(null);
        navigate.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("未能定位到您的位置，请选择起点", HospitalMapsTest.dialogMessage());

        // With a start chosen, navigation opens the route preview from it.
        MainApplication.getInstance().setStartPoi(startRoom("1021", "10210001", "1021000100", 10f, 12.5f));
        navigate.performClick();
        Intent route = shadowOf(floor).getNextStartedActivity();
        assertEquals(ShowRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("1021000100", ((Poi) route.getSerializableExtra("poiInfo")).rm_id);
    }

    @Test
    public void floorMapRestoredWithoutFloorsOpensEmptyAndEndsItsPickerThread() throws Exception {
        // A new process restores the screen before any floors are known.
        Intent restored = new Intent(RuntimeEnvironment.getApplication(), FloorActivity.class)
                .putExtra("buildingId", "1021").putExtra("floorIndex", 0);
        ActivityController<FloorActivity> controller = Robolectric.buildActivity(FloorActivity.class, restored).setup();
        WebView page = controller.get().findViewById(R.id.webView);
        assertEquals("javascript:refreshMap()", lastCall(page));

        LoopView picker = controller.get().findViewById(R.id.floor_loop);
        Field scheduler = LoopView.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        controller.pause().stop().destroy();
        assertTrue(((ExecutorService) scheduler.get(picker)).isShutdown());
    }
}
