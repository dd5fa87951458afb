/*
 * Checks with the server whether a newer build exists and, if so, walks the user through
 * downloading and installing it. checkUpdate sends the installed versionName through NetworkApi.
 * The response is kept in versionInfo, and it either opens the update dialog or is reported
 * through the UpdateCallback. Choosing update shows a progress dialog and starts a DownloadThread,
 * which streams the APK into downloadDir and posts progress, done or failed messages to the
 * Handler; the Handler then updates or dismisses the dialog on its own thread. A download is
 * installed only when its package name and signatures equal the running app's, and
 * versionInfo.is_supported decides whether the user may put the update off.
 */
package com.garsarel.yunjingnavi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.bean.NetworkNewVersionResponse;
import com.garsarel.yunjingnavi.network.NetworkApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * This class is for version update
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final int MSG_UPDATE_PROGRESS = 1;   /* update download progress */
    private static final int MSG_DOWNLOAD_DONE = 2;     /* download success */
    private static final int MSG_DOWNLOAD_FAILED = 3;   /* download failed */
    private static final String APK_FILE_NAME = "mapguide.apk";
    /**
     * Evaluated once when the class loads. The download thread, installApk and isLocalApkMatch all
     * resolve APK_FILE_NAME inside this directory, so they must agree on it.
     */
    private static final String downloadDir = Environment.getExternalStorageDirectory() + "/mapguide";
    
    private NetworkNewVersionResponse versionInfo;      /* version information */
    private Activity activity;                          /* parent */
    private Dialog progressDialog;                      /* progress dialog */
    /**
     * A percentage from 0 to 100. The download thread writes it just before posting
     * MSG_UPDATE_PROGRESS, and the handler reads it to refresh the bar and the text.
     */
    private int progress;                               /* download progress;  */
    private ProgressBar progressBar;                    /* progress dialog progress bar */
    private TextView progressText;                      /* progress dialog progress text */
    /**
     * Stays false while the copy loop runs. It is reset to false at every start, so a retry after
     * a failure loops again.
     */
    private boolean cancelled = false;                  /* set when the download has failed */
    private UpdateCallback callback;

    /**
     * A Handler built without a Looper serves the thread that constructs this UpdateManager.
     * Messages from the download thread therefore touch the dialog views on that thread rather
     * than on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS: //更新进度条
                    progressBar.setProgress(progress);
                    // Pads single digits so the label keeps two digits below 100: progress 7 shows
                    // "07%" and 42 shows "42%".
                    if (progress < 10){
                        progressText.setText("0" + progress + "%");
                    } else {
                        progressText.setText(progress + "%");
                    }
                    break;

                case MSG_DOWNLOAD_DONE:
                    //下载完毕后提示Dialog安装
                    progressDialog.dismiss();
                    // installApk checks the downloaded file's signatures first; on a mismatch it
                    // deletes the file and reopens the error dialog instead of installing.
                    installApk();
                    break;

                case MSG_DOWNLOAD_FAILED:
                    progressDialog.dismiss();
                    showDownloadError();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The activity is the parent of every dialog, supplies the PackageManager, and is finished
     * once the installer has been launched.
     */
    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * onLatestVersion and onSkipped both receive the server's img_version. onNetworkError carries
     * nothing, because the error code is dropped.
     */
    public interface UpdateCallback {
        void onNetworkError();
        void onLatestVersion(String imgVersion);
        void onSkipped(String imgVersion);
    }

    /**
     * Starts the check with the installed versionName; a newer version leads to the update dialog,
     * otherwise the callback is told the version is current. Any network error is passed on as
     * onNetworkError.
     */
    public void checkUpdate(UpdateCallback callback) {
        // Stored before the request because the asynchronous listeners and the later dialog
        // buttons all read this field; each call replaces the previous callback.
        this.callback = callback;
        // If the app's own package cannot be found, getCurrentVersion sends "1.0".
        NetworkApi.getInstance().checkVersion(getCurrentVersion(),
                new VersionCheckCallback(), new VersionErrorCallback());
    }

    private class VersionCheckCallback implements NetworkApi.VersionListener {
        @Override
        public void onVersion(NetworkNewVersionResponse response) {
            // Kept in a field because the dialogs, the download URL and the is_supported checks
            // all read it later.
            versionInfo = response;
            if (versionInfo.has_new) {
                showUpdateDialog();
            } else {
                callback.onLatestVersion(response.img_version);
            }
        }
    }

    private class VersionErrorCallback implements NetworkApi.ErrorListener {
        @Override
        public void onError(int code) {
            // The error code is not inspected; every failure reaches the caller the same way.
            callback.onNetworkError();
        }
    }

    /**
     * 显示是否跟新的Dialog
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(R.string.soft_update_info);
        // 如果支持老版本，则允许稍后更新
        if (versionInfo.is_supported) {
            // Without this button, an unsupported version leaves the user only the update choice.
            builder.setNegativeButton(R.string.soft_update_later,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The null check covers the case where this path is reached without
                            // checkUpdate having stored a callback.
                            if (callback != null)
                                callback.onSkipped(versionInfo.img_version);
                        }
                    });
        }
        // 显示立即更新Dialog
        builder.setPositiveButton(R.string.soft_update_updatebtn,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadProgress();
                    }
                });

        // The dialog cannot be dismissed with back or an outside tap, so it can only end through
        // one of its buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 该方法弹出已经完成下载的现实框
     */
    private void showInstallDialog() {
        // Builds the same choice as the update dialog, but for an APK that is already on disk: the
        // positive button installs directly, with no download.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.soft_update_title);
        builder.setMessage("新版本已下载，请点击安装");
        // 如果支持老版本，则显示“以后安装”
        if (versionInfo.is_supported) {
            builder.setNegativeButton("以后安装",
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (callback != null)
                                callback.onSkipped(versionInfo.img_version);
                        }
                    });
        }
        // 立即安装按钮
        builder.setPositiveButton("立即安装",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        installApk();
                    }
                });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reads the versionName of the APK in downloadDir and compares it with newVersion. It returns
     * false when the file is absent or cannot be parsed as a package; for example, an archive with
     * versionName "2.1" matches "2.1" only.
     */
    private boolean isLocalApkMatch(String newVersion) {
        boolean isMatch = false;
        File file = new File(downloadDir, APK_FILE_NAME);

        if (file.exists() == false){
            Log.e(TAG, "不存在");
        } else {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo info = packageManager.getPackageArchiveInfo(file.getPath(),
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                String versionName = info.versionName;
                Log.e(TAG, versionName);
                isMatch = versionName.equals(newVersion);
            } else {
                Log.e(TAG, "info为空");
            }
        }

        return isMatch;
    }

    /**
     * The default "1.0" is what the server receives when the app cannot read its own package info.
     */
    private String getCurrentVersion() {
        String versionName = "1.0";

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 显示下载的进度Dialog
     */
    public void showDownloadProgress() {
        // Public, and reached both from the update button and from the retry button of the error
        // dialog. The progress views are inflated again on each call, so the handler always
        // updates the dialog that is currently shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.soft_updating);

        // 给下载对话框增加进度条
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View v = layoutInflater.inflate(R.layout.softupdate_progress, null);
        progressBar = v.findViewById(R.id.update_progress);
        progressText = v.findViewById(R.id.progress_num);

        builder.setView(v);
        progressDialog = builder.create();
        // The dialog cannot be dismissed by the user. Only a done or failed message removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();

        // Runs after progressBar, progressText and progressDialog are assigned, because the
        // handler uses all three as soon as messages arrive.
        startDownloadThread();
    }

    /**
     * start download thread
     */
    private class DownloadThread extends Thread {
        /**
         * Runs off the main thread. Every outcome is reported through the handler rather than by
         * touching views here.
         */
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.e(TAG, downloadDir);
                    // The download address comes from the server's version response.
                    URL url = new URL(versionInfo.url);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream ins = conn.getInputStream();
                    File file = new File(downloadDir);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        Log.e(TAG, "文件目录不存在");
                        // Creates the directory and any missing parents before the file is opened.
                        file.mkdirs();
                    }

                    File apkFile = new File(downloadDir, APK_FILE_NAME);
                    Log.e(TAG, apkFile.getPath());
                    // Opening the stream replaces any earlier mapguide.apk at this path.
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // Copies in 1 KB chunks. With a length of 2048, progress reads 50 after
                        // the first chunk and 100 after the second.
                        int numread = ins.read(buf);
                        count += numread;
                        // 计算进度条位置; without a content length (-1) it stays at 0
                        progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                        // 更新进度
                        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

                        // read returns -1 at end of stream, which ends the copy and announces
                        // completion to the handler.
                        if (numread <= 0) {
                            // 下载完成 通知安装
                            handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelled);

                    fos.close();
                    ins.close();
                } else {
                    // Toast 必须在主线程中显示
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "手机内存空间不足", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Ends the progress dialog, and offers a retry, as any other failed download.
                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                }
            } catch (MalformedURLException e) {
                // Both failure kinds stop the loop and send MSG_DOWNLOAD_FAILED; the handler then
                // closes the progress dialog and offers a retry.
                cancelled = true;
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            } catch (IOException e) {
                cancelled = true;
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            }
        }
    }

    private void startDownloadThread() {
        // Reset here so that a download started after an earlier failure runs its copy loop.
        cancelled = false;
        new DownloadThread().start();
    }

    /**
     * show when application downloading failed
     */
    private void showDownloadError() {
        // The confirm button starts a fresh download. The cancel button either ends the activity,
        // when the installed version is no longer supported, or reports the update as skipped.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(R.string.error_download_loading);
        builder.setPositiveButton(R.string.dialog_confirm,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadProgress();
                    }
                });

        builder.setNegativeButton(R.string.dialog_cancel,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // An unsupported version cannot keep running, so cancelling shows a notice
                        // and finishes the activity.
                        if (versionInfo.is_supported == false) {
                            Toast.makeText(activity, activity.getString(R.string.no_supported), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else {
                            if (callback != null)
                                callback.onSkipped(versionInfo.img_version);
                        }
                    }
                });

        builder.setCancelable(false);
        builder.show();
    }

    private void installApk() {

        // If the file is missing, nothing happens and no dialog is shown.
        File file = new File(downloadDir, APK_FILE_NAME);
        if (file.exists()) {
            if (!isSignedAsInstalledApp(file)) {
                Log.e(TAG, "apk signature mismatch");
                // A mismatched file is removed so a later retry writes a fresh copy.
                file.delete();
                showDownloadError();
                return;
            }
            Intent intent = new Intent();
            // 执行动作
            intent.setAction(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0 之后通过 FileProvider 授予读取权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + ".provider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // The current activity finishes right after handing the APK to the installer.
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Returns false when the archive cannot be read, has no signatures, or declares a different
     * package name. The signatures are compared as sets, so order and duplicates don't matter:
     * installed {A} matches an archive with {A} but not one with {A, B}.
     */
    private boolean isSignedAsInstalledApp(File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
