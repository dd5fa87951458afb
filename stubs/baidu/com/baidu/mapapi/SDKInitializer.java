/*
 * Stand-in for the Baidu map SDK (not to be had here): keeps the application context that the
 * other stand-in classes draw with. Only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
