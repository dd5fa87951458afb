/*
 * Talks to the navigation backend through one Volley request queue: each public request method
 * builds a URL or JSON body, queues a request with shared headers and a 20-second retry policy,
 * and returns without waiting. Volley later calls back into a matching handle method, which parses
 * the reply with Gson and passes its data to the listener saved for that kind of call when errcode
 * equals NetworkUtils.successCode. Any other errcode, or NetworkUtils.unknownErrorCode for
 * transport failures and null parse results, goes to the ErrorListener. Listeners are fields of
 * the single shared instance, and each request call overwrites errorListener, so callbacks reach
 * the listeners registered most recently rather than those passed with that request.
 */
package com.garsarel.yunjingnavi.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garsarel.yunjingnavi.MainApplication;
import com.garsarel.yunjingnavi.bean.Floor;
import com.garsarel.yunjingnavi.bean.FloorInfo;
import com.garsarel.yunjingnavi.bean.GpsLocation;
import com.garsarel.yunjingnavi.bean.GroupBuilding;
import com.garsarel.yunjingnavi.bean.IBeaconData;
import com.garsarel.yunjingnavi.bean.Location;
import com.garsarel.yunjingnavi.bean.NaviData;
import com.garsarel.yunjingnavi.bean.NetworkFloorInfoResponse;
import com.garsarel.yunjingnavi.bean.NetworkFloorResponse;
import com.garsarel.yunjingnavi.bean.NetworkGpsPositionResponse;
import com.garsarel.yunjingnavi.bean.NetworkGroupBuildingResponse;
import com.garsarel.yunjingnavi.bean.NetworkIBeaconRealmResponse;
import com.garsarel.yunjingnavi.bean.NetworkNaviResponse;
import com.garsarel.yunjingnavi.bean.NetworkNewVersionResponse;
import com.garsarel.yunjingnavi.bean.NetworkPositionResponse;
import com.garsarel.yunjingnavi.bean.NetworkRoomResponse;
import com.garsarel.yunjingnavi.database.IBeacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkApi {

    private static final String TAG = "Network";

    /**
     * Created once in the constructor and used by every request method; cancelAll cancels
     * everything it holds.
     */
    private RequestQueue requestQueue;
    /**
     * Static fields initialise in textual order, so this is set before INSTANCE below runs the
     * constructor; moving INSTANCE above this field would hand Volley a null context.
     */
    private static Context appContext = MainApplication.getInstance();

    /**
     * One slot per request kind: each request method stores its listener here and the matching
     * handler reads the slot only when the response arrives, so two overlapping calls of the same
     * kind both report to the later listener.
     */
    private GroupBuildingListener groupBuildingListener;
    private FloorListener floorListener;
    private RoomsListener roomsListener;
    private PositionListener positionListener;
    private GpsListener gpsListener;
    private FloorInfoListener floorInfoListener;
    private FloorMapListener floorMapListener;
    private OutdoorMapListener outdoorMapListener;
    private NaviListener naviListener;
    private IBeaconListener iBeaconListener;
    private VersionListener versionListener;
    /**
     * Shared by every request kind: a failure from any pending request goes to the listener passed
     * with the most recent call.
     */
    private ErrorListener errorListener;

    /**
     * Built eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static NetworkApi INSTANCE = new NetworkApi();

    public static NetworkApi getInstance() {
        return INSTANCE;
    }

    private NetworkApi() {
        requestQueue = Volley.newRequestQueue(appContext);
    }

    /**
     * Volley delivers neither a response nor an error for a cancelled request, so no listener
     * hears about the requests dropped here.
     */
    public void cancelAll() {
        // The queue asks the filter about each request it holds; this one matches them all.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Gives the request a 20000 ms first timeout plus Volley's default retry count and backoff
     * multiplier; each retry grows the timeout by timeout times multiplier, so with a multiplier
     * of 1 a retry waits 40000 ms. The raw Request type lets it take JSON and string requests
     * alike.
     */
    private void applyRetryPolicy(Request request) {
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
    }

    /**
     * Builds a new map on each call, so no request shares a header map with another.
     */
    private HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }

    /**
     * Queues a GET with no body; the reply goes through handleGroupBuildingResponse to
     * onGroupBuildings. Both listeners are stored before queueing so they are in place when Volley
     * calls back.
     */
    public void getGroupBuildings(GroupBuildingListener groupBuildingListener,
                                  ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.groupBuildingListener = groupBuildingListener;
        String url = "https://api2.service.example/hospitals/";
        Log.d(TAG, "getGroupBuilding url=" + url);
        // The anonymous subclass overrides getHeaders so Volley sends the Accept and Content-Type
        // pair from the outer method; NetworkApi.this is needed because an unqualified
        // getHeaders() inside would call this override itself.
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only NumberFormatException is caught; other runtime exceptions from the
                        // handler, such as a Gson syntax error, propagate out of the callback and
                        // no listener is called.
                        try {
                            handleGroupBuildingResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        // The policy is set before add because the queue may dispatch the request as soon as it is
        // added.
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Both ids go into the query unencoded; a null id is concatenated as the text "null" and still
     * sent.
     */
    public void getFloors(String buildingGroupId, String buildingId,
                          FloorListener floorListener, ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.floorListener = floorListener;
        String url = "https://api2.service.example/map/floors/?bdg_id=" + buildingGroupId + "&bd_id=" + buildingId;
        Log.e(TAG, "getFloor url=" + url);
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handleFloorResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Checks its ids before anything else: if either is null or empty it returns without storing
     * listeners or queueing a request, so neither callback ever fires for that call.
     */
    public void getFloorInfos(String buildingGroupId, String buildingId,
                              FloorInfoListener floorInfoListener, ErrorListener errorListener) {
        if (buildingGroupId == null || buildingGroupId.isEmpty()
                || buildingId == null || buildingId.isEmpty()) {
            return;
        }
        this.errorListener = errorListener;
        this.floorInfoListener = floorInfoListener;
        String url = "https://api2.service.example/map/floor/departments/?bdg_id=" + buildingGroupId + "&bd_id=" + buildingId;
        Log.d(TAG, "getFloorInfo url=" + url);
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handleFloorInfoResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    public void getFloorMap(String floorId, FloorMapListener floorMapListener,
                            ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.floorMapListener = floorMapListener;
        String url = "https://api.service.example/building/floor/map/?fl_id=" + floorId;
        Log.e(TAG, "getFloorMap url=" + url);
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handleFloorMapResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    public void getOutdoorMap(String buildingGroupId, OutdoorMapListener outdoorMapListener,
                              ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.outdoorMapListener = outdoorMapListener;
        String url = "https://api.service.example/building/outdoor/map/?bd_group_id=" + buildingGroupId;
        Log.e(TAG, "getOutdoorMap url=" + url);
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handleOutdoorMapResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Sends a GET whose query carries the start and end positions; startX and startY go in exactly
     * as given, any null argument appends the text "null", and passMode is written as its int
     * value.
     */
    public void getNaviRoute(String buildingGroupId, String startBuildingId, String startFloorId,
                             String startX, String startY, String endBuildingId,
                             String endFloorId, String endFloorSubId, String endPoiId,
                             int passMode, NaviListener naviListener, ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.naviListener = naviListener;
        StringBuffer buffer = new StringBuffer("https://api2.service.example/navigation/");
        // start_fls_id and nav_mode are sent as fixed values whatever the arguments are.
        buffer.append("?bdg_id=").append(buildingGroupId)
                .append("&start_bd_id=").append(startBuildingId)
                .append("&start_fl_id=").append(startFloorId)
                .append("&start_fls_id=").append(1)
                .append("&start_x=").append(startX)
                .append("&start_y=").append(startY)
                .append("&end_bd_id=").append(endBuildingId)
                .append("&end_fl_id=").append(endFloorId)
                .append("&end_fls_id=").append(endFloorSubId)
                .append("&end_rm_id=").append(endPoiId)
                .append("&nav_mode=").append(2)
                .append("&pass_mode=").append(passMode);
        String url = buffer.toString();
        Log.e(TAG, "getNaviRoute url=" + url);
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handleNaviRouteResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * POSTs readings grouped by scan: each non-null list becomes one inner array of objects with
     * uuid, major, minor and rssi, and null slots are skipped. For [list of 2, null, list of 1],
     * beacon_infos is [[b, b], [b]], two entries rather than three.
     */
    public void getPositionByBeacons(String phoneId, ArrayList[] iBeaconArrayList,
                                     PositionListener positionListener,
                                     ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.positionListener = positionListener;
        JSONObject json = new JSONObject();
        JSONArray beaconInfos = new JSONArray();
        try {
            for (int i = 0; i < iBeaconArrayList.length; i++) {
                ArrayList arrayList = iBeaconArrayList[i];
                if (arrayList != null) {
                    JSONArray beaconInfo = new JSONArray();
                    // Unchecked cast: each non-null list is taken to hold IBeaconData, and an
                    // element of another type throws ClassCastException here, which the
                    // JSONException catch does not stop.
                    for (IBeaconData iBeaconData : (ArrayList<IBeaconData>) arrayList) {
                        JSONObject beacon = new JSONObject();
                        beacon.put("uuid", iBeaconData.getIBeacon().proximityUuid);
                        beacon.put("major", iBeaconData.getIBeacon().major);
                        beacon.put("minor", iBeaconData.getIBeacon().minor);
                        beacon.put("rssi", iBeaconData.getRssi());
                        beaconInfo.put(beacon);
                    }
                    beaconInfos.put(beaconInfo);
                }
            }
            json.put("phone_id", phoneId);
            json.put("beacon_infos", beaconInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = json.toString();
        Log.e(TAG, "getPosition JSONObject = " + jsonStr);
        Log.e(TAG, "getPosition JSONObject.length = " + jsonStr.length());
        String url = "https://api.service.example/position/ibeacon/";
        Request request = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handlePositionResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Sends one scan in the same body shape as getPositionByBeacons by wrapping the list in a
     * one-element outer array; an empty list sends beacon_infos [[]]. A null list throws
     * NullPointerException in the loop after the listener fields were already replaced and before
     * any request is queued.
     */
    public void getPositionByBeaconList(String phoneId, ArrayList<IBeaconData> ibeaconDataArrayList,
                                        PositionListener positionListener,
                                        ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.positionListener = positionListener;
        JSONObject json = new JSONObject();
        JSONArray beacons = new JSONArray();
        JSONArray beaconInfo = new JSONArray();
        try {
            for (IBeaconData iBeaconData : ibeaconDataArrayList) {
                JSONObject beacon = new JSONObject();
                beacon.put("uuid", iBeaconData.getIBeacon().proximityUuid);
                beacon.put("major", iBeaconData.getIBeacon().major);
                beacon.put("minor", iBeaconData.getIBeacon().minor);
                beacon.put("rssi", iBeaconData.getRssi());
                beaconInfo.put(beacon);
            }
            beacons.put(beaconInfo);
            json.put("phone_id", phoneId);
            json.put("beacon_infos", beacons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.service.example/position/ibeacon/";
        Request request = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handlePositionResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * The boxed Doubles go through JSONObject.put(String, Object): a null value leaves that key
     * out, and a NaN or infinite value makes put throw JSONException. That exception is only
     * printed, so the request is still sent, lacking that key and any put after it.
     */
    public void getGpsPosition(Double lon, Double lat,
                               GpsListener gpsPositionListener, ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.gpsListener = gpsPositionListener;
        JSONObject json = new JSONObject();
        try {
            json.put("lon", lon);
            json.put("lat", lat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api2.service.example/location/gps/";
        Log.d(TAG, "getGpsPosition url=" + url);
        Log.e(TAG, "getGpsPosition json=" + json.toString());
        Request request = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handleGpsPositionResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Fetches the room list for one building group; on success onRooms receives the response's
     * list of Bd entries.
     */
    public void getRooms(String buildingGroupId, RoomsListener roomsListener,
                         ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.roomsListener = roomsListener;
        String url = "https://api2.service.example/map/room/list/?bdg_id=" + buildingGroupId;
        Log.d(TAG, "getRooms url=" + url);
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handleRoomsResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Uses StringRequest so the raw reply text reaches handleIBeaconRealmResponse, which runs Gson
     * on it directly; updateTime is placed in the query as given.
     */
    public void updateIBeaconRealm(String buildingGroupId, String buildingId, String updateTime,
                                   IBeaconListener iBeaconListener, ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.iBeaconListener = iBeaconListener;
        String url = "https://api2.service.example/beacons/?bdg_id=" + buildingGroupId
                + "&bd_id=" + buildingId + "&update_time=" + updateTime;
        Log.e(TAG, "updateIBeaconRealm: url = " + url);
        Request request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            handleIBeaconRealmResponse(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * The JSON reply is turned back into text because handleNewVersionResponse, like the beacon
     * handler, parses a string.
     */
    public void checkVersion(String versionName, VersionListener newVersionListener,
                             ErrorListener errorListener) {
        this.versionListener = newVersionListener;
        this.errorListener = errorListener;
        String url = "https://api2.service.example/version/check/?platform=android&version=" + versionName;
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            handleNewVersionResponse(response.toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return NetworkApi.this.getHeaders();
            }
        };
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Maps every transport failure, whatever its status, to NetworkUtils.unknownErrorCode. This is
     * the only error path that checks errorListener for null; the handlers below call it
     * unchecked, so one must have been set.
     */
    private void onVolleyError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onError(NetworkUtils.unknownErrorCode);
        }
    }

    /**
     * Pattern shared by the parsing handlers: a null response or null Gson result falls through to
     * unknownErrorCode, a success errcode passes data to the listener, and any other errcode is
     * forwarded unchanged; the return stops the fallback from firing a second time.
     */
    private void handleGroupBuildingResponse(JSONObject response) {
        Log.d(TAG, "groupBuildingResponse response=" + response);
        NetworkGroupBuildingResponse networkGroupBuildingResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkGroupBuildingResponse = gson.fromJson(response.toString(), NetworkGroupBuildingResponse.class);
            if (networkGroupBuildingResponse != null) {
                if (networkGroupBuildingResponse.errcode == NetworkUtils.successCode) {
                    groupBuildingListener.onGroupBuildings(networkGroupBuildingResponse.data);
                } else {
                    errorListener.onError(networkGroupBuildingResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    /**
     * Same flow as the group-building handler, delivering the floors list to floorListener.
     */
    private void handleFloorResponse(JSONObject response) {
        Log.d(TAG, "floorResponse response=" + response);
        NetworkFloorResponse networkFloorResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkFloorResponse = gson.fromJson(response.toString(), NetworkFloorResponse.class);
            if (networkFloorResponse != null) {
                if (networkFloorResponse.errcode == NetworkUtils.successCode) {
                    floorListener.onFloors(networkFloorResponse.data);
                } else {
                    errorListener.onError(networkFloorResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    /**
     * Same flow again; reached only when getFloorInfos passed its id check and queued a request.
     */
    private void handleFloorInfoResponse(JSONObject response) {
        Log.d(TAG, "floorInfoResponse response=" + response);
        NetworkFloorInfoResponse networkFloorInfoResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkFloorInfoResponse = gson.fromJson(response.toString(), NetworkFloorInfoResponse.class);
            if (networkFloorInfoResponse != null) {
                if (networkFloorInfoResponse.errcode == NetworkUtils.successCode) {
                    floorInfoListener.onFloorInfos(networkFloorInfoResponse.data);
                } else {
                    errorListener.onError(networkFloorInfoResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    private void handleFloorMapResponse(JSONObject response) {
        Log.d(TAG, "floorMapResponse response=" + response);
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    private void handleOutdoorMapResponse(JSONObject response) {
        Log.d(TAG, "outdoorMapResponse response=" + response);
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    /**
     * Delivers one NaviData object rather than a list.
     */
    private void handleNaviRouteResponse(JSONObject response) {
        Log.d(TAG, "naviRouteResponse response=" + response);
        NetworkNaviResponse networkNaviResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkNaviResponse = gson.fromJson(response.toString(), NetworkNaviResponse.class);
            if (networkNaviResponse != null) {
                if (networkNaviResponse.errcode == NetworkUtils.successCode) {
                    naviListener.onNavi(networkNaviResponse.data);
                } else {
                    errorListener.onError(networkNaviResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    /**
     * Delivers the server's GPS result as a single GpsLocation object.
     */
    private void handleGpsPositionResponse(JSONObject response) {
        Log.d(TAG, "gpsPositionResponse response=" + response);
        NetworkGpsPositionResponse networkGpsPositionResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkGpsPositionResponse = gson.fromJson(response.toString(), NetworkGpsPositionResponse.class);
            if (networkGpsPositionResponse != null) {
                if (networkGpsPositionResponse.errcode == NetworkUtils.successCode) {
                    gpsListener.onGps(networkGpsPositionResponse.data);
                } else {
                    errorListener.onError(networkGpsPositionResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    /**
     * Serves both beacon position calls, so whichever of them ran last owns positionListener.
     */
    private void handlePositionResponse(JSONObject response) {
        Log.d(TAG, "positionResponse response=" + response);
        NetworkPositionResponse networkPositionResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkPositionResponse = gson.fromJson(response.toString(), NetworkPositionResponse.class);
            if (networkPositionResponse != null) {
                if (networkPositionResponse.errcode == NetworkUtils.successCode) {
                    positionListener.onLocation(networkPositionResponse.data);
                } else {
                    errorListener.onError(networkPositionResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    private void handleRoomsResponse(JSONObject response) {
        Log.d(TAG, "roomsResponse response=" + response);
        NetworkRoomResponse networkRoomResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkRoomResponse = gson.fromJson(response.toString(), NetworkRoomResponse.class);
            if (networkRoomResponse != null) {
                if (networkRoomResponse.errcode == NetworkUtils.successCode) {
                    roomsListener.onRooms(networkRoomResponse.data);
                } else {
                    errorListener.onError(networkRoomResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    /**
     * Turns each '#'-record in data into an IBeacon stamped with the response's update_time and
     * uuid, and hands the whole list to onIBeacons in one call after every record is converted.
     */
    private void handleIBeaconRealmResponse(String response) {
        Log.d(TAG, "iBeaconRealmResponse response=" + response);
        NetworkIBeaconRealmResponse networkIBeaconRealmResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkIBeaconRealmResponse = gson.fromJson(response, NetworkIBeaconRealmResponse.class);
            if (networkIBeaconRealmResponse != null) {
                if (networkIBeaconRealmResponse.errcode == NetworkUtils.successCode) {
                    // An is_update of 0 ends the method with no callback at all, so callers must
                    // not wait for onIBeacons or onError in that case.
                    if (networkIBeaconRealmResponse.is_update == 0) {
                        return;
                    }
                    String updateTime = networkIBeaconRealmResponse.update_time;
                    // An empty data array yields an empty list that is still delivered; a missing
                    // one leaves data null and the loop throws NullPointerException.
                    String[] beaconInfos = networkIBeaconRealmResponse.data;
                    List<IBeacon> iBeaconList = new ArrayList<>();
                    // Each entry is a '#'-separated record; the last two fields form the point
                    for (String beaconInfo : beaconInfos) {
                        // For "B1#3#0#10#7#12.5#30.2" this gives building B1, floor 3, sub-floor
                        // 0, major 10, minor 7 and point 12.5#30.2. A record with fewer than seven
                        // fields throws ArrayIndexOutOfBoundsException, and a non-numeric major or
                        // minor throws NumberFormatException, which the callback catches; either
                        // way the loop stops and no listener is called.
                        String info[] = beaconInfo.split("#");
                        IBeacon iBeacon = new IBeacon();
                        iBeacon.setBuildingId(info[0]);
                        iBeacon.setFloor(info[1]);
                        iBeacon.setFloorSub(info[2]);
                        iBeacon.setMajor(Integer.parseInt(info[3]));
                        iBeacon.setMinor(Integer.parseInt(info[4]));
                        iBeacon.setPoint(info[5] + "#" + info[6]);
                        iBeacon.setUpdateTime(updateTime);
                        iBeacon.setUuid(networkIBeaconRealmResponse.uuid);
                        // The store's primary key: major and minor together name one beacon.
                        iBeacon.setPrimaryKey((iBeacon.getMajor() << 16) | iBeacon.getMinor());
                        // With major 10 and minor 7 the key set above is 10 << 16 | 7 = 655360 + 7
                        // = 655367; keys stay distinct while minor fits in 16 bits, as iBeacon
                        // minor values do.
                        iBeaconList.add(iBeacon);
                    }
                    iBeaconListener.onIBeacons(iBeaconList);
                } else {
                    errorListener.onError(networkIBeaconRealmResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    /**
     * On success the whole parsed response, not a data field, goes to onVersion.
     */
    private void handleNewVersionResponse(String response) {
        Log.e(TAG, "newVersionResponse response=" + response);
        NetworkNewVersionResponse networkNewVersionResponse = null;
        if (response != null) {
            Gson gson = new Gson();
            networkNewVersionResponse = gson.fromJson(response, NetworkNewVersionResponse.class);
            if (networkNewVersionResponse != null) {
                if (networkNewVersionResponse.errcode == NetworkUtils.successCode) {
                    versionListener.onVersion(networkNewVersionResponse);
                } else {
                    errorListener.onError(networkNewVersionResponse.errcode);
                }
                return;
            }
        }
        errorListener.onError(NetworkUtils.unknownErrorCode);
    }

    /**
     * Called only on a success errcode, with the response's data field.
     */
    public interface GroupBuildingListener {

        void onGroupBuildings(List<GroupBuilding> groupBuildings);

    }

    public interface FloorListener {

        void onFloors(List<Floor> floors);

    }

    public interface FloorInfoListener {

        void onFloorInfos(List<FloorInfo> floorInfos);

    }

    public interface RoomsListener {

        void onRooms(List<NetworkRoomResponse.Bd> bds);

    }

    /**
     * Receives every converted beacon from one update in a single list.
     */
    public interface IBeaconListener {

        void onIBeacons(List<IBeacon> iBeaconList);

    }

    public interface VersionListener {

        void onVersion(NetworkNewVersionResponse networkNewVersionResponse);

    }

    public interface PositionListener {

        void onLocation(Location location);

    }

    public interface GpsListener {

        void onGps(GpsLocation gpsPosition);

    }

    public interface NaviListener {

        void onNavi(NaviData naviData);

    }

    public interface FloorMapListener {

    }

    public interface OutdoorMapListener {

    }

    /**
     * Receives either the server's own errcode or NetworkUtils.unknownErrorCode; the int alone
     * does not tell which request failed.
     */
    public interface ErrorListener {

        void onError(int errCode);

    }

}
