/*
 * Asks at runtime for phone state, fine location and external storage access. requestPermissions
 * records the activity and collects the permissions not yet granted. It then either asks the
 * system or, if none are missing, calls onAllGranted at once. The activity must pass its result to
 * onRequestPermissionsResult, which re-checks each requested permission and then either calls
 * onAllGranted or shows a dialog naming the denied ones; that dialog's buttons finish the activity
 * or open the app's settings. setCallback has to run before the check or result it should hear
 * about.
 */
package com.garsarel.yunjingnavi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 权限动态申请
 * 
 */
public class PermissionRequester {

	/**
	 * onRequestPermissionsResult ignores results that carry any other request code.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Keys are the permissions to request and values are the names shown in the denial message. As
	 * a HashMap, its iteration order, and so the request order, is not fixed.
	 */
	private static final HashMap<String, String> PERMISSION_NAMES = new HashMap<String, String>() {
		{
			put(Manifest.permission.READ_PHONE_STATE, "电话权限");
			put(Manifest.permission.ACCESS_FINE_LOCATION, "位置权限");
			put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
		}
	};

	private PermissionCallback callback;
	private Activity activity;
	private List<String> deniedPermissions = new ArrayList<>();

	public void requestPermissions(Activity activity) {
		// activity is stored first because getUngrantedPermissions checks against it.
		this.activity = activity;
		String[] needRequestPermissions = getUngrantedPermissions();
		if (needRequestPermissions != null) {
			ActivityCompat.requestPermissions(activity, needRequestPermissions, REQUEST_CODE);
		} else if (callback != null) {
			callback.onAllGranted();
		}
	}

	/**
	 * Needs requestPermissions to have run first, since that is what sets activity. Empty arrays
	 * mean the request was interrupted, which counts as no answer.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE && permissions.length > 0) {
			deniedPermissions.clear();
			// Grant state is re-read with checkSelfPermission instead of taken from grantResults,
			// so only permissions still ungranted at this moment are listed.
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					deniedPermissions.add(permission);
				}
			}

			// On denial the callback is not called; the flow continues only through the dialog.
			if (deniedPermissions.size() > 0) {
				showPermissionRationale(buildDeniedMessage());
			} else {
				if (callback != null) {
					callback.onAllGranted();
				}
			}
		}
	}

	private void showPermissionRationale(String deniedMessage) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.permission_dialog_title));
		builder.setMessage(deniedMessage);
		builder.setCancelButton(activity.getString(R.string.permission_dialog_negative),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Declining ends the activity.
						activity.finish();
					}
				});
		builder.setConfirmButton(activity.getString(R.string.permission_dialog_positive),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The dialog is dismissed after the settings page has been started.
						openAppSettings();
						dialogInterface.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private String[] getUngrantedPermissions() {
		Set<String> permissions = PERMISSION_NAMES.keySet();
		final List<String> ungrantedPermissions = new ArrayList<>();

		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				ungrantedPermissions.add(permission);
			}
		}

		// null, not an empty array, signals that everything is granted, and requestPermissions
		// relies on that.
		String[] needRequestPermissions = null;
		if (ungrantedPermissions.size() > 0) {
			needRequestPermissions = new String[ungrantedPermissions.size()];
			for (int i = 0; i < ungrantedPermissions.size(); i++) {
				needRequestPermissions[i] = ungrantedPermissions.get(i);
			}
		}

		return needRequestPermissions;
	}

	private String buildDeniedMessage() {
		String deniedPermission = "";
		for (String permission : deniedPermissions) {
			// Each name is quoted and followed by "、", so two denials give "\"位置权限\"、\"存储权限\"、"
			// before trimming.
			deniedPermission += "\"" + PERMISSION_NAMES.get(permission) + "\"、";
		}
		// Drops the trailing "、". This needs at least one denied entry, which
		// onRequestPermissionsResult ensures by checking the list size first.
		deniedPermission = deniedPermission.substring(0, deniedPermission.length() - 1);
		// The joined names fill the format argument of the permission_dialog_message string.
		return activity.getString(R.string.permission_dialog_message, deniedPermission);
	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + activity.getPackageName());
		intent.setData(uri);
		activity.startActivity(intent);
	}

	public void setCallback(PermissionCallback callback) {
		this.callback = callback;
	}

	public interface PermissionCallback {
		void onAllGranted();
	}
}
