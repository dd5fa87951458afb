/*
 * Shows a route preview: it gathers start and end data from deep-link extras (when "bdg_id" is
 * present) or from a Poi, extras and the app's end Poi, asks networkApi.getNaviRoute for a route,
 * and turns the answer into at most three RoutePager pages in a ViewPager: start building, outdoor
 * leg, end building. NaviDataCallback clears floorChanges, naviPaths and pageTitles before
 * showRoutes refills them, so each response replaces the last one. floorCount holds the number of
 * "showLine" results still expected from the pages' scripts; RouteJsBridge counts it down to end
 * the loading progress. The mode buttons mark the current mode by being disabled, and picking
 * another mode sends a new route request.
 */
package com.garsarel.yunjingnavi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import cn.magicwindow.mlink.annotation.MLinkRouter;

import com.garsarel.yunjingnavi.bean.BuildingRoute;
import com.garsarel.yunjingnavi.bean.FloorChange;
import com.garsarel.yunjingnavi.bean.FloorRoute;
import com.garsarel.yunjingnavi.bean.NaviData;
import com.garsarel.yunjingnavi.bean.NaviPathAndFloor;
import com.garsarel.yunjingnavi.bean.Poi;
import com.garsarel.yunjingnavi.bean.Point;
import com.garsarel.yunjingnavi.bean.Switch;
import com.garsarel.yunjingnavi.bean.SwitchFloor;
import com.garsarel.yunjingnavi.fragment.RoutePager;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.utils.MapConfigUtil;
import com.garsarel.yunjingnavi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线预览页面
 */

@MLinkRouter(keys = {"yami_navi_link"})
public class ShowRouteActivity extends BaseActivity implements View.OnClickListener {

    // In the deep-link branch both ids come from intent extras; otherwise groupBuildingId comes
    // from the app and startBuildingId from the Poi or the "buildingId" extra.
    private String startBuildingId, groupBuildingId;
    private Point startPoint;
    private String startFloorId, endFlsId;
    private String endRoomId, endBuildingId, endFloorId;
    // Passed to getNaviRoute as strings; outside the deep-link branch they are set from startPoint
    // only once an end Poi is found.
    private String startX,startY;
    private final static String LOG_TAG = "ShowRouteActivity";
    // Gets one entry per floor route of every page; onNaviClick treats an empty list as no path.
    private ArrayList<NaviPathAndFloor> naviPaths = new ArrayList<>();
    // Holds the floor switches of each indoor page in page order, with a null entry between
    // segments.
    private ArrayList<FloorChange> floorChanges = new ArrayList<>();
    private TitleBar               titleBar;
    private ViewPager              routePager;
    private FragAdapter            fragAdapter;
    // Set from the number of pages built in showRoutes; only updateGuideArrows reads it.
    private int                    pageCount          = 0;
    // Kept parallel to the pages, so pageTitles.get(position) is the title of the pager page at
    // that position.
    private ArrayList<String>      pageTitles         = new ArrayList<>();
    private TextView               guideLeft, guideRight;
    // One bridge shared by every RoutePager, so all pages count down the same floorCount.
    private RouteJsBridge          jsBridge           = new RouteJsBridge();
    private View                   noPathView;
    private TextView               selectNearest,selectElevator,selectStair;
    private TextView               naviButton;
    private boolean finishPending = false;
    // Set in showRoutes: 1 for an outdoor leg, or the end building's floor count when that
    // building is the only segment.
    private int floorCount;
    // Sent to the server as the transport mode; 0 asks for the nearest route, and the deep link's
    // pass_mode is compared with both values.
    public static final int MODE_STAIR = 110100;
    public static final int MODE_ELEVATOR = 110300;


    @Override
    protected void handleBack() {
        // Back closes the screen only when a finish is pending. Otherwise it shows the no-path
        // view and leaves the finish pending, so the next Back closes the screen.
        if(finishPending){
            finishPending = false;
            ShowRouteActivity.this.finish();
        }else {
            noPathView.setVisibility(View.VISIBLE);
            finishPending = true;
        }
    }

