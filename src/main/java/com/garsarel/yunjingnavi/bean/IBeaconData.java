/*
 * Collects RSSI samples for one beacon and reports their integer mean. Each added sample is
 * stored, none are dropped, and the mean is recomputed on every call.
 */
package com.garsarel.yunjingnavi.bean;

import java.util.ArrayList;
import java.util.List;

public class IBeaconData {

    private iBeaconClass.iBeacon ibeacon;

    private int rssi;

    private List<Integer> rssiList = new ArrayList<>();

    public IBeaconData(){
        rssiList.clear();
    }

    public IBeaconData(iBeaconClass.iBeacon ib){
        ibeacon = ib;
        rssiList.clear();
        // The beacon's own reading becomes the first sample.
        rssiList.add(ib.rssi);
    }

    public iBeaconClass.iBeacon getIBeacon() {
        return ibeacon;
    }

    public void addRssi(int rssi) {
        rssiList.add(rssi);
    }

    public int getRssi() {
        int ret = 0;
        for (int i = 0; i < rssiList.size(); i ++) {
            ret += rssiList.get(i);
        }
        // Integer division truncates toward zero, so -60 and -63 give -61. With an empty list, as
        // after the no-argument constructor, the division by zero throws ArithmeticException.
        return ret / rssiList.size();
    }
}
