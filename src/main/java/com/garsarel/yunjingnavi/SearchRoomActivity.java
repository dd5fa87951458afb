/*
 * Room search screen for the current group building. Rooms come from MainApplication's cached POI
 * list, or from NetworkApi when that list is null, and are copied, sorted and shown through
 * PoiAdapter. Typing filters them by requiring every space-separated token in a combined text of
 * name, building, floor and description. A tapped room first makes sure the floor list is loaded,
 * then acts by the "selectStart" mode: it sets the start POI and reopens FloorActivity there,
 * starts ShowRouteActivity, or opens FloorActivity at the room.
 */
package com.garsarel.yunjingnavi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsarel.yunjingnavi.adapter.PoiAdapter;
import com.garsarel.yunjingnavi.bean.Floor;
import com.garsarel.yunjingnavi.bean.NetworkRoomResponse;
import com.garsarel.yunjingnavi.bean.Poi;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.utils.CollationComparator;
import com.garsarel.yunjingnavi.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchRoomActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ClearEditText searchInput;
	private ImageButton backButton;

	private ListView listView;
	private PoiAdapter adapter;
	private InputMethodManager inputMethodManager;
	private CollationComparator roomComparator;
	private Poi selectedPoi;
	//所有包含地点的集合、筛选出的地点的集合
	private List<Poi> allRooms = new ArrayList<Poi>();
	private List<Poi> filteredRooms = new ArrayList<Poi>();

	//选择模式，来自 selectStart 参数：1 和 2 表示选择起点，0 表示普通搜索
	private int startMode = 0;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);

		initViews();

	}

	@Override
	protected void initData() {

	}

	private void initViews() {

		// Read first because initSearchBox picks its hint from the mode.
		startMode = getIntent().getIntExtra("selectStart", 0);

		// Fetched at start-up, so the touch listener can use it right away.
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		roomComparator = new CollationComparator();

		backButton = findViewById(R.id.search_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initSearchBox();

		initListView();

		loadRooms();
	}

	private void loadRooms() {
		// The cached list is copied, so sorting does not reorder the list held by MainApplication.
		if(app.getPoiList() != null) {
			allRooms.clear();
			allRooms.addAll(app.getPoiList());
			Collections.sort(allRooms,roomComparator);
			setupAdapter();
		}
		else {
			showProgress(getResources().getString(R.string.progress_waiting));
			// A progress dialog shows while RoomCallback waits to fill the list and build the
			// adapter.
			networkApi.getRooms(app.getCurrentGroupBuildingID(), new RoomCallback(),new ErrorCallback());
		}
	}

	private void setupAdapter() {

		filteredRooms.addAll(allRooms);

		adapter = new PoiAdapter(this, filteredRooms);
		listView.setAdapter(adapter);

		showKeyboardDelayed();
	}

	private void showKeyboardDelayed() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Requested 300 ms later from the timer's background thread, which then ends.
				inputMethodManager.showSoftInput(searchInput, 0);
				timer.cancel();
			}
		}, 300);
	}

	private void initSearchBox() {
		searchInput = findViewById(R.id.search_search);

		if(startMode == 1 || startMode == 2) {
			searchInput.setHint("请选择起点");
		}

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The keyword is upper-cased before filtering, while room text is compared as
				// stored.
				filterRooms(s.toString().toUpperCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void filterRooms(String keyword) {

		if(filteredRooms == null || allRooms == null) {
			return;
		}
		//清空筛选出的地点的集合
		filteredRooms.clear();
		if (TextUtils.isEmpty(keyword)) {
			filteredRooms.addAll(allRooms);
		} else {
			//先按照空格对输入的文字进行分割，然后逐一判断allRooms的名称之中是否包含有分割后的字符串
			String[] tokens = keyword.split(" ");
			for (Poi room : allRooms) {
				// One text to search per room, made of room name, selected building name, floor
				// name and description.
				String name = room.rm_name + app.getSelectBuildingName() + room.getFloorName() + room.rm_desc;
				if(name != null) {
					boolean matches = true;
					for(String token : tokens) {
						// A room is kept only if every token appears somewhere in that text, in
						// any order.
						if(name.indexOf(token) == -1) {
							matches = false;
						}
					}
					if(matches) {
						filteredRooms.add(room);
					}
				}
			}

		}

		// The adapter can still be null if text changes before the rooms have loaded, so it is
		// created here.
		if(adapter == null) {
			adapter = new PoiAdapter(this, filteredRooms);
			listView.setAdapter(adapter);
		}
		else {
			adapter.setPois(filteredRooms);
		}
	}

	private void initListView() {
		listView = findViewById(R.id.search_list);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN  &&  getCurrentFocus()!=null)
					inputMethodManager.hideSoftInputFromWindow(SearchRoomActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPoi = (Poi) adapter.getItem(position);
		handlePoiSelection();
	}

	private void handlePoiSelection() {
		// The floor list must be present, because the intents below take their floor index from
		// app.getCurrentFloorIndex.
		if(app.getFloorList() == null) {
			showProgress(getResources().getString(R.string.progress_loading));
			// Loads the floors for the room's building; FloorCallback continues the selection once
			// they arrive.
			networkApi.getFloors(app.getCurrentGroupBuildingID(), selectedPoi.bd_id, new FloorCallback(), new ErrorCallback());
		}
		else {
			openFloorOrNavigate();
		}
	}

	private void openFloorOrNavigate() {
		Poi poi = selectedPoi;
		// Mode 2 records the start POI and reopens the floor map at it. The location extra joins
		// the first two rm_pnt values with a space, so values 12.5 and 40.0 give "12.5 40.0". As in
		// mode 1, a POI without both values is refused.
		if(startMode == 2) {
			if(poi.rm_pnt == null || poi.rm_pnt.size() < 2) {
				showToast(context.getResources().getString(R.string.tip_start_pos_error));
				return;
			}
			app.setStartPoi(poi);
			Intent intent = new Intent(context,
					FloorActivity.class);
			intent.putExtra("showLocation", true);
			intent.putExtra("location", String.valueOf(poi.rm_pnt.get(0))+" "+String.valueOf(poi.rm_pnt.get(1)));
			intent.putExtra("buildingId", poi.bd_id);
			intent.putExtra("floorIndex", app.getCurrentFloorIndex(poi.fl_id));
			startActivity(intent);
			finish();
		}
		else if(startMode == 1){
			startNavigation(poi);
		}
		else {
			// In normal search mode the room's building becomes the selected building before
			// FloorActivity opens on it.
			app.setSelectBuildingName(app.getBuildingNameByBdId(poi.bd_id));
			app.setSelectBuildingID(poi.bd_id);
			Intent intent = new Intent(context, FloorActivity.class);
			intent.putExtra("buildingId", poi.bd_id);
			intent.putExtra("floorIndex",
					app.getCurrentFloorIndex(poi.fl_id));
			intent.putExtra("poiId", poi.rm_id);
			startActivity(intent);
			finish();
		}
	}


	private void startNavigation(Poi poi) {
		// Both coordinates are required, otherwise a toast is shown and nothing starts.
		if(poi.rm_pnt == null || poi.rm_pnt.size() < 2) {
			showToast(context.getResources().getString(R.string.tip_start_pos_error));
			return;
		}
		// Unlike the other branches this does not call finish, so this screen stays on the back
		// stack under the route screen.
		app.setNaviStartBuildingName(app.getBuildingNameByBdId(poi.bd_id));
		Intent intent = new Intent(context, ShowRouteActivity.class);
		intent.putExtra("poiInfo", poi); //传递信息
		startActivity(intent);
	}


	private class FloorCallback implements NetworkApi.FloorListener {
		@Override
		public void onFloors(List<Floor> floors) {
			// The progress is hidden either way. With no floors, a toast is shown, and the
			// selection goes no further.
			if(floors == null || floors.size() == 0){
				hideProgress();
				showToast(context.getResources().getString(R.string.tip_no_map));
			}else{
				hideProgress();
				app.setFloorList(floors);
				openFloorOrNavigate();
			}
		}
	}

	private class RoomCallback implements NetworkApi.RoomsListener {
		@Override
		public void onRooms(List<NetworkRoomResponse.Bd> rooms) {
			// The progress dialog is hidden before the response is converted.
			hideProgress();
			//获取到的地点存放在临时的集合中
			List<Poi> poiList = Poi.getRooms(rooms);
			allRooms.clear();
			//将获得的所有地点存放在房间信息的集合中，并进行排序
			allRooms.addAll(poiList);
			// Cached in MainApplication, so the next opening of this screen takes the cached
			// branch of loadRooms; the app keeps the unsorted list, while allRooms is the sorted
			// copy.
			app.setPoiList(poiList);
			Collections.sort(allRooms, roomComparator);

			setupAdapter();
		}
	}

}
