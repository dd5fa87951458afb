/*
 * Shows one map image per floor of the selected building in a cover-flow view, with the floor name
 * above it. Floors are fetched once. Their image URLs then load in two stages: first a window
 * around the current index behind a progress dialog, counted down by pendingLoads, then every
 * other image in the background. Loaded bitmaps go into bitmapCache by floor index, which the
 * cover-flow adapter reads. onStop drops the cache and remembers the selection, and onResume
 * reloads the window around it.
 */
package com.garsarel.yunjingnavi.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garsarel.yunjingnavi.FloorActivity;
import com.garsarel.yunjingnavi.MainApplication;
import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.SearchRoomActivity;
import com.garsarel.yunjingnavi.bean.Floor;
import com.garsarel.yunjingnavi.bean.Location;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.view.CoverFlowView;
import com.garsarel.yunjingnavi.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuildingFloorMapFragment extends BaseFragment {

	private static final String TAG = "FloorMapFragment";

	private static final int PRELOAD_LIMIT = 200;

	private View rootView;
	private CoverFlowView coverFlowView;
	private TextView floorNameView;
	private ImageView locateButton;
	
	/**
	 * Maps a floor index from getFloorIndex to its bitmap, and getBitmap reads from it. It is
	 * cleared in onStop, so each resume has to load the images again.
	 */
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	/**
	 * One URL per floor, in the order the server returned the floors. If it is non-empty, onResume
	 * skips the floor request and only reloads images.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	private List<Floor> floors = new ArrayList<Floor>();
	/**
	 * Number of basement floors. It offsets every computed index and sets the starting selection.
	 */
	private int basementCount;

	private BuildingFragment activity;

	/**
	 * currentIndex is the selected floor, and firstIndex..lastIndex is the inclusive window that
	 * must load before the progress dialog closes.
	 */
	private int currentIndex = 0;
	private int lastIndex = 1;
	private int firstIndex = 0;

	/**
	 * Runs on the thread that created the fragment and sets the floor name for the index passed as
	 * msg.obj. It does nothing until floors are loaded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (floors.size() > 0){
				floorNameView.setText(floors.get((Integer)msg.obj).getFloorName());
			}
		}
	};
	
	/**
	 * pendingLoads counts the window images still to finish. loadComplete stops later background
	 * results from counting once the window is done.
	 */
	private boolean loadComplete = false;
	private int pendingLoads = 2;
	
	
	@Override
	protected void loadData() {
		// does nothing, will call loadFloors() in onResume method
	}

	public static Fragment newInstance() {
		return new BuildingFloorMapFragment();
	}

	@Override
	protected View createView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_floor_map, null);
		activity = (BuildingFragment) getActivity();
		initViews();
		return rootView;
	}

	/**
	 * After a stop, the URLs are still known, so only the window around the saved index is
	 * reloaded; on the first resume the floors are fetched.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (this.imageUrls.size() > 0) {
			showProgress(getResources().getString(R.string.progress_loading));
			updateIndexRange();
			loadImages();
		} else {
			loadFloors();
		}
	}

	/**
	 * Cancels loads in flight, frees the bitmaps and saves the cover-flow selection that onResume
	 * centers on.
	 */
	@Override
	public void onStop() {
		super.onStop();
		imageLoader.stop();
		bitmapCache.clear();
		currentIndex = coverFlowView.getSelection();
	}

	/**
	 * Does nothing if no building is selected, and the progress dialog appears only when a request
	 * is actually sent.
	 */
	private void loadFloors() {
		String buildingId = app.getSelectBuildingID();
        if (buildingId != null && !buildingId.isEmpty()){
        	showProgress(getResources().getString(R.string.progress_loading));
        	apiClient.getFloors(app.getCurrentGroupBuildingID(),
        			buildingId, new FloorLoadHandler(), new NetworkErrorHandler());
        }
	}
	
	private class FloorLoadHandler implements NetworkApi.FloorListener{
		@Override
		public void onFloors(List<Floor> loadFloors) {
			if (loadFloors == null || loadFloors.size() == 0) {
				hideProgress();
				showToast(activity.getResources().getString(R.string.tip_no_map));
			} else {
				floors = loadFloors;
				app.setFloorList(loadFloors);
				for (Floor floor:loadFloors) {
					imageUrls.add(buildImageUrl(floor.fl_id));
					Log.d("mFloorImageUrl", "mFloorImageUrl = " + "https://maps.example/static/" + floor.df_building 
							+ "/" + floor.fl_id + "01" +".png");
				}
				// The selection starts at basementCount. With two basement floors, currentIndex
				// starts at 2.
				basementCount = 0;
				for (int i=0; i<floors.size(); i++) {
					if (floors.get(i).isBasement()) {
						basementCount++;
					}
				}
				currentIndex = basementCount;
				updateIndexRange();
				loadImages();
			}
		}
		
	}
	
	/**
	 * Builds the URL as the selected building id, then the floor id followed by "01.png".
	 * extractFloorId strips that same six-character suffix.
	 */
	private String buildImageUrl(String floorId) {
		String url = "https://maps.example/static/"+app.getSelectBuildingID()+"/" + floorId
				+ "01.png";
		Log.e(TAG, url);
		return url;
	}
	
	/**
	 * Example: with 5 URLs and currentIndex 2, lastIndex is 3 and firstIndex is 0, so pendingLoads
	 * is 4. With a single URL both ends clamp to 0, giving 1.
	 */
	private void updateIndexRange() {
		lastIndex =  currentIndex + 1;
		firstIndex = currentIndex - 2;
		
		
		if (lastIndex > imageUrls.size() - 1 ) {
			lastIndex = imageUrls.size() - 1;
		}
		if (firstIndex < 0) {
			firstIndex = 0;
		}
		pendingLoads = lastIndex - firstIndex + 1;
		
		// update title
		handler.obtainMessage(0, currentIndex)
		   .sendToTarget();
	}
	
	/**
	 * Resets loadComplete so onImageProcessed counts this window down again from pendingLoads.
	 */
	private void loadImages() {
		loadComplete = false;
		for (int i=firstIndex; i<=lastIndex; i++) {
    		imageLoader.loadImage(imageUrls.get(i), imageOptions, new ImageLoadHandler());
    	}
	}
	
	/**
	 * Both failures and completions count down. Once the window is done, it closes the dialog,
	 * selects currentIndex, then quietly requests the images before and after the window. Their
	 * callbacks still fill the cache but no longer count.
	 */
	private void onImageProcessed() {
		if (!loadComplete) {
			pendingLoads--;
			if (pendingLoads <= 0) {
				loadComplete = true;
				hideProgress();
				coverFlowView.setSelection(currentIndex);
				// load the rest images in background silently
				for (int i=0; i<firstIndex; i++) {
		    		imageLoader.loadImage(imageUrls.get(i), imageOptions, new ImageLoadHandler());
		    	}
		    	for (int i=lastIndex + 1; i<imageUrls.size(); i++) {
		    		imageLoader.loadImage(imageUrls.get(i), imageOptions, new ImageLoadHandler());
		    	}
			}
		}
	}
	
	
	/**
	 * A new listener is used per request, and it routes results by URL, not by view. Start and
	 * cancel callbacks do nothing.
	 */
	private class ImageLoadHandler implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			onImageProcessed();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// A negative index means the floor could not be matched, so the bitmap is not cached
			// but still counts as processed.
			int index = getFloorIndex(imageUri);
			if (index >= 0) {
				bitmapCache.put(index, bitmap);
			}
			onImageProcessed();
			
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
		
	}
	
	/**
	 * A floor number of 0, which is also what an unmatched id gives, returns -1. Otherwise it adds
	 * basementCount: with two basements, a non-basement floor numbered 3 maps to 2 + 3 - 1 = 4,
	 * and a basement floor maps to basementCount + fl_num.
	 */
	private int getFloorIndex(String imageUri) {
		String flId = extractFloorId(imageUri);
		int num = getFloorNumber(flId);
		if (num == 0) {
			return -1;
		}
		if (isBasementFloor(flId)) {
			return basementCount + num;
		} else {
			return basementCount + num - 1;
		}
	}
	
	private boolean isBasementFloor(String flId) {
		boolean basement = false;
		for (Floor floor:floors) {
			if (floor.fl_id.equals(flId)) {
				basement = floor.isBasement();
				break;
			}
		}
		return basement;
	}
	
	/**
	 * Takes the last path segment and removes its final six characters, so a URL ending in "F2" +
	 * "01.png" yields "F2".
	 */
	private String extractFloorId(String imageUri) {
		String[] parts = imageUri.split("/");
		String file = parts[parts.length - 1];
		return file.substring(0, file.length() - 6);
	}
	
	/**
	 * Returns the fl_num of the first floor with this id, or 0 when none matches.
	 */
	private int getFloorNumber(String flId) {
		int num = 0;
		for (Floor floor:floors) {
			if (floor.fl_id.equals(flId)) {
				num = floor.fl_num;
				break;
			}
		}
		return num;
	}

	private void initViews() {
		floorNameView = rootView.findViewById(R.id.floor_name);
		locateButton = rootView.findViewById(R.id.map_location);
		locateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { // 点击立即定位
				locateCurrentFloor();
			}
		});
		initCoverFlow();
	}
	
	/**
	 * Without a location, or if any axis equals NULL_VALUE, the user is asked to choose a start
	 * position instead of opening the floor map.
	 */
	private void locateCurrentFloor() {
		Location here = app.getCurrentLocation();
		// A coordinate equal to NULL_VALUE on any axis counts as having no usable location.
		if (here != null && here.getPoint().x != MainApplication.NULL_VALUE
			&& here.getPoint().y != MainApplication.NULL_VALUE && here.getPoint().z != MainApplication.NULL_VALUE) {
			// A negative floor index means the location's floor id is not in the loaded floor
			// list.
			int floorIndex = app.getCurrentFloorIndex(here.fl_id);
			if (floorIndex < 0) {
				// can't find current floor
				showLocationError(2);
			} else {
				Intent intent = new Intent(activity, FloorActivity.class);
				intent.putExtra("showLocation", true);
				intent.putExtra("location", here.getPoint().x+" " + here.getPoint().y);
				intent.putExtra("buildingId", app.getSelectBuildingID());
				intent.putExtra("floorIndex", floorIndex);
				startActivity(intent);
			}
		} else {
			showLocationError(2);
		}
	}
	
	/**
	 * On confirm, opens room search with errorType as "selectStart", and the no-history flag keeps
	 * that screen off the back stack.
	 */
	private void showLocationError(final int errorType) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(getResources().getString(R.string.tip_select_start_pos));
		builder.setTitle(R.string.dialog_prompt);
		builder.setConfirmButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(activity, SearchRoomActivity.class);
				intent.putExtra("selectStart", errorType);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
		builder.setCancelButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * The adapter reads straight from imageUrls and bitmapCache, so the cover flow shows whatever
	 * has loaded so far. A page change updates the title through handler, and a tap opens
	 * FloorActivity at that index.
	 */
	private void initCoverFlow() {
		RelativeLayout container = rootView
				.findViewById(R.id.coverflow_opengl);
		coverFlowView = new CoverFlowView(activity);
		container.addView(coverFlowView);
		coverFlowView.setCoverFlowListener(new CoverFlowView.CoverFlowAdapter() {
					@Override
					public int getCount() {
						return imageUrls.size();
					}

					@Override
					public Bitmap getBitmap(int index) {
						return bitmapCache.get(index);
					}

					@Override
					public void onPageChanged(int selectIndex) {
						handler.obtainMessage(0, selectIndex).sendToTarget();
					}

					@Override
					public void onItemClick(int index) {
						Intent intent = new Intent(activity, FloorActivity.class);
						intent.putExtra("buildingId", app.getSelectBuildingID());
						intent.putExtra("floorIndex", index);
						startActivity(intent);
					}
				});
		
		
		
	}

}
