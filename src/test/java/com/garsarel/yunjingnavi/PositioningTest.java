/*
 * Drives the app's beacon positioning under Robolectric by pushing hand-built iBeacon adverts into
 * the LE scan callbacks the app has registered on the shadow Bluetooth adapter. advert builds the
 * raw bytes, hear delivers one advert to each callback, and advertiseUntil repeats a batch of
 * adverts at most every 300 ms until a location condition holds. The class-level server setup adds
 * a basement floor to the campus data before any test runs, so the beacon records the app fetches
 * include it. Other tests check the beacon store, the Bluetooth state receiver and the advert
 * parser directly.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.garsarel.yunjingnavi.bean.Location;
import com.garsarel.yunjingnavi.bean.iBeaconClass;
import com.garsarel.yunjingnavi.database.IBeacon;
import com.garsarel.yunjingnavi.database.dao.IBeaconDao;
import com.garsarel.yunjingnavi.service.PhoneStatusService;
import com.tencent.smtt.sdk.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Job 13: indoor positioning from BLE beacons. */
@RunWith(RobolectricTestRunner.class)
public class PositioningTest extends AppTestSupport {

    /**
     * Proximity UUID for every beacon the tests expect the app to accept; the floor test also
     * sends one advert under a different UUID and expects it ignored.
     */
    static final String UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

    /** An iBeacon advert: flags, then Apple's 02 15 frame with UUID, major, minor and power. */
    static byte[] advert(String uuid, int major, int minor) {
        // Layout by index: bytes 0 to 8 are the fixed header, 9 to 24 the 16 UUID bytes, 25 to 26
        // the major and 27 to 28 the minor (both big-endian), and 29 the signed power byte, 30
        // bytes in all.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte; the dash-free UUID has 32 digits, so i
            // runs 0 to 15 and fills record[9] through record[24]. For example "FD" parses to 253
            // and is stored as the byte -3.
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor keep only their low 16 bits. Major 1021 (0x03FD) gives record[25] = 0x03
        // and record[26] = (byte) 0xFD; minor 300 gives 0x01 and 0x2C, which the parser test reads
        // back as 300.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        // advertParsingRejectsOtherBleData expects this byte back as a txPower of -59.
        record[29] = (byte) -59;
        return record;
    }

