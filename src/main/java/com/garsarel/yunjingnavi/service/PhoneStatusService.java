/*
 * Runs indoor positioning from Bluetooth LE iBeacon sightings. The scan callback appends each
 * beacon with an accepted UUID to scannedBeacons. A background thread wakes the handler once per
 * interval, and each wake-up runs updateLocation. That routine ages out old sightings and merges
 * the rest per device. It then matches them against beacon records in Realm by major and minor,
 * and passes their coordinates, floor numbers and RSSI to the native getPos. The result is
 * averaged over the last five samples, given a floor and building, stored in the application and
 * broadcast. Bound clients call requestBuildingData to replace a building's beacon records from
 * the server. The Realm opened in onCreate is closed in onDestroy.
 */
package com.garsarel.yunjingnavi.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.garsarel.yunjingnavi.MainApplication;
import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.bean.BeaconInfo;
import com.garsarel.yunjingnavi.bean.Floor;
import com.garsarel.yunjingnavi.bean.IBeaconData;
import com.garsarel.yunjingnavi.bean.Location;
import com.garsarel.yunjingnavi.bean.Point2;
import com.garsarel.yunjingnavi.bean.iBeaconClass;
import com.garsarel.yunjingnavi.database.IBeacon;
import com.garsarel.yunjingnavi.database.dao.IBeaconDao;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.utils.BeaconRssiComparator;
import com.garsarel.yunjingnavi.utils.SensorLogUploader;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to retrieve and process phone status
 */

public class PhoneStatusService extends Service {
    private static String logTag = "PhoneStatusService";
    // Database
    private IBeaconDao beaconRepository;
    /**
     * Opened in onCreate and closed in onDestroy. The beacon DAO is built on this instance, so
     * every beacon query depends on it staying open.
     */
    private Realm realm;
    private MainApplication application;
    // Network
    private NetworkApi networkClient;
    // Bluetooth
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothStateReceiver bluetoothStateReceiver = null;
    /**
     * Written by the scan callback and aged and trimmed on each handler tick. A copy-on-write list
     * lets the callback append while the tick iterates and removes. Each sighting is its own
     * entry, so one device can appear several times.
     */
    private List<iBeaconClass.iBeacon> scannedBeacons = new CopyOnWriteArrayList<>();
    // Sensor Data
    private List<IBeaconData> beaconDataList = new ArrayList<>();
    /**
     * Number of distinct beacons after the per-device merge of the latest tick. It is also pushed
     * to the application.
     */
    private int ibeaconCount = 0;
    private IBeaconData strongestBeacon = new IBeaconData();
    private IBeaconData secondStrongestBeacon = new IBeaconData();
    // UI Handle
    private Handler handler;
    private ScanThread scanThread;
    /**
     * Milliseconds the scan thread sleeps between handler ticks.
     */
    private int scanInterval = 1000;
    /**
     * Loop flag for the scan thread. It is cleared in onDestroy.
     */
    private boolean running = true;
    // Location Data
    private Location currentLocation = new Location();
    private LocalBinder binder = new LocalBinder();
    // Hospital
    private List<Floor> floorList;
    /**
     * Remembered so that the retry button of the error dialog can request the same building again.
     */
    private String currentBdId;

    /**
     * Rebuilt on every tick. Each entry carries the tick's RSSI in its primary key field so that
     * calculatePosition can read it back.
     */
    private ArrayList<IBeacon> matchedBeacons = new ArrayList<>();
    /**
     * Consecutive ticks with fewer than three sightings. At 10 the stored location is reset to the
     * no-position marker.
     */
    private int staleCount = 0;
    private Point2 navPoint = new Point2();
    /**
     * Averaged x, y and floor written by averageSamples and read when building the new Location.
     */
    private Float[] positionResult = new Float[3];
    // 这里我们是去五次平均，在滤波
    private static final int windowSize = 5;
    /**
     * Next slot of the five-slot ring buffer. It runs 0 to 4 and wraps. sampleCount keeps counting
     * past 5 and is only compared with windowSize.
     */
    private int sampleIndex = 0;
    private int sampleCount = 0;
    /**
     * Holds the last five raw positions from getPos. Slots not yet written stay 0.
     */
    private float[] xSamples = new float[windowSize];
    private float[] ySamples = new float[windowSize];
    private float[] zSamples = new float[windowSize];

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // The application and network client are fetched before resetLocation, because
        // resetLocation writes into the application.
        application = MainApplication.getInstance();
        networkClient = NetworkApi.getInstance();

