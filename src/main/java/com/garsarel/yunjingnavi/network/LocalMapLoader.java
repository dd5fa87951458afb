/*
 * Reads map JSON bundled in the app's assets and reports the result through caller-supplied
 * callbacks. loadMap builds the path maps/<id>/<id>.json, parses the text with Gson and passes two
 * parsed fields plus the raw text to the MapListener. A missing asset, or any runtime exception
 * while parsing, goes to the FailureListener instead. readMapFile skips parsing and hands whatever
 * text was read straight to a ParseListener. Listeners are kept in fields, so each load call
 * replaces those of the one before.
 */
package com.garsarel.yunjingnavi.network;

import android.util.Log;

import com.google.gson.Gson;
import com.garsarel.yunjingnavi.bean.NetworkOutdoorMapData;
import com.garsarel.yunjingnavi.bean.NetworkOutdoorRoom;
import com.garsarel.yunjingnavi.utils.AssetReader;

public class LocalMapLoader {

    private final static String TAG = "LocalMap";

    private MapListener mapListener;
    private FailureListener failureListener;
    private MapOptions mapOptions;

    public LocalMapLoader() {
    }

    /**
     * Runs on the caller's thread: the asset is read and a callback fires before this method
     * returns. For id "A1" the path is maps/A1/A1.json.
     */
    public void loadMap(String buildingGroupId, MapListener mapListener,
                        FailureListener failureListener) {
        this.mapListener = mapListener;
        this.failureListener = failureListener;

        String fileName = "maps/" + buildingGroupId + "/" + buildingGroupId + ".json";
        String jsonString = AssetReader.readAssetFile(fileName);

        if (jsonString == null) {
            this.failureListener.onFailure();
        } else {
            // A Gson syntax error and a null result from fromJson (for example on empty text) both
            // surface as RuntimeException, the latter as a NullPointerException in parseMap, so
            // either becomes onFailure.
            try {
                parseMap(jsonString);
            } catch (RuntimeException e) {
                this.failureListener.onFailure();
            }
        }
    }

    public void loadMapFromFile(String fileDir, String buildingFileName, String floorFileName,
                                MapOptions mapOptions, FailureListener failureListener) {
        this.mapOptions = mapOptions;
        this.failureListener = failureListener;

        String fileName = "maps/" + fileDir + "/" + buildingFileName + "/" + floorFileName + ".json";
        Log.e(TAG, "fileName = " + fileName);
        String jsonString = AssetReader.readAssetFile(fileName);

        if (jsonString == null) {
            this.failureListener.onFailure();
        } else {
            try {
                reportMapFailure(jsonString);
            } catch (RuntimeException e) {
                this.failureListener.onFailure();
            }
        }
    }

    /**
     * No failure callback here: a missing asset reaches onRead as null, so the listener must
     * handle null. Arguments "d", "b", "f" give maps/d/b/f.json.
     */
    public void readMapFile(String fileDir, String buildingFileName, String floorFileName,
                            ParseListener parseListener) {
        String fileName = "maps/" + fileDir + "/" + buildingFileName + "/" + floorFileName + ".json";
        Log.e(TAG, "fileName = " + fileName);
        String jsonString = AssetReader.readAssetFile(fileName);
        parseListener.onRead(jsonString);
    }

    private void parseMap(String jsonString) {
        NetworkOutdoorMapData networkOutdoorMapData = null;

        if (jsonString != null) {
            Gson gson = new Gson();
            networkOutdoorMapData = gson.fromJson(jsonString, NetworkOutdoorMapData.class);
            mapListener.onMapParsed(networkOutdoorMapData.getHas_od_map(), networkOutdoorMapData.getGeom_room(), jsonString);
        }
    }

    private void reportMapFailure(String jsonString) {
        failureListener.onFailure();
    }

    public interface MapListener {

        void onMapParsed(int hasOdMap, NetworkOutdoorRoom geom_room, String jsonString);

    }

    public interface MapOptions {

    }

    public interface FailureListener {
        void onFailure();
    }

    public interface ParseListener {
        void onRead(String jsonString);
    }

}
