/*
 * Shows the no-network page. Tapping retry finishes it and returns to the screen that opened it,
 * whose onResume then runs onRefresh.
 */
package com.garsarel.yunjingnavi;

import android.os.Bundle;
import android.view.View;

/**
 * 无网络提示页面，点击重试返回上一页面重新加载
 */
public class NetworkUnavailableActivity extends BaseActivity {

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_network_unavailable);
		findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
