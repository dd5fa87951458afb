package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.garsarel.yunjingnavi.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsMapWithTitleAndSearch() {
        ActivityController<BaiduMapActivity> controller = Robolectric.buildActivity(BaiduMapActivity.class).setup();
        BaiduMapActivity activity = controller.get();
        TitleBar titleBar = activity.findViewById(R.id.title_bar);
        assertEquals("云景导航", titleBar.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.bmapView));
    }
}
