/*
 * Application singleton that sets up process-wide libraries at startup and then holds the
 * navigation state that activities share. onCreate stores the instance for getInstance, then
 * configures the default Realm database, the image loader and its display options, the Baidu map
 * SDK, crash reporting and the X5 web core. Afterwards, screens pass selections through plain
 * getters and setters, such as the chosen building and hospital, start and end POIs, the floor and
 * POI lists, and GPS data. The lookup methods search the cached building and floor lists linearly,
 * so they return a fallback until those lists are set.
 */
package com.garsarel.yunjingnavi;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.garsarel.yunjingnavi.bean.Floor;
import com.garsarel.yunjingnavi.bean.GpsLocation;
import com.garsarel.yunjingnavi.bean.GroupBuilding;
import com.garsarel.yunjingnavi.bean.Location;
import com.garsarel.yunjingnavi.bean.NetworkRoomFeaturesSub;
import com.garsarel.yunjingnavi.bean.Poi;
import com.garsarel.yunjingnavi.database.IBeaconMigration;
import com.garsarel.yunjingnavi.service.PhoneStatusService;
import com.garsarel.yunjingnavi.utils.VersionPreferences;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.List;

public class MainApplication extends Application {

	/**
	 * Name of the preferences file that getSpUtil hands to VersionPreferences.
	 */
	public static final String PREFERENCE_NAME = "yaminavi";
	/**
	 * Static and only assigned in onCreate, so it stays null until the Application object has been
	 * created.
	 */
	public static MainApplication mInstance = null;
	VersionPreferences spUtil;

	public static final String ACTION_SEND_CURRENT_POSITION = "com.garsarel.yunjingnavi.SEND_CURRENT_POSITION";
	public static final String ACTION_SEND_NETWORK_ERROR = "com.garsarel.yunjingnavi.SEND_NETWORK_ERROR";

	// 是否是debug模式
	private boolean debug;
	// 图片加载显示选项
	private DisplayImageOptions imageLoaderOption;
	private DisplayImageOptions hospitalIconOption;
	// 选择的场景ID
	private String selectBuildingId;
	// 选择的场景名称
	private String selectBuildingName;
	// 导航过程中起点和终点的 Poi 对象
	private Poi startPoi,endPoi;
	// 当前连锁医院
	private String currentGroupBuildingId;
	private String currentGroupBuildingName;
	// 当前场景信息
	private List<NetworkRoomFeaturesSub.NetworkRoomProperties> buildingIdList;
	// 楼层列表
	private List<Floor> floorList;
	// 当前地点的经度
	private double longitude;
	// 当前地点的纬度
	private double latitude;
	//poi字段
	private List<Poi> poiList;
	
	//当前选择的医院
	private GroupBuilding currentSelectHospital;

	private Location currentLocation;

	// 是否已经选择了场景标志位
	private boolean selectHospitalFlag = false;

	/**
	 * Realm file and schema version used by the default configuration; an existing file with a
	 * lower schema version is upgraded through IBeaconMigration.
	 */
	private static final String realmFileName = "t_data_beacon.realm";
	private static final int schemaVersion = 1;

	private int ibeaconCount;

	private PhoneStatusService phoneStatusService;

	//起点场景名
	private String naviStartBuildingName;
	//终点场景名
	private String naviEndBuildingName;

	private double currentGpsLon, currentGpsLat;
	private GpsLocation gpsLocation;
	public static final float NULL_VALUE = -65535.0F;
	private String  blankText = " ";
	/**
	 * Both start at 0 and only change through their setters.
	 */
	private float bitmapWidth = 0, bitmapHeight = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before any other setup, so getInstance returns this object during and after the
		// library initialisation below.
		mInstance = this;

		// Becomes the default configuration, so any later default Realm instance opens this file
		// at this schema version with this migration.
		RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
				.name(realmFileName)
				.schemaVersion(schemaVersion)
				.migration(new IBeaconMigration())
				.build();
		Realm.setDefaultConfiguration(realmConfiguration);

		// 初始化图片加载器
		initImageLoader(getApplicationContext());
		// 初始化图片显示选项
		initDisplayOptions();

		// The Baidu map SDK is initialised here, before any map view is created.
		SDKInitializer.initialize(this);

