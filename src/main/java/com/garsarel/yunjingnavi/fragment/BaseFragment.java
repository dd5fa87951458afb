/*
 * Base for the app's fragments. onCreateView fills in context, the shared network client and the
 * application object, then hands layout to the subclass's createView, and visibility changes then
 * drive loadData. It also keeps one lazily built progress dialog and one reused toast.
 * NetworkErrorHandler uses both to close the spinner and report server errors.
 */
package com.garsarel.yunjingnavi.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsarel.yunjingnavi.MainApplication;
import com.garsarel.yunjingnavi.network.NetworkApi;
import com.garsarel.yunjingnavi.network.NetworkUtils;

public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected NetworkApi apiClient;
    protected Toast toast;
    protected MainApplication app;
    private ProgressDialog progressDialog;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions imageOptions = MainApplication.getInstance().getImageLoaderOption();
    protected boolean isVisibleToUser;

    /**
     * These fields are set before createView runs, so a subclass's createView, and any request it
     * starts, can already use context, apiClient and app.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        apiClient = NetworkApi.getInstance();
        app = MainApplication.getInstance();
        return createView(inflater, container, savedInstanceState);
    }

    protected abstract View createView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState);
    protected abstract void loadData();

    public class NetworkErrorHandler implements NetworkApi.ErrorListener{

        @Override
        public void onError(int errorCode) {
            hideProgress();
            Log.d("BaseFragment", "network error = "+errorCode);
            // Only codes of 3000 or more reach the user, as the text mapped to that code. A code
            // with no mapped text is dropped by showToast's empty check.
            if (errorCode >= 3000) {
                showToast(NetworkUtils.errorMessages.get(errorCode));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every switch to visible calls onVisible, which calls loadData. A subclass that loads its
        // data somewhere else keeps loadData empty.
        if (getUserVisibleHint()){
            this.isVisibleToUser = true;
            onVisible();
        }else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    protected void onVisible(){
        loadData();
    }

    protected void onInvisible(){}
    
    /**
     * One non-cancelable dialog is built on first use and kept. Later calls only replace its
     * message and show it again if it is hidden.
     */
    protected void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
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
			// One Toast built on the application context is kept, so a new message is set as the
			// text of that same toast and shown again.
			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
			} else {
				toast.setText(message);
			}
			toast.show();
		}
	}
}
