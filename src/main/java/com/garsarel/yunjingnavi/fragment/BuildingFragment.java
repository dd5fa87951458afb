/*
 * Hosts a building's floor views in an activity: a title bar with back and search actions, plus a
 * two-tab switch that swaps a floor map fragment and a floor list fragment inside child_fragment.
 * onCreate wires the views first. It then builds the fragment list and clicks the left tab to pick
 * the map. Each switch hides the current fragment and adds or shows the chosen one in a single
 * transaction, tagged by class name so that an instance the fragment manager already holds is
 * reused. onResume restarts Bluetooth once a pending location permission is found granted.
 */
package com.garsarel.yunjingnavi.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.garsarel.yunjingnavi.MainApplication;
import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.SearchRoomActivity;
import com.garsarel.yunjingnavi.view.TitleBar;
import com.garsarel.yunjingnavi.view.TitleBarView;

import java.util.ArrayList;

public class BuildingFragment extends FragmentActivity {

    private static final String TAG = "BuildingFragment";

    private static final int REQUEST_CODE = 100;

    /**
     * Tab values double as indexes into fragments, so TAB_MAP must stay 0 and TAB_LIST 1 to match
     * the order loadFragments adds them in.
     */
    private static final int TAB_MAP = 0;
    private static final int TAB_LIST = 1;

    private int currentTab = TAB_MAP;

    private ArrayList<BaseFragment> fragments;
    private BaseFragment currentFragment;

    /**
     * While set, each onResume checks coarse location permission. It is cleared only after the
     * permission is found granted and Bluetooth restarted, so a denial keeps the check running on
     * every resume.
     */
    private boolean permissionPending;

    private TitleBarView titleBarView;
    private TitleBar titleBar;
    private ImageView searchButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_floor);
        // initViews must come first, because loadFragments clicks the left tab, whose view and
        // listener initViews sets up.
        initViews();
        loadFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionPending) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                MainApplication.getInstance().getPhoneStatusService().restartBluetooth();
                permissionPending = false;
            }
        }
    }

    private void loadFragments() {
        fragments = new ArrayList<>(2);
        fragments.add(new BuildingFloorMapFragment());
        fragments.add(new BuildingFloorListFragment());
        // The left listener acts only while the left tab is enabled, so this shows the map at
        // start only if that tab begins enabled.
        titleBarView.getTitleLeft().performClick();
    }


    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.base_action_bar_back_bg_selector);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(MainApplication.getInstance().getSelectBuildingName());

        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);

        searchButton = titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.icon_msg_search)
        {
            @Override
            public void performAction(View view)
            {
                // 跳转到查找界面
                Intent intent = new Intent(BuildingFragment.this, SearchRoomActivity.class);
                // With no history, the search screen leaves the back stack once the user navigates
                // away from it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }


    private void initViews() {

        initTitleBar();

        titleBarView = findViewById(R.id.title);
        titleBarView.setVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE);
        titleBarView.setTitleLeft(R.string.show_floor_map);
        titleBarView.setTitleRight(R.string.show_floor_list);
        titleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The selected tab is kept disabled, so clicking it again commits no duplicate
                // transaction.
                if (titleBarView.getTitleLeft().isEnabled()) {
                    titleBarView.getTitleLeft().setEnabled(false);
                    titleBarView.getTitleRight().setEnabled(true);
                    switchFragment(TAB_MAP);
                }
            }
        });

        titleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (titleBarView.getTitleRight().isEnabled()) {
                    titleBarView.getTitleLeft().setEnabled(true);
                    titleBarView.getTitleRight().setEnabled(false);
                    switchFragment(TAB_LIST);

                }
            }
        });
    }


    private void switchFragment(int type) {
        currentTab = type;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // The class-name tag finds an instance the fragment manager already holds, for example
        // after recreation, and uses it in place of the fresh one in fragments. currentTab equals
        // type here.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                fragments.get(currentTab).getClass().getName());
        if (fragment == null) {
            fragment = fragments.get(type);
        }
        currentFragment = fragment;

        // The tag given on add is what the lookup above searches for. Once added, a fragment is
        // only hidden and shown.
        if (!fragment.isAdded()) {
            transaction.add(R.id.child_fragment, fragment, fragment.getClass().getName());
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

}