		// Crash reporting starts with its debug flag set to false.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		
		// 初始化腾讯X5内核
		initX5Environment();
	}

	public void setDebug(boolean isDebug) {
		debug = isDebug;
	}
	
	public boolean getDebug() {
		return debug;
	}
	
	/**
	 * 
	 * @Title: initX5Environment
	 * @Description: 初始化腾讯X5内核
	 */
	private void initX5Environment() {
		// x5内核初始化回调
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean isX5Core) {
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		// Download, install and progress callbacks of the X5 core are received but ignored.
		QbSdk.setTbsListener(new TbsListener() {

			@Override
			public void onDownloadFinish(int resultCode) {
			}

			@Override
			public void onInstallFinish(int resultCode) {
			}

			@Override
			public void onDownloadProgress(int progress) {
			}
		});
		// Starts X5 initialisation with the callback above, whose completion methods do nothing.
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	/**
	 * 返回Application实例
	 */
	public static MainApplication getInstance() {
		// Returns null if called before onCreate has run.
		return mInstance;
	}

	/*
	 * 初始化图片加载器
	 */
	public static void initImageLoader(Context context) {

		// Image cache directory "yaminavi/Cache", resolved by StorageUtils for this app.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "yaminavi/Cache");

		// Three loader threads run tasks in FIFO order, cached files get MD5 names, and downloads
		// use a 5 000 ms connect timeout and a 30 000 ms read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3)
				.threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).diskCacheFileCount(100).diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.build();

		ImageLoader.getInstance().init(config);

	}

	// 图片显示选项
	private void initDisplayOptions() {
		// ImageScaleType.NONE keeps decoded images at full size, and RGB_565 stores 2 bytes per
		// pixel without alpha; the hospital icon option below keeps the library's default scale
		// type.
		imageLoaderOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		hospitalIconOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public DisplayImageOptions getImageLoaderOption() {
		return imageLoaderOption;
	}

	public DisplayImageOptions getHospitalIconOption() {
		return hospitalIconOption;
	}

	// 获取保存至SP的工具
	public synchronized VersionPreferences getSpUtil() {
		// Created lazily on first use; synchronized so that concurrent first calls still share one
		// instance.
		if (spUtil == null)
			spUtil = new VersionPreferences(this, PREFERENCE_NAME);
		return spUtil;
	}

	/**
	 * 记录场景选择
	 */
	public void setSelectBuildingID(String buildingId) {
		 this.selectBuildingId = buildingId;
	}

	public String getSelectBuildingID() {
		return selectBuildingId;
	}

	public void setSelectBuildingName(String name) {
		this.selectBuildingName = name;
	}

	public String getSelectBuildingName() {
		return selectBuildingName;
	}

	public void setStartPoi(Poi startPoi) {
		this.startPoi = startPoi;
	}

	public Poi getStartPoi() {
		return startPoi;
	}
	
	/**
	 * 记录连锁医院名称
	 */
	public void setCurrentGroupBuildingName(String currentGroupBuildingName) {
		this.currentGroupBuildingName = currentGroupBuildingName;
	}

	public String getCurrentGroupBuildingName() {
		return currentGroupBuildingName;
	}

	/**
	 * 记录连锁医院ID
	 */
	public void setCurrentGroupBuildingID(String currentGroupBuildingID) {
		this.currentGroupBuildingId = currentGroupBuildingID;
	}

	public String getCurrentGroupBuildingID() {
		return currentGroupBuildingId;
	}

	/**
	 * 记录所有场景信息
	 */
	public void setBuildingIdList(List<NetworkRoomFeaturesSub.NetworkRoomProperties> buildingIdList) {
		this.buildingIdList = buildingIdList;
	}

	/**
	 * 根据场景ID获取场景名
	 */
	public String getBuildingNameByBdId(String bdID) {

		// Returns an empty string rather than null when the list is unset or no entry has this bd
		// id; the first matching entry wins.
		String result = "";

		if (buildingIdList != null) {
			for (NetworkRoomFeaturesSub.NetworkRoomProperties properties : buildingIdList) {
				if (properties.getRm_bd_id().equals(bdID)) {
					result = properties.getRm_name();
					break;
				}
			}
		}

		return result;
	}

	public NetworkRoomFeaturesSub.NetworkRoomProperties getBuildingByRmId(String rmId) {
		if(buildingIdList !=null){
			for (NetworkRoomFeaturesSub.NetworkRoomProperties properties : buildingIdList) {
				// rm_id is compared through String.valueOf, so a numeric id 12 matches the string
				// "12"; returns null when nothing matches.
				if (String.valueOf(properties.getRm_id()).equals(rmId)) {
					return properties;
				}
			}
		}
		return null;
	}

	/**
	 * 记录楼层数据
	 */
	public void setFloorList(List<Floor> floorList) {
		this.floorList = floorList;
	}

	public  List<Floor> getFloorList(){
		return floorList;
	}
	
	/**
	 * 根据楼层ID获取楼层索引Index
	 */
	public int getCurrentFloorIndex(String flId) {

		// Position in floorList of the first floor whose fl_id equals flId, or -1 when the list is
		// unset or has no match; with floors [B1, F1, F2] and F1's id the result is 1.
		int result = -1;

		if (floorList != null) {
			for (int i = 0; i < floorList.size(); i++) {
				if (floorList.get(i).fl_id.equals(flId)) {
					result = i;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * 当前用户地点经度
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
	
	/**
	 * Empties the stored list object itself, so any holder of that same list sees it cleared, then
	 * nulls the field so getPoiList returns null and SearchRoomActivity fetches rooms again.
	 */
	public void resetPoiList(){
		if(poiList != null){
			poiList.clear();
			poiList = null;
		}
	}

	/**
	 * 各医院poi点
	 */
	public void setPoiList(List<Poi> poiList) {
		this.poiList = poiList;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}
	
	/**
	 * 设置当前选择的医院
	 */
	public void setCurrentSelectHospital(GroupBuilding currentSelectHospital){
		this.currentSelectHospital = currentSelectHospital;
	}
	
	public GroupBuilding getCurrentSelectHospital(){
		return currentSelectHospital;
	}
	
	/**
	 * 标记是否已在选择医院界面选择了医院
	 */
	public void setSelectHospitalFlag(boolean selectHospitalFlag){
		// SearchHospitalActivity sets this to true together with the chosen hospital.
		this.selectHospitalFlag = selectHospitalFlag;
	}
	
	public boolean getSelectHospitalFlag(){
		return selectHospitalFlag;
	}

	public void setCurrentLocation(Location current) {
		this.currentLocation = current;
	}

	public Location getCurrentLocation() {
		return this.currentLocation;
	}

	public void setIbeaconCount(int ibeaconCount) {
		 this.ibeaconCount = ibeaconCount;
	}

	public int getIbeaconCount() {
		return this.ibeaconCount;
	}

	public void setPhoneStatusService(PhoneStatusService phoneStatusService) {
		this.phoneStatusService = phoneStatusService;
	}

	public PhoneStatusService getPhoneStatusService() {
		return this.phoneStatusService;
	}

	public void setEndPoi(Poi poi) { this.endPoi = poi; }

	public Poi getEndPoi() {
		return this.endPoi;
	}

	public String getNaviStartBuildingName() {
		return naviStartBuildingName;
	}

	public void setNaviStartBuildingName(String name) {
		this.naviStartBuildingName = name;
	}

	public String getNaviEndBuildingName() {
		return naviEndBuildingName;
	}

	public void setNaviEndBuildingName(String name) {
		this.naviEndBuildingName = name;
	}

	public void setCurrentGpsLat(double currentLat) {
		this.currentGpsLat= currentLat;
	}

	public void setCurrentGpsLon(double lon) {
		this.currentGpsLon = lon;
	}

	public double getCurrentGpsLat() {
		return currentGpsLat;
	}

	public double getCurrentGpsLon() {
		return currentGpsLon;
	}

	public void setGpsLocation(GpsLocation gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	public GpsLocation getGpsLocation() {
		return this.gpsLocation;
	}

	public void setBitmapWidth(float bitmapWidth){
		this.bitmapWidth = bitmapWidth;
	}

	public float getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapHeight(float bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public float getBitmapHeight() {
		return bitmapHeight;
	}



}