    /** The phone's Bluetooth hears one advert from the beacon at the given address. */
    static void hear(String address, String uuid, int major, int minor, int rssi) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Only currently registered callbacks receive the advert, so if the app has no LE scan
        // running, nothing is delivered and the call has no effect.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(address), rssi, advert(uuid, major, minor));
        }
    }

    /** The campus's outpatient building (1011) gains a basement with three beacons. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The campus data is read and changed before startServerWith, so every test in this class
        // sees the same server content.
        JsonObject campus = stubData("101.json").getAsJsonObject();
        JsonObject basement = JsonParser.parseString("{\"fl_id\": \"10110000\", \"fl_num\": -1, \"fl_sub\": [],"
                + " \"departments\": [], \"rooms\": [], \"nodes\": {}, \"edges\": [],"
                + " \"beacons\": [\"1011#91#10#30\", \"1011#92#50#30\", \"1011#93#90#30\"]}").getAsJsonObject();
        // Appended to the first building's floors; its fl_num of -1 is what basementIsLocated
        // later expects as the height coordinate.
        campus.getAsJsonArray("buildings").get(0).getAsJsonObject().getAsJsonArray("floors").add(basement);
        startServerWith("101.json", campus.toString());
    }

    /** The beacons send their adverts about three times a second until the phone is located. */
    static void advertiseUntil(BooleanSupplier located, Runnable adverts) {
        // A one-element array, so the lambda can update the time of the last batch between polls.
        long[] lastAdvert = {0};
        idleUntil(() -> {
            // Polls within 300 ms of the last batch report not located without sending again,
            // which keeps batches at least 300 ms apart; the whole wait is bounded by the 20000
            // passed to idleUntil.
            if (System.currentTimeMillis() - lastAdvert[0] < 300) {
                return false;
            }
            lastAdvert[0] = System.currentTimeMillis();
            adverts.run();
            // The condition is checked only right after a batch, so a fix is noticed at the next
            // batch.
            return located.getAsBoolean();
        }, 20000);
    }

    /** On the campus's outpatient building, beacons 1011/minors advertise until a fix on the floor. */
    static Location locateInOutpatientBuilding(String flId, int... minors) {
        MissingMapTest.openBuilding("1011");
        MainApplication app = MainApplication.getInstance();
        IBeaconDao beacons = new IBeaconDao(Realm.getDefaultInstance());
        // Adverts are sent only once the floor list and the beacon records of both 1011 and 1012
        // are stored; before that, heard beacons could not be matched to points.
        idleUntil(() -> app.getFloorList() != null && beacons.findByBuildingId("1011") != null
                && beacons.findByBuildingId("1012") != null, 20000);
        advertiseUntil(() -> flId.equals(app.getCurrentLocation().fl_id), () -> {
            for (int i = 0; i < minors.length; i++) {
                // The first minor is heard at -55 and every other at -80, which makes it clearly
                // the strongest. Addresses end in 0 followed by the index: minors 11, 12, 13, 14
                // come from ...:45:00 through ...:45:03. This format stays distinct only for up to
                // ten minors.
                hear("00:11:22:33:45:0" + i, UUID, 1011, minors[i], i == 0 ? -55 : -80);
            }
        });
        return app.getCurrentLocation();
    }

    @Test
    public void campusPositionNamesTheBuildingOfItsFloor() {
        // Minors 11 to 14 must resolve to floor 10110002, and the returned location must carry
        // building id 1011.
        assertEquals("1011", locateInOutpatientBuilding("10110002", 11, 12, 13, 14).bd_id);
    }

    @Test
    public void basementIsLocated() {
        // Index 2 of the point is the floor height; -1 matches the basement's fl_num.
        assertEquals(-1f, locateInOutpatientBuilding("10110000", 91, 92, 93).point.get(2), 0f);
    }

    @Test
    public void advertsFromKnownBeaconsPlaceThePhoneOnItsFloor() {
        FloorActivity floor = FloorActivityTest.openFirstFloor();
        IBeaconDao beacons = new IBeaconDao(Realm.getDefaultInstance());
        // Adverts heard before the 1021 records are stored would match no beacon.
        idleUntil(() -> beacons.findByBuildingId("1021") != null, 20000);
        WebView page = floor.findViewById(R.id.webView);
        pageFinished(page);

        // Second-floor beacons: minor 12 at (50,30) is strongest; 11 at (10,30), 13 at (90,30),
        // 14 at (30,10). A beacon under a foreign UUID, however strong, is ignored.
        MainApplication app = MainApplication.getInstance();
        advertiseUntil(() -> "10210002".equals(app.getCurrentLocation().fl_id), () -> {
            hear("00:11:22:33:44:01", UUID, 1021, 11, -80);
            hear("00:11:22:33:44:02", UUID, 1021, 12, -55);
            hear("00:11:22:33:44:03", UUID, 1021, 13, -80);
            hear("00:11:22:33:44:04", UUID, 1021, 14, -75);
            // This advert has the strongest RSSI of all, -30, yet its foreign UUID must keep it
            // out of the fix.
            hear("00:11:22:33:44:05", "11111111-2222-3333-4444-555555555555", 1021, 15, -30);
        });
        Location here = app.getCurrentLocation();
        float x = here.point.get(0), y = here.point.get(1);
        assertEquals(2f, here.point.get(2), 0f);
        // The bounds are strict: the fix must lie inside the box spanned by the beacon points, not
        // on its edges, with y below 30.
        assertTrue(x > 10 && x < 90 && y > 10 && y < 30);
        double toStrongest = Math.hypot(x - 50, y - 30);
        // Being closer to (50,30) than to each of these four points shows that the -55 beacon
        // dominated the estimate.
        for (float[] other : new float[][]{{10, 30}, {90, 30}, {30, 10}, {70, 50}}) {
            assertTrue(toStrongest < Math.hypot(x - other[0], y - other[1]));
        }
        // reduce keeps the last matching broadcast, so the most recent position sent is checked;
        // get() fails the test if none was sent.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> MainApplication.ACTION_SEND_CURRENT_POSITION.equals(i.getAction()))
                .reduce((first, last) -> last).get();
        assertEquals("10210002", broadcast.getStringExtra("floorId"));

        // The floor map, on the first floor, switches to the second and shows the position; the
        // destination chosen on the first floor is dropped.
        FloorActivity.JsBridge bridge = bridge(page);
        // Choosing a first-floor destination enables the navigation button; the last assertion
        // shows that a fix on another floor disables it again.
        bridge.showPoiInfo("{\"rm_id\":\"1021000101\"}");
        idleUntil(() -> floor.findViewById(R.id.map_navi).isEnabled(), 5000);
        floor.findViewById(R.id.map_location).performClick();
        // The expected prefix concatenates the same floats the location carries, so it matches
        // their Float.toString form, such as "50.0".
        assertTrue(lastCall(page).startsWith("javascript:showPosition(\"" + x + " " + y));
        assertFalse(floor.findViewById(R.id.map_navi).isEnabled());
    }

    @Test
    public void bluetoothTurnedOnKeepsOneReceiverAndTheServiceStopsWithARequestPending() {
        PhoneStatusService service = startPhoneService();
        Application app = RuntimeEnvironment.getApplication();
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        // The ON state is broadcast twice, so a second registration would show up in the count
        // below.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(on);
            idleUntil(() -> true, 0);
        }
        // Exactly one receiver for the state action must remain after both broadcasts.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)).count());

        // The test requires only that destroying the service right after a building request
        // completes without throwing.
        service.requestBuildingData("1021");
        service.onDestroy();
    }

    @Test
    public void beaconStoreKeepsAndReplacesABuildingsRecords() {
        HospitalMapsTest.enter("西安市儿童医院");
        IBeaconDao beacons = new IBeaconDao(Realm.getDefaultInstance());
        idleUntil(() -> beacons.findByBuildingId("1021") != null, 20000);
        // Points are stored as '#'-joined strings; major 1021, minor 1 holds "10#30" after the
        // first fetch.
        assertEquals("10#30", beacons.findByMajorMinor(1021, 1).getPoint());
        // The whole store holds ten records after entering this hospital.
        assertEquals(10, beacons.findAll(IBeacon.class).size());
        // The records persist to this Realm file in the app's files directory.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "t_data_beacon.realm").length() > 0);

        // A new survey of the building replaces its old records.
        IBeacon moved = new IBeacon("10210001", 1021, 1, "12#30", "1021", UUID, "2026-12-02 08:00:00");
        // The key packs the major into the high 16 bits and the minor into the low ones: (1021 <<
        // 16) | 1 = 66912256 + 1 = 66912257.
        moved.setPrimaryKey((1021 << 16) | 1);
        // All old 1021 records are removed first, so minor 2, absent from the new survey, stays
        // gone.
        assertTrue(beacons.deleteByField("buildingId", "1021"));
        assertTrue(beacons.insertBeacons(Arrays.asList(moved)));
        assertEquals("12#30", beacons.findByMajorMinor(1021, 1).getPoint());
        assertNull(beacons.findByMajorMinor(1021, 2));

        // Asked again, the server finds the stored time current and sends nothing new.
        PhoneStatusService service = MainApplication.getInstance().getPhoneStatusService();
        service.requestBuildingData("1021");
        idleUntil(() -> true, 0);
        // After the request completes, the replacement record is still present and minor 2 has not
        // come back.
        assertNotNull(beacons.findByMajorMinor(1021, 1));
        assertNull(beacons.findByMajorMinor(1021, 2));
    }

    @Test
    public void advertParsingRejectsOtherBleData() {
        // A null device is passed; only the scan bytes and the RSSI are given for parsing.
        iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(null, -60, advert(UUID, 1021, 300));
        // The UUID comes back lower-case with its dashes, even though advert was given upper case.
        assertEquals(UUID.toLowerCase(), beacon.proximityUuid);
        assertEquals(1021, beacon.major);
        assertEquals(300, beacon.minor);
        assertEquals(-59, beacon.txPower);
        // An Eddystone frame and a cut-off iBeacon frame are no iBeacons.
        byte[] eddystone = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE, 0x15, 0x16, (byte) 0xAA,
                (byte) 0xFE, 0x00, (byte) 0xEE, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
        assertNull(iBeaconClass.fromScanData(null, -60, eddystone));
        // Cut at 20 bytes, the frame keeps its header and only 11 UUID bytes, with no major, minor
        // or power.
        assertNull(iBeaconClass.fromScanData(null, -60, Arrays.copyOf(advert(UUID, 1, 2), 20)));
    }
}
