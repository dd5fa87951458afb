/*
 * Shows a modal dialog about a missing permission with two buttons. Quit only notifies the
 * listener. Settings opens this app's system details page and then notifies the listener.
 */
package com.garsarel.yunjingnavi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.garsarel.yunjingnavi.R;

/**
 * 无权限弹窗处理
 * 
 */
public class PermissionDialog {

	private Activity activity;

	public PermissionDialog(Activity activity) {
		this.activity = activity;
	}

	public void showPermissionDialog(String permissionMessage, final PermissionDialogListener dialogListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.permission_dialog_helop);
		builder.setMessage(permissionMessage);
		builder.setNegativeButton(R.string.permission_dialog_quit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						if(dialogListener != null){
							dialogListener.onQuit();
						}
					}
				});
		builder.setPositiveButton(R.string.permission_dialog_setting,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// Settings opens before onSetting runs. A null listener is allowed and
						// skipped.
						openAppSettings();
						
						if(dialogListener != null){
							dialogListener.onSetting();
						}
						
					}
				});
		// The dialog is not cancelable, so back or an outside touch cannot close it and one of the
		// two buttons must be used.
		builder.setCancelable(false);
		builder.show();
	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI selects this app's own details page.
		Uri uri = Uri.parse("package:" + activity.getPackageName());
		intent.setData(uri);
		activity.startActivity(intent);
	}
	
	public interface PermissionDialogListener{
		
		public void onQuit();
		public void onSetting();
		
	}

}
