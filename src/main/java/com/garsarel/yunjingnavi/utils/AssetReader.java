/*
 * Reads a text asset of the application as UTF-8 and returns its whole content as one string, or
 * null when opening or reading the asset throws IOException.
 */
package com.garsarel.yunjingnavi.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.garsarel.yunjingnavi.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取AssetFile工具类
 * 
 */
public class AssetReader {

	/**
	 * Taken from MainApplication once, when this class loads, so the application instance must
	 * exist before the first read.
	 */
	private static Context context = MainApplication.getInstance();

	public static String readAssetFile(String assetFileName) {
		StringBuilder stringBuilder = new StringBuilder();
		String str = null;
		BufferedReader reader = null;
		AssetManager am;
		try {
			am = context.getAssets();
			reader = new BufferedReader(new InputStreamReader(am.open(assetFileName), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings and none are added back, so the lines "a" and "b"
				// come out as "ab".
				stringBuilder.append(line);
			}
			str = stringBuilder.toString();
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return str;
	}
}