    // initViews must run before the intent is read, because the mode buttons are changed below,
    // and initViewPager must run before requestRoute so the adapter exists when the response
    // arrives.
    @Override
    protected void initContent(Bundle savedInstance) {
        setContentView(R.layout.activity_show_route);
        initViews();
        initViewPager();
        Intent intent = getIntent();

        //从mlink过来的
        int transportMode = 0;
        // A non-null "bdg_id" extra selects the deep-link branch; all its values are copied as
        // they come, and the group and start building ids are also stored in the app.
        groupBuildingId = intent.getStringExtra("bdg_id");
        if(groupBuildingId != null){
            app.setCurrentGroupBuildingID(groupBuildingId);
            startBuildingId = intent.getStringExtra("start_bd_id");
            app.setSelectBuildingID(startBuildingId);
            startFloorId = intent.getStringExtra("start_fl_id");
            startX = intent.getStringExtra("start_x");
            startY = intent.getStringExtra("start_y");
            endBuildingId = intent.getStringExtra("end_bd_id");
            endFloorId = intent.getStringExtra("end_fl_id");
            endFlsId = intent.getStringExtra("end_fls_id");
            endRoomId = intent.getStringExtra("end_rm_id");
            // A missing or empty pass_mode keeps mode 0, the nearest route.
            String modeStr = intent.getStringExtra("pass_mode");
            if(modeStr != null && !modeStr.isEmpty()){
                transportMode = Integer.parseInt(modeStr);
            }
        }else{
            groupBuildingId = app.getCurrentGroupBuildingID();
            Poi poi = (Poi) intent.getSerializableExtra("poiInfo");
            if (poi != null) {
                startBuildingId = poi.bd_id;
                startFloorId = poi.fl_id;
                // rm_pnt holds x at index 0 and y at index 1.
                startPoint = new Point(poi.rm_pnt.get(0).floatValue(), poi.rm_pnt.get(1).floatValue());
            }else{
                startBuildingId = intent.getStringExtra("buildingId");
                startFloorId = intent.getStringExtra("start_fl_id");
                startPoint = (Point)intent.getSerializableExtra("startPos");
            }
            Poi endPoi = app.getEndPoi();
            if(endPoi != null){
                // startPoint must be non-null here; it comes from the Poi or from the "startPos"
                // extra.
                startX = String.valueOf(startPoint.getX());
                startY = String.valueOf(startPoint.getY());
                endBuildingId = endPoi.bd_id;
                endFloorId = endPoi.fl_id;
                endFlsId = endPoi.fls_id;
                endRoomId = endPoi.rm_id;
            }else{
                showToast("终点信息异常");
                // Returns so no route request is sent for a screen that is closing.
                finish();
                return;
            }
        }

        // A deep link may ask for another mode than nearest, which initViews marked active.
        if (transportMode == MODE_STAIR || transportMode == MODE_ELEVATOR) {
            resetModeButtons();
            TextView modeButton = transportMode == MODE_STAIR ? selectStair : selectElevator;
            modeButton.setEnabled(false);
            modeButton.setTextColor(getResources().getColor(R.color.route_select_text_select));
        }
        requestRoute(transportMode);
    }

    // Setting the offscreen limit to 3 keeps every page alive, since showRoutes builds at most
    // three.
    private void initViewPager() {
        routePager = findViewById(R.id.route_pager);
        fragAdapter = new FragAdapter(getSupportFragmentManager());
        routePager.setAdapter(fragAdapter);
        routePager.setOffscreenPageLimit(3);
        routePager.setOnPageChangeListener(pageChangeListener);
    }

    // Nearest starts disabled because a disabled mode button marks the active mode, and onClick
    // ignores clicks on it.
    private void initViews() {
        initTitleBar();
        naviButton = findViewById(R.id.route_navi);
        naviButton.setOnClickListener(this);
        guideLeft = findViewById(R.id.route_pager_guide_left);
        guideLeft.setOnClickListener(this);
        guideRight = findViewById(R.id.route_pager_guide_right);
        guideRight.setOnClickListener(this);
        selectNearest = findViewById(R.id.route_select_nearest);
        selectNearest.setEnabled(false);
        selectElevator = findViewById(R.id.route_select_elevator);
        selectStair = findViewById(R.id.route_select_stair);
        selectNearest.setOnClickListener(this);
        selectElevator.setOnClickListener(this);
        selectStair.setOnClickListener(this);
        // Its clicks reach onClick's default branch and do nothing.
        noPathView = findViewById(R.id.no_path);
        noPathView.setOnClickListener(this);
    }

