/*
 * Parses raw BLE advertisement bytes into an iBeacon record holding the UUID, major, minor,
 * transmit power and the scan's RSSI. The device's address and name are added when a device is
 * given.
 */
package com.garsarel.yunjingnavi.bean;

import android.bluetooth.BluetoothDevice;

/**
 * iBeacon 广播解析
 */
public class iBeaconClass {

    public static class iBeacon {
        public String name;
        public int major;
        public int minor;
        public String proximityUuid;
        public String bluetoothAddress;
        public int txPower;
        public int rssi;
        public int time;
    }

    /**
     * Finds the iBeacon frame (02 15 right after Apple's company id 4C 00) in a BLE advert and reads
     * the 21 bytes after it. Anything else gives null.
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        if (scanData == null) {
            return null;
        }
        int start = -1;
        // i starts at 2 so that i-2 is in range, and i+22 < length ensures the 21 bytes from i+2
        // to i+22 exist. For example, a 30-byte advert allows i up to 7.
        for (int i = 2; i + 22 < scanData.length; i++) {
            if ((scanData[i] & 0xff) == 0x02 && (scanData[i + 1] & 0xff) == 0x15
                    && (scanData[i - 2] & 0xff) == 0x4c && (scanData[i - 1] & 0xff) == 0x00) {
                start = i + 2;
                break;
            }
        }
        if (start < 0) {
            return null;
        }
        iBeacon beacon = new iBeacon();
        StringBuilder uuid = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 hex layout of a UUID string.
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                uuid.append('-');
            }
            uuid.append(String.format("%02x", scanData[start + i] & 0xff));
        }
        beacon.proximityUuid = uuid.toString();
        // Major and minor are big-endian 16-bit values. Masking with 0xff stops sign extension, so
        // the bytes 0x01 0x02 give 258.
        beacon.major = ((scanData[start + 16] & 0xff) << 8) | (scanData[start + 17] & 0xff);
        beacon.minor = ((scanData[start + 18] & 0xff) << 8) | (scanData[start + 19] & 0xff);
        // There is no mask here, so txPower keeps the byte's sign: 0xC5 becomes -59.
        beacon.txPower = scanData[start + 20];
        beacon.rssi = rssi;
        if (device != null) {
            beacon.bluetoothAddress = device.getAddress();
            beacon.name = device.getName();
        }
        return beacon;
    }
}
