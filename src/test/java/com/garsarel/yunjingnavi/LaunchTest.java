/*
 * Checks the launcher screen on its own, without server data or permissions. BaiduMapActivity must
 * run under the MainApplication instance, carry the 云景导航 title, exactly one title-bar action and a
 * map view.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.garsarel.yunjingnavi.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsMapWithTitleAndSearch() {
        BaiduMapActivity activity = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
        // The activity's application must be the very object the MainApplication singleton
        // returns.
        assertEquals(MainApplication.getInstance(), activity.getApplication());
        TitleBar titleBar = activity.findViewById(R.id.title_bar);
        assertEquals("云景导航", titleBar.getTitle().toString());
        // The search action is the title bar's last child's first icon.
        ViewGroup actions = (ViewGroup) titleBar.getChildAt(titleBar.getChildCount() - 1);
        assertEquals(1, actions.getChildCount());
        assertNotNull((MapView) activity.findViewById(R.id.bmapView));
    }
}