    // The title bar's back icon finishes at once, without the two-step Back of handleBack.
    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.base_action_bar_back_bg_selector);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowRouteActivity.this.finish();
            }
        });

        titleBar.setTitle("路线预览");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
    }

    // The progress shown here is hidden by showRoutes on its early exits, by NaviDataCallback on
    // null data, or by the bridge once floorCount drops to zero or below.
    private void requestRoute(int transportMode) {
        showProgress(getResources().getString(R.string.progress_loading));
        networkApi.getNaviRoute(groupBuildingId, startBuildingId, startFloorId, startX, startY,
                                   endBuildingId, endFloorId, endFlsId, endRoomId, transportMode, new NaviDataCallback(), new ErrorCallback());
    }

    // Pages are added in the order start building (inside_out), outdoor leg (paths_outside), end
    // building (paths_inside). Example: all three present gives titles start name, group name, end
    // name, selectedPageIndex 1 so the outdoor page opens first, and floorCount 1, because the end
    // building adds floors only when no earlier segment exists.
    private void showRoutes(NaviData naviData) {
        boolean hasStart = false;
        int selectedPageIndex = 0;
        floorCount = 0;
        ArrayList<Fragment> routes  = new ArrayList<>();
        if (naviData.inside_out != null && naviData.inside_out.size() > 0) {
            // More than three start-building entries is treated as no path and closes the screen.
            if(naviData.inside_out.size() > 3){
                showToast(getResources().getString(R.string.tip_navi_no_path));
                ShowRouteActivity.this.finish();
                return;
            }
            // The switch list is matched to the start building by bd_id; this local list shadows
            // the field until the block ends.
            List<FloorChange> floorChanges = findFloorChanges(naviData.switches, naviData.inside_out.get(0).bd_id);
            if (floorChanges != null)
                this.floorChanges.addAll(floorChanges);

            routes.add(new RoutePager(naviData.inside_out.get(0), floorChanges, jsBridge));
            collectPaths(NaviPathAndFloor.NAVI_FLOOR_TYPE_INDOOR, naviData.inside_out.get(0).paths, naviData.switches);
            pageTitles.add(app.getNaviStartBuildingName());
            hasStart = true;
        }
        if (naviData.paths_outside != null && naviData.paths_outside.size() > 0) {
            // These bare floorChanges refer to the field, adding a null as a segment separator.
            if (hasStart)
                floorChanges.add(null);
            BuildingRoute buildingRoute     = new BuildingRoute();
            List<FloorRoute> floorRouteList = new ArrayList<>();
            FloorRoute floorRoute     = new FloorRoute();
            // The outdoor leg becomes one FloorRoute with NO_FLOOR_ID inside a BuildingRoute with
            // bd_id "-1".
            floorRoute.points = naviData.paths_outside;
            floorRoute.fl_id = MapConfigUtil.NO_FLOOR_ID;
            floorRouteList.add(floorRoute);
            buildingRoute.paths=floorRouteList;
            buildingRoute.bd_id="-1";
            floorCount++;
            routes.add(new RoutePager(buildingRoute,null,jsBridge));
            // Makes the outdoor page the first shown; without one the first page stays selected.
            selectedPageIndex = routes.size()-1;
            collectPaths(NaviPathAndFloor.NAVI_FLOOR_TYPE_OUTDOOR, floorRouteList, naviData.switches);
            hasStart = true;

            //跨馆时此项添加名称
            pageTitles.add(app.getCurrentGroupBuildingName());
        }
        if (naviData.paths_inside != null && naviData.paths_inside.size() > 0) {
            // An end-building route over more than three floors counts as no path; it returns
            // before setRoutes, so pages built above are dropped and the pager keeps what it held.
            if (naviData.paths_inside.get(0).paths.size() > 3) {
                hideProgress();
                if(finishPending) {
                    ShowRouteActivity.this.finish();
                    finishPending = false;
                    showToast(getResources().getString(R.string.tip_navi_no_path));
                }else {
                    // The no-path view covers the screen; per handleBack, the next Back then
                    // closes it.
                    noPathView.setVisibility(View.VISIBLE);
                }
                return;
            }
            // With an earlier segment only a separator is added; otherwise each end-building floor
            // is one expected showLine result.
            if(hasStart)
                floorChanges.add(null);
            else
                floorCount += naviData.paths_inside.get(0).paths.size();

            List<FloorChange> floorChanges = findFloorChanges(naviData.switches, naviData.paths_inside.get(0).bd_id);
            if (floorChanges != null)
                this.floorChanges.addAll(floorChanges);
            routes.add(new RoutePager(naviData.paths_inside.get(0), floorChanges, jsBridge));
            collectPaths(NaviPathAndFloor.NAVI_FLOOR_TYPE_INDOOR, naviData.paths_inside.get(0).paths, naviData.switches);
            pageTitles.add(app.getNaviEndBuildingName());
        }
        // With no pages, the progress ends and a toast is shown. The pager keeps whatever it held
        // before.
        pageCount = routes.size();
        if(pageCount == 0) {
            hideProgress();
            showToast(getResources().getString(R.string.tip_navi_no_path));
        } else {
            // Setting the routes before setCurrentItem makes the selected index exist in the
            // adapter.
            titleBar.setTitle(pageTitles.get(selectedPageIndex));
            fragAdapter.setRoutes(routes);
            routePager.setCurrentItem(selectedPageIndex);
            updateGuideArrows(selectedPageIndex);
        }
        Log.e(LOG_TAG,"mFloorCount = "+floorCount);
    }

    // Returns the changes of the first SwitchFloor whose bd_id matches, or null when switches are
    // null or empty or no entry matches.
    private List<FloorChange> findFloorChanges(List<SwitchFloor> switches, String buildingId) {
        if (switches == null || switches.size() == 0)
            return null;
        for (SwitchFloor switchFloor : switches) {
            if (switchFloor.bd_id.equals(buildingId)) {
                return toFloorChanges(switchFloor.switches);
            }
        }
        return null;
    }

    // Maps each Switch to one FloorChange, keeping order; a null list gives null, an empty one an
    // empty list.
    private List<FloorChange> toFloorChanges(List<Switch> switches) {
        if (switches == null)
            return null;
        List<FloorChange> floorChanges = new ArrayList<>();
        for (Switch s : switches) {
            FloorChange floorChange = new FloorChange(s.start_fl_num, s.end_fl_num, s.facility_type);
            floorChanges.add(floorChange);
        }
        return floorChanges;
    }

    // Appends one NaviPathAndFloor per floor route, tagged indoor or outdoor, copying its points.
    private void collectPaths(int type, List<FloorRoute> routes, List<SwitchFloor> switches) {
        if (routes == null || routes.size() == 0)
            return;
        for (FloorRoute floorRoute : routes) {
            NaviPathAndFloor naviPathAndFloor = new NaviPathAndFloor();
            naviPathAndFloor.floorId = floorRoute.fl_id;
            naviPathAndFloor.type = type;
            naviPathAndFloor.path.addAll(floorRoute.getPointList());
            naviPaths.add(naviPathAndFloor);
        }
    }


    // Keeps arrows and title in step with swipes, which relies on pageTitles matching the page
    // order.
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateGuideArrows(position);
            titleBar.setTitle(pageTitles.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    // Example with pageCount 3: position 0 hides left only, 1 shows both, 2 hides right only;
    // fewer than two pages hides both.
    private void updateGuideArrows(int position) {
        if (pageCount < 2) {
            guideLeft.setVisibility(View.GONE);
            guideRight.setVisibility(View.GONE);
            return;
        }
        if (position == 0)
            guideLeft.setVisibility(View.GONE);
        else
            guideLeft.setVisibility(View.VISIBLE);
        if (position == pageCount - 1)
            guideRight.setVisibility(View.GONE);
        else
            guideRight.setVisibility(View.VISIBLE);
    }

    // Each mode button first re-enables all buttons, then disables itself as the active mode and
    // asks for a new route in that mode.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.route_select_nearest:
                if(selectNearest.isEnabled()) {
                    resetModeButtons();
                    selectNearest.setEnabled(false);
                    selectNearest.setTextColor(getResources().getColor(R.color.route_select_text_select));
                    requestRoute(0);
                }
                break;
            case R.id.route_select_elevator:
                if(selectElevator.isEnabled()) {
                    resetModeButtons();
                    selectElevator.setEnabled(false);
                    selectElevator.setTextColor(getResources().getColor(R.color.route_select_text_select));
                    requestRoute(MODE_ELEVATOR);
                }
                break;
            case R.id.route_select_stair:
                if(selectStair.isEnabled()) {
                    resetModeButtons();
                    selectStair.setEnabled(false);
                    selectStair.setTextColor(getResources().getColor(R.color.route_select_text_select));
                    requestRoute(MODE_STAIR);
                }
                break;
            case R.id.route_navi:
                onNaviClick();
                break;
            // The arrows are hidden at the first and last page, so these moves stay within the
            // pages.
            case R.id.route_pager_guide_left:
                routePager.setCurrentItem(routePager.getCurrentItem() - 1);
                break;
            case R.id.route_pager_guide_right:
                routePager.setCurrentItem(routePager.getCurrentItem() + 1);
                break;
            default:
                break;
        }
    }

    // Returns all mode buttons to the normal color and clickable state before one is marked
    // active.
    private void resetModeButtons() {
        selectNearest.setTextColor(getResources().getColor(R.color.route_select_text_normal));
        selectElevator.setTextColor(getResources().getColor(R.color.route_select_text_normal));
        selectStair.setTextColor(getResources().getColor(R.color.route_select_text_normal));
        selectNearest.setEnabled(true);
        selectElevator.setEnabled(true);
        selectStair.setEnabled(true);
    }

    private void onNaviClick() {
        if (naviPaths.size() == 0) {
            showToast(getResources().getString(R.string.tip_navi_no_path));
            return;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.setStartPoi(null);
    }

    // Clearing the lists first keeps results from an earlier mode out of the new pages; null data
    // only ends the progress and leaves the old pages.
    private class NaviDataCallback implements NetworkApi.NaviListener {
        @Override
        public void onNavi(NaviData naviData) {
            finishPending = false;
            noPathView.setVisibility(View.GONE);
            floorChanges.clear();
            naviPaths.clear();
            pageTitles.clear();
            if (naviData != null) {
                showRoutes(naviData);
            } else {
                hideProgress();
            }
        }
    }

    // Swaps the whole page set on each new route and has the ViewPager rebuild every page.
    public class FragAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> routes = new ArrayList<>();

        private FragmentManager fragmentManager;

        public FragAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Old fragments are removed and the removal run at once, because FragmentPagerAdapter
         * would otherwise find the old fragment stored under the same position's tag and show the
         * old route; commitAllowingStateLoss lets this run after state has been saved.
         */
        public void setRoutes(ArrayList<Fragment> fragments) {
            if (routes != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : routes) {
                    ft.remove(f);
                }
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            routes = fragments;
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and recreate every page instead of keeping
         * the old ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // With getCount equal to the list size, the modulo leaves position unchanged.
            return routes.get(position % routes.size());
        }

        @Override
        public int getCount() {
            return routes.size();
        }
    }

    // Methods of this bridge are called from page scripts, not on the UI thread. Each page
    // decrements floorCount once for its "showLine" result. The check and hideProgress are posted
    // to the UI thread. A count below zero also ends the progress: a start-building page with no
    // outdoor leg adds nothing to the count.
    public class RouteJsBridge {
        @JavascriptInterface
        public void success(final String name) {
            if (name.equals("showLine")) {
                floorCount --;
                Log.e(LOG_TAG,"showLine成功");
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(floorCount <= 0) {
                        hideProgress();
                    }
                }
            });
        }

        /**
         * Unlike success, any failure report closes the screen whatever its name; only "showLine"
         * also lowers the count.
         */
        @JavascriptInterface
        public void failure(final String name) {
            if (name.equals("showLine")) {
                floorCount--;
                Log.e(LOG_TAG,"showLine失败");
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(floorCount <= 0) {
                        hideProgress();
                    }
                    ShowRouteActivity.this.finish();
                }
            });
        }
    }
}
