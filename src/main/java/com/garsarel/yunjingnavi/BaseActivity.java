/*
 * Every screen is built on this base. onCreate fills the shared fields before the subclass hooks
 * run, so initContent and initData can already use networkApi, mapLoader and cacheManager. Network
 * failures that reach ErrorCallback either show a toast or open NetworkUnavailableActivity. In the
 * second case, waitingForNetwork makes the next onResume call onRefresh once, so the screen
 * reloads after the retry page closes.
 */
package com.garsarel.yunjingnavi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsarel.yunjingnavi.network.LocalMapLoader;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.network.NetworkUtils;
import com.garsarel.yunjingnavi.utils.CacheManager;

/**
 * Shared base for the app's screens: onCreate runs initContent, then initData. Holds the
 * application, the network and map loaders, one progress dialog and one toast.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected MainApplication app;
	protected Context context;
	protected NetworkApi networkApi;
	protected LocalMapLoader mapLoader;
	protected Gson gson = new Gson();
	protected CacheManager cacheManager;
	private ProgressDialog progressDialog;
	private Toast toast;
	// 是否正在等待无网络页面返回
	private boolean waitingForNetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MainApplication.getInstance();
		context = this;
		networkApi = NetworkApi.getInstance();
		mapLoader = new LocalMapLoader();
		cacheManager = new CacheManager();
		initContent(savedInstanceState);
		initData();
	}

	protected abstract void initContent(Bundle savedInstanceState);

	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before onRefresh, so a later resume from any other screen does not
		// reload again.
		if (waitingForNetwork) {
			waitingForNetwork = false;
			onRefresh();
		}
	}

	/**
	 * Runs when the screen comes back from NetworkUnavailableActivity.
	 */
	protected void onRefresh() {
	}

	protected void onNetworkUnavailable() {
		// The dialog is dismissed first, so it is not still showing when the screen comes back.
		hideProgress();
		waitingForNetwork = true;
		startActivity(new Intent(context, NetworkUnavailableActivity.class));
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	protected void handleBack() {
		finish();
	}

	protected void showProgress(String message) {
		// One non-cancellable dialog is created on first use and reused. Repeated calls only
		// change its message, and only hideProgress removes it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			// One Toast is reused, so each message replaces the previous text. Null or empty
			// messages are skipped.
			if (toast == null) {
				toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
			} else {
				toast.setText(message);
			}
			toast.show();
		}
	}

	/**
	 * -1 means the server could not be reached; codes from 3000 on are shown to the user.
	 */
	public class ErrorCallback implements NetworkApi.ErrorListener {

		@Override
		public void onError(int errorCode) {
			hideProgress();
			Log.d("BaseActivity", "network error = " + errorCode);
			// Codes that are neither unknownErrorCode nor 3000 or above are only logged. If a
			// code's lookup yields null or empty text, showToast shows nothing.
			if (errorCode == NetworkUtils.unknownErrorCode) {
				onNetworkUnavailable();
			} else if (errorCode >= 3000) {
				showToast(NetworkUtils.errorMessages.get(errorCode));
			}
		}
	}
}
