/*
 * Posts sensor log JSON to a fixed URL through one shared Volley queue, adding a phone_mac field
 * first. The call is fire-and-forget: it returns once the request is queued, and both the success
 * and the error listener ignore what they receive.
 */
package com.garsarel.yunjingnavi.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garsarel.yunjingnavi.MainApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传感应器数据
 * 
 */
public class SensorLogUploader {

    protected static final String TAG = "SensorLogUploader";
    private static Context context = MainApplication.getInstance();

    /**
     * Created once, when the class loads, from the application context, so every upload shares
     * this queue.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(context);
    private static String LOG_URL = "http://api.navi.example/wps/test_log_sensordata/";

    public static void uploadSensorLog(JSONObject jsonRequest) {

        try {
            // Writes into the caller's own object, replacing any phone_mac already present.
            jsonRequest.put("phone_mac", "00:00:00:00:00:00");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, LOG_URL, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Declares JSON in both directions for each request; the body is the text of the
                // JSON object.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        requestQueue.add(jsonObjReq);
    }

}
