/*
 * Stores an integer version number and an image version string in a private SharedPreferences file
 * named by the caller. Reads fall back to defaults, and writes go through one editor kept from
 * construction.
 */
package com.garsarel.yunjingnavi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 版本号偏好存储类
 * 
 */
@SuppressLint("CommitPrefEdits")
public class VersionPreferences {

    // 键
    private String versionNumberKey = "shared_key_version_number";
    private String imgVersionKey = "shared_key_img_version";

    // 值
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public VersionPreferences(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        // One editor serves both setters. Each commit writes synchronously, so a setter blocks the
        // calling thread until the file is written.
        editor = sharedPreferences.edit();
    }

    /**
     * 获取版本号
     * 
     * @return 版本号
     */
    public int getVersionNumber() {

        // Returns 0 until a version number has been stored.
        return sharedPreferences.getInt(versionNumberKey,0);
    }

    /**
     * 写入版本号
     * 
     * @param versionNumber
     *            版本号
     */
    public void setVersionNumber(int  versionNumber) {

        editor.putInt(versionNumberKey, versionNumber);
        editor.commit();
    }

    /**
     * 获取图片版本号
     * 
     * @return 图片版本号
     */
    public String getImgVersion() {

        // Returns a single space, not null or an empty string, until an image version has been
        // stored.
        return sharedPreferences.getString(imgVersionKey, " ");
    }

    /**
     * 写入图片版本号
     * 
     * @param imgVersion
     *            图片版本号
     */
    public void setImgVersion(String imgVersion) {

        editor.putString(imgVersionKey, imgVersion);
        editor.commit();
    }

}
