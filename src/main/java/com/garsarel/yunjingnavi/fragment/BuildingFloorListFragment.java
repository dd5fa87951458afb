/*
 * Shows the selected building's floors as an expandable tree. createView requests floor info once,
 * and FloorListHandler turns the reply into one group per floor whose children are department
 * names with their joined detail text. The tree is built only when the reply arrives, and each
 * non-empty reply appends a new TreeView to the root layout. Tapping a child opens FloorActivity
 * at that floor's group position.
 */
package com.garsarel.yunjingnavi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.garsarel.yunjingnavi.FloorActivity;
import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.adapter.GroupedTreeAdapter;
import com.garsarel.yunjingnavi.bean.FloorDepart;
import com.garsarel.yunjingnavi.bean.FloorInfo;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.view.TreeView;

import java.util.ArrayList;
import java.util.List;

public class BuildingFloorListFragment extends BaseFragment {

    private static final String TAG = "BuildingFloorListFragment";
    private View rootView;
    private LinearLayout rootLayout;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Kept from createView so the reply handler can inflate the list header later.
     */
    LayoutInflater inflater;
    private TreeView treeView;

    /**
     * The request is sent here rather than in loadData, so it goes out each time the view is
     * created.
     */
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_floor_list,null);
        initViews();
        loadFloors();
        return rootView;
    }

    /**
     * Left empty because loadFloors already runs from createView.
     */
    @Override
    protected void loadData() {

    }

    private void initViews() {
        rootLayout = rootView.findViewById(R.id.root);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Full width and content height, so the tree added later stretches across the root layout.
        layoutParams = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for floor info of the selected building inside the current building group. Failures go
     * to the shared error handler, which hides progress and may show a toast.
     */
    private void loadFloors(){
        apiClient.getFloorInfos(app.getCurrentGroupBuildingID(), app.getSelectBuildingID(), 
        		new FloorListHandler(), new NetworkErrorHandler());
    }
    
    private class FloorListHandler implements NetworkApi.FloorInfoListener{
    	@Override
	    public void onFloorInfos(List<FloorInfo> floors) {
	        // With a null or empty reply nothing is added, so the root layout stays empty.
	        if (floors == null || floors.size() == 0) return;
	
	        List<String> titles = new ArrayList<>();
	        // 一级树构成
	        List<List<String>> names = new ArrayList<>();
	        // 二级树构成 name
	        List<List<String>> details = new ArrayList<>();
	        // 二级树构成 detail
	
	        List<String> departNames;
	        // Builds three lists in step: titles[i] is floor i's name, and names[i] and details[i]
	        // hold that floor's departments and their joined details at matching positions.
	        for (FloorInfo floor:floors) {
	            titles.add(floor.getFloorName());
	
	            departNames = new ArrayList<>();
	            List<String> departDetails = new ArrayList<>();
	            for (FloorDepart depart:floor.info) {
	                departNames.add(depart.depart);
	
	                // Joins details with "、" and cuts the trailing separator, so [A, B] becomes
	                // "A、B", and an empty list gives "".
	                StringBuilder builder = new StringBuilder("");
	                for (int j=0;j<depart.depart_detail.size();j++) {
	                    builder.append(depart.depart_detail.get(j) + "、");
	                }
	                departDetails.add(builder.substring(0,Math.max(0,builder.length()-1)));
	            }
	            names.add(departNames);
	            details.add(departDetails);
	        }
	        treeView = new TreeView(context);
            treeView.setGroupIndicator(null); //去掉默认箭头
            treeView.setDivider(null); //去掉treeView默认的黑色划线(这样可以看起来统一)

            treeView.setAdapter(new GroupedTreeAdapter(context, treeView, titles, names, details));//绑定适配器
            View headerView  = inflater.inflate(R.layout.list_head_view,treeView,false);
            treeView.setHeaderView(headerView);
            treeView.setAdapter(new GroupedTreeAdapter(context, treeView, titles, names, details));//绑定适配器

            treeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			    @Override
			    public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
			        Intent intent = new Intent(context, FloorActivity.class);
			        intent.putExtra("buildingId", app.getSelectBuildingID());
			        // The group position is passed as the floor index, so it relies on the reply's
			        // floor order matching the order FloorActivity uses.
			        intent.putExtra("floorIndex", groupPosition);
			        startActivity(intent);
			        return true;
		        }
		    });

	        // Added only after the reply, so the tree appears once the data is ready.
	        rootLayout.addView(treeView,layoutParams);
	    }
    }

}
