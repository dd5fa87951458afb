/*
 * Checks the update flow when the server reports version 9.0.0 with a minimum of 1.0.0. The map
 * activity shows an update prompt, confirming starts a download with a progress dialog, and a
 * failed download or check ends in an error dialog. launchUntilUpdateDialog starts the phone
 * service and the map activity, grants permissions and waits for the first alert that is not a
 * progress dialog. The tests vary external storage state and server availability to reach the
 * error paths, and the last one declines the update to continue to the hospital map.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 2: the server knows a newer version (9.0.0) that still supports this one (1.4.7). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

    @BeforeClass
    public static void startServer() throws Exception {
        // The minimum version is below the running one, so the update can be declined, as
        // laterContinuesToTheHospitals shows.
        startServerWith("version.json", "{\"latest\": \"9.0.0\", \"min_version\": \"1.0.0\","
                + " \"img_version\": \"1\", \"change_log\": \"\", \"apk\": \"yaminavi.apk\"}");
    }

    private static BaiduMapActivity launchUntilUpdateDialog() {
        startPhoneService();
        BaiduMapActivity activity = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
        allowRequestedPermissions(activity);
        // A ProgressDialog is also an AlertDialog, so it is excluded to keep the wait from ending
        // on a loading dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
        return activity;
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", so the comparisons never throw.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void unsignedDownloadIsDeletedAndTheErrorShown() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launchUntilUpdateDialog();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否更新？", message(update));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("安装包下载或校验失败"), 20000);
        // The download showed its progress dialog with a percentage on the way.
        AlertDialog progress = null;
        // The loop keeps the last shown dialog titled 正在下载, the download's progress dialog.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && "正在下载".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                progress = (AlertDialog) shown;
            }
        }
        TextView percent = shadowOf(progress).getView().findViewById(R.id.progress_num);
        // At least two digits before %, so the progress reached 10% or more; "5%" would fail.
        assertTrue(percent.getText().toString().matches("\\d\\d+%"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("安装包下载或校验失败", message(error));
        // The downloaded file under mapguide on external storage is gone after the failed check.
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/mapguide", "mapguide.apk").exists());
    }

    @Test
    public void retryAfterAFailedDownloadRunsToTheSignatureCheck() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launchUntilUpdateDialog();
        // With the server stopped, the first download fails.
        stopServer();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("安装包下载或校验失败"), 20000);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // The server is restarted before the retry, so the second download can reach the signature
        // check.
        startServer();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry shows a new dialog, which is taken as its progress dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != failed, 5000);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress, 20000);
        assertEquals("安装包下载或校验失败", message(ShadowAlertDialog.getLatestAlertDialog()));
        // The progress dialog is closed by the time the error shows.
        assertFalse(progress.isShowing());
    }

    @Test
    public void unmountedStorageEndsTheDownloadWithTheError() {
        // With storage unmounted, the download cannot write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        launchUntilUpdateDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("安装包下载或校验失败"), 20000);
        assertFalse(progress.isShowing());
        // Besides the error dialog, a toast reports too little storage space.
        assertEquals("手机内存空间不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterContinuesToTheHospitals() {
        BaiduMapActivity activity = launchUntilUpdateDialog();
        // The negative button declines the update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MapView map = activity.findViewById(R.id.bmapView);
        // The flow must go on to show two hospital markers on the map.
        idleUntil(() -> BaiduMapActivityTest.markers(map).size() == 2, 20000);
    }
}
