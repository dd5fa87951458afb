package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6's error path: the server lists an open hospital whose map the app does not bundle. */
@RunWith(RobolectricTestRunner.class)
public class MissingMapTest extends AppTestSupport {

    @BeforeClass
    public static void startServer() throws Exception {
        startServerWith("hospitals.json", "[{\"bdg_id\": 104, \"name\": \"新开医院\", \"addr\": \"西安市\","
                + " \"pnt_gps\": [108.95, 34.26], \"status\": 0, \"bounds\": [108.94, 34.25, 108.96, 34.27],"
                + " \"map_size\": [100, 100]}]");
    }

    @Test
    public void missingMapShowsTheRetryDialog() {
        HospitalMapsTest.enter("新开医院");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("数据加载失败，是否重试？", String.valueOf(shadowOf(error).getMessage()));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != error, 5000);
        assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("数据加载失败，是否重试？", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