        realm = Realm.getDefaultInstance();
        beaconRepository = new IBeaconDao(realm);

        resetLocation();
        // Initialize the handler to implement the positioning routine
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                updateLocation();
            }
        };
        // The thread starts only after the handler exists, because its first action is to send the
        // handler a message.
        scanThread = new ScanThread();
        scanThread.start();
        startBluetoothScan();

        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service if it is killed. The intent is not
        // used.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending network requests are cancelled first, so their callbacks do not reach the DAO
        // after the Realm closes.
        networkClient.cancelAll();
        running = false;// handler Thread stop
        // The interrupt wakes the thread from sleep, and the catch block breaks the loop even when
        // the running flag is not seen.
        scanThread.interrupt();
        // Ticks already queued would query the Realm closed below.
        handler.removeCallbacksAndMessages(null);
        // Without Bluetooth LE neither the receiver nor the adapter was set.
        if (bluetoothStateReceiver != null)
            unregisterReceiver(bluetoothStateReceiver);
        if (bluetoothAdapter != null)
            bluetoothAdapter.stopLeScan(scanCallback);
        realm.close();
        super.onDestroy();
    }

    public void requestBuildingData(String bdId) {
        Log.e(logTag, "bd_id = " + bdId);
        currentBdId = bdId;
        // The update time of a stored beacon of this building is sent with the request. Its space
        // is replaced by %20 for use in a URL.
        IBeacon beacon = beaconRepository.findByBuildingId(currentBdId);
        // Fallback time, already URL-encoded. It is used when no beacon of this building is stored
        // or its time is empty.
        String updateTime = "2010-01-01%2008:00:00";
        if (beacon != null)
            if (beacon.getUpdateTime() != null && !beacon.getUpdateTime().isEmpty())
                updateTime = beacon.getUpdateTime().replace(" ", "%20");

        // On success BeaconsCallback replaces the building's beacon records. Any error opens the
        // retry dialog.
        networkClient.updateIBeaconRealm(application.getCurrentGroupBuildingID()
                , currentBdId, updateTime, new BeaconsCallback(), new ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        showLoadErrorDialog();
                    }
                });
    }

    public void showLoadErrorDialog() {
        // Built from the service context. The cancel flags mean only the two buttons can close it.
        AlertDialog.Builder networkExceptionDialog = new AlertDialog.Builder(this);
        networkExceptionDialog.setMessage(getResources().getString(R.string.error_data_loading));
        networkExceptionDialog.setTitle(R.string.dialog_prompt);
        networkExceptionDialog.setPositiveButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retrying sends the same request again. A repeated failure opens a new
                        // dialog, so the user can retry as often as needed.
                        requestBuildingData(currentBdId);
                    }
                });
        networkExceptionDialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final Dialog dialog = networkExceptionDialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A service has no activity window, so the dialog is shown as a system alert window.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    private void resetLocation() {
        currentLocation.point = new ArrayList<>();
        // NULL_VALUE in all three coordinates marks "no position". updateLocation writes the same
        // marker after a long loss of signal.
        currentLocation.point.add(MainApplication.NULL_VALUE);
        currentLocation.point.add(MainApplication.NULL_VALUE);
        currentLocation.point.add(MainApplication.NULL_VALUE);
        application.setCurrentLocation(currentLocation);
    }

    public void restartBluetooth() {
        Log.e(logTag, "iBeacon restartBluetooth()");
        // The receiver is unregistered before startBluetoothScan registers a new one, so only one
        // receiver stays registered.
        unregisterReceiver(bluetoothStateReceiver);
        bluetoothAdapter.stopLeScan(scanCallback);
        startBluetoothScan();
    }

    private void startBluetoothScan() {
        //Use this to check whether BLE is supported.
        //return if not
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            //init bluetooth adapter
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            //check if BLE is supported on device.
            //return if not
            if (bluetoothAdapter == null) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            } else {
                // The adapter is enabled before the scan starts. The state receiver later restarts
                // the scan when the adapter reports STATE_ON.
                bluetoothAdapter.enable();
                bluetoothAdapter.startLeScan(scanCallback);
                //register bluetooth status receiver
                bluetoothStateReceiver = new BluetoothStateReceiver();
                IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothStateReceiver, intentFilter);
            }
        }
    }

    /**
     * Merges sightings per device: a later sighting with the same Bluetooth address adds its RSSI
     * to the existing entry. For example, three sightings of one device in the window become one
     * IBeaconData holding three RSSI values. A null beacon is ignored.
     */
    public void recordBeacon(iBeaconClass.iBeacon ibeacon) {
        if (ibeacon != null) {
            Iterator<IBeaconData> itr = beaconDataList.iterator();
            while (itr.hasNext()) {
                IBeaconData beaconData = itr.next();
                if (beaconData != null
                        && beaconData.getIBeacon().bluetoothAddress
                        .equals(ibeacon.bluetoothAddress)) {
                    beaconData.addRssi(ibeacon.rssi);
                    return;
                }
            }
            //There is no such iBeacon here
            IBeaconData newBeaconData = new IBeaconData(ibeacon);
            beaconDataList.add(newBeaconData);
        }
    }

    /**
     * 核心定位算法：刷新扫描到的beacon，与数据库中的beacon信息匹配后计算位置
     */
    private void updateLocation() {
        // Sightings are aged before counting, so only recent ones decide whether enough beacons
        // were seen.
        refreshBeaconList();
        if (scannedBeacons.size() < 3) {
            staleCount++;
        } else {
            staleCount = 0;
        }
        // For example, nine ticks in a row with two sightings keep the last position. The tenth
        // stores the no-position marker in the application, but nothing is broadcast.
        if (staleCount >= 10) {
            Location location = new Location();
            location.point = new ArrayList<>();
            location.point.add(MainApplication.NULL_VALUE);
            location.point.add(MainApplication.NULL_VALUE);
            location.point.add(MainApplication.NULL_VALUE);
            application.setCurrentLocation(location);
        } else {
            List<IBeaconData> beaconCopy = new ArrayList<>();
            // The tick works on a copy of the merged list, so later changes to beaconDataList do
            // not affect this pass.
            beaconCopy.addAll(beaconDataList);
            ibeaconCount = beaconCopy.size();
            application.setIbeaconCount(ibeaconCount);
            // 如果这次扫描到的蓝牙数目大于2,就要去定位了
            if (beaconCopy.size() > 2) {
                matchedBeacons.clear();
                // 下面这段代码是在检测APP的beacon和现在扫到的beacon是否匹配
                for (int i = 0; i < beaconCopy.size(); i++) {
                    IBeaconData beaconData = beaconCopy.get(i);
                    // 通过major和minor去适配找到beacon信息,如果为空,返回值null
                    IBeacon iBeacon = findBeaconInfo(beaconData.getIBeacon());
                    // Beacons with no database record are dropped, so fewer than three may remain
                    // for calculatePosition.
                    if (iBeacon != null) {
                        iBeacon.setPrimaryKey(beaconData.getRssi());
                        matchedBeacons.add(iBeacon);
                    }
                }
                // 核心,定位就在这里
                calculatePosition();
            }
        }
    }

    // 通过major和minor在数据库中查找beacon信息
    private IBeacon findBeaconInfo(iBeaconClass.iBeacon iBeacon) {
        return beaconRepository.findByMajorMinor(iBeacon.major, iBeacon.minor);
    }

    // C++ 算法部分,x, y, z坐标,算的是三维坐标
    private void calculatePosition() {
        // At least three beacons with database records are needed. Without a floor list the tick
        // ends before a sample is added, so the average is unchanged.
        if (matchedBeacons.size() > 2) {
            // 检查楼层列表是否可用
            floorList = application.getFloorList();
            if (floorList == null) {
                return;
            }
            // 将beacon坐标,和楼层信息从字符串转成浮点成数
            ArrayList<BeaconInfo> beaconInfos = new ArrayList<>();
            for (IBeacon beacon :
                    matchedBeacons) {
                // The stored point is parsed as x#y. The floor id becomes a floor number through
                // getFloorNumber, and the RSSI is read back from the primary key field.
                String[] coordinates = beacon.getPoint().split("#");
                beaconInfos.add(new BeaconInfo(Float.parseFloat(coordinates[0])
                        , Float.parseFloat(coordinates[1]), getFloorNumber(beacon.getFloor())
                        , beacon.getPrimaryKey()));
            }

            // The native code writes its result into navPoint, which is reused on every tick.
            getPos(beaconInfos, navPoint);
            // 五步的滤波，记录本次算出的X,Y,Z坐标

            xSamples[sampleIndex] = (float) navPoint.getX();
            ySamples[sampleIndex] = (float) navPoint.getY();
            zSamples[sampleIndex] = navPoint.getZ();
            Log.e(logTag, "NAVIGATION Z TEST 1= " + zSamples[sampleIndex]);
            ++sampleIndex;
            // For example, after writing slot 4 the index wraps to 0, so the sixth sample
            // overwrites the first.
            sampleIndex %= windowSize;
            ++sampleCount;

            // 第二步的滤波处理
            averageSamples();

            Location newLocation = new Location();
            ArrayList<Float> point = new ArrayList<>();
            point.add(positionResult[0]);
            point.add(positionResult[1]);
            point.add(positionResult[2]);

            for (Floor floor :
                    floorList) {
                // The floor is compared as a whole number. If no floor matches, fl_id, bd_name
                // and bd_id are left unset.
                if (point.get(2).intValue() == floor.fl_num) {
                    newLocation.fl_id = floor.fl_id;
                    newLocation.bd_name = floor.getFloorName();
                    newLocation.bd_id = floor.df_building;
                    break;
                }
            }
            newLocation.point = point;
            broadcastPosition(newLocation);
        }
    }

    /**
     * Maps a floor id to its fl_num from the application's floor list. An unknown id gives 0,
     * which places that beacon on floor number 0. The caller has already checked that floorList is
     * not null.
     */
    private int getFloorNumber(String floorId) {
        for (Floor floor :
                floorList) {
            if (floor.fl_id.equals(floorId)) {
                return floor.fl_num;
            }
        }
        return 0;
    }

    // 第二步的滤波处理，x, y, z取平均值
    private void averageSamples() {
        float x = 0, y = 0, z = 0;
        for (int i = 0; i < windowSize; i++) {
            x += xSamples[i];
            y += ySamples[i];
            z += zSamples[i];
        }
        // Until five samples exist, unwritten slots hold 0, so dividing the full sum by
        // sampleCount gives the mean of the real samples. For example, samples 2.0 and 4.0 with
        // count 2 give 3.0.
        if (sampleCount > windowSize) {
            positionResult[0] = x / windowSize;
            positionResult[1] = y / windowSize;
            positionResult[2] = z / windowSize;
        } else {
            positionResult[0] = x / sampleCount;
            positionResult[1] = y / sampleCount;
            positionResult[2] = z / sampleCount;
        }
        // The cast truncates x and y to two decimals toward zero, for example 3.14159 to 3.14 and
        // -1.239 to -1.23.
        positionResult[0] = (int) (positionResult[0] * 100) / 100.0f;
        positionResult[1] = (int) (positionResult[1] * 100) / 100.0f;
        // Rounds to the nearest floor, for example 2.5 to 3, 2.4 to 2 and -1.2 to -1.
        positionResult[2] = (float) Math.round(positionResult[2]);
    }

    /**
     * Stores the location in the application and in the field read by logStatus. The full Location
     * and its floor id go out as extras of a broadcast.
     */
    private void broadcastPosition(Location location) {
        Log.e(logTag, "updatePosition : " + location.bd_id);
        application.setCurrentLocation(location);
        currentLocation = location;
        // The current position is broadcast to the activity
        Intent intent = new Intent();
        intent.putExtra("mCurrentLocation", currentLocation);
        intent.putExtra("floorId", currentLocation.fl_id);
        intent.setAction(MainApplication.ACTION_SEND_CURRENT_POSITION);
        sendBroadcast(intent);
    }


    /**
     * Builds a JSON snapshot with the sighting count, the merged beacon count and the current
     * point with its floor id, then hands it to SensorLogUploader. Reading points 0 to 2 relies on
     * currentLocation holding three values, as resetLocation and calculatePosition ensure.
     */
    private void logStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Status", "Location......");
            jsonObject.put("DevicesSize", scannedBeacons.size());
            jsonObject.put("DevicesSize2", ibeaconCount);
            jsonObject.put("CurrentPos", String.valueOf(currentLocation.point.get(0)) + "," + String.valueOf(currentLocation.point.get(1)) + "," + String.valueOf(currentLocation.point.get(2)) + "fl_id=" + currentLocation.fl_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorLogUploader.uploadSensorLog(jsonObject);
    }

    private void refreshBeaconList() {
        for (int i = 0; i < scannedBeacons.size(); i++) {
            // Each tick raises a sighting's age by one. Once it goes above 2 the sighting is
            // removed, and i-- keeps the loop on the element that moved into the freed index.
            scannedBeacons.get(i).time++;
            //More than 2 sec
            if (scannedBeacons.get(i).time > 2) {
                scannedBeacons.remove(i);
                i--;
            }
        }
        // 将scannedBeacons 中的东西copy给list, 然后利用 BeaconRssiComparator 排好序
        List<iBeaconClass.iBeacon> listBeacons = new ArrayList<>();
        listBeacons.addAll(scannedBeacons);
        // Sorted with BeaconRssiComparator, and at most 20 sightings are then recorded. The cap
        // counts sightings, so repeated sightings of one device use several of the 20 places.
        Collections.sort(listBeacons, new BeaconRssiComparator());
        beaconDataList.clear();
        int cycleSize = listBeacons.size() > 20 ? 20 : listBeacons.size();
        for (int i = 0; i < cycleSize; i++) {
            recordBeacon(listBeacons.get(i));
        }
    }

    /**
     * Keeps the two highest RSSI values in one pass: a new maximum moves the old maximum to second
     * place. beaconDataList must not be empty, since index 0 seeds both.
     */
    private void findStrongestBeacons() {
        strongestBeacon = beaconDataList.get(0);
        secondStrongestBeacon = beaconDataList.get(0);

        for (int i = 0; i < scannedBeacons.size(); i++) {
            if (beaconDataList.get(i).getRssi() > strongestBeacon.getRssi()) {
                secondStrongestBeacon = strongestBeacon;
                strongestBeacon = beaconDataList.get(i);
            } else if (beaconDataList.get(i).getRssi() > secondStrongestBeacon
                    .getRssi()) {
                secondStrongestBeacon = beaconDataList.get(i);
            }
        }
    }

    private class ScanThread extends Thread {
        @Override
        public void run() {
            while (running) {
                // The message carries no data. The handler runs updateLocation for any message it
                // gets.
                handler.sendMessage(new Message());
                try {
                    sleep(scanInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * onError does nothing here. requestBuildingData overrides it in an anonymous subclass to show
     * the retry dialog.
     */
    public class ErrorCallback implements NetworkApi.ErrorListener {

        @Override
        public void onError(int errorCode) {
        }
    }

    private class BeaconsCallback implements NetworkApi.IBeaconListener {

        @Override
        public void onIBeacons(List<IBeacon> beaconList) {
            // Replaces all of the building's records. The building id comes from the first
            // element, so beaconList must not be empty. If either the delete or the insert fails,
            // the retry dialog is shown.
            if (beaconRepository.deleteByField("buildingId", beaconList.get(0).getBuildingId())) {
                if (!beaconRepository.insertBeacons(beaconList)) {
                    //插入数据失败
                    showLoadErrorDialog();
                    return;
                }
            } else {
                //删除数据失败
                showLoadErrorDialog();
                return;
            }
        }
    }

    // BLE scan call back,using old one...
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            iBeaconClass.iBeacon ibeacon = iBeaconClass.fromScanData(device,
                    rssi, scanRecord);
            //1. Check null
            //2. Check if the UUID is one of the accepted iBeacon UUIDs
            //3. Add to scannedBeacons array if it is...
            if (ibeacon != null) {
                // The UUID is upper-cased before comparing, so the case of the scan record does
                // not matter. Beacons with any other UUID are discarded.
                if (ibeacon.proximityUuid.toUpperCase().equals("00000001-0000-0001-9876-543210610113")
                        || ibeacon.proximityUuid.toUpperCase().equals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825")) {
                    scannedBeacons.add(ibeacon);
                }
            }
        }
    };

    public class LocalBinder extends Binder {
        /**
         * Lets a bound client reach this instance directly, for example to call
         * requestBuildingData.
         */
        public PhoneStatusService getService() {
            return PhoneStatusService.this;
        }
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state gives -1, which matches no case and is ignored. Only STATE_ON
            // triggers any action.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_ON:
                    // Restarting unregisters this receiver before the scan registers a new one.
                    restartBluetooth();
                    break;
            }
        }
    }

    /**
     * Implemented in the native library loaded below. It reads the x, y, floor number and RSSI of
     * each BeaconInfo and writes the computed position into point2.
     */
    private native void getPos(ArrayList<BeaconInfo> beaconInfo, Point2 point2);

    static {
        // Runs once when the class is initialized, before any instance exists. If the library
        // cannot be found, loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("getPos");
    }


}
