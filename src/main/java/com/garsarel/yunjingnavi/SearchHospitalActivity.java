/*
 * Searchable hospital picker that receives its list through the intent. The list is sorted with
 * CollationComparator and copied into the list shown by HospitalAdapter. Each text change rebuilds
 * that copy by substring or pinyin-prefix match and re-sorts it. Tapping a row stores the hospital
 * and a flag in MainApplication and closes the screen. The keyboard opens after a delay and is
 * hidden when the list is touched.
 */
package com.garsarel.yunjingnavi;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsarel.yunjingnavi.adapter.HospitalAdapter;
import com.garsarel.yunjingnavi.bean.GroupBuilding;
import com.garsarel.yunjingnavi.utils.CollationComparator;
import com.garsarel.yunjingnavi.utils.PinyinUtil;
import com.garsarel.yunjingnavi.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchHospitalActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ClearEditText searchInput;
	private ImageButton backButton;
	private ListView listView;
	private HospitalAdapter adapter;
	private InputMethodManager inputMethodManager;
	private PinyinUtil pinyinUtil;
	private CollationComparator hospitalComparator;
	/**
	 * filteredHospitals is what the adapter shows; it is always rebuilt from hospitalList, which
	 * keeps every hospital.
	 */
	private List<GroupBuilding> filteredHospitals;
	private List<GroupBuilding> hospitalList;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);

		initViews();

	}

	@Override
	protected void initData() {

	}

	private void initViews() {
		pinyinUtil = PinyinUtil.getInstance();
		hospitalComparator = new CollationComparator();

		backButton = findViewById(R.id.search_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initSearchBox();

		initListView();

		loadHospitals();
	}

	private void loadHospitals() {
		// Expects the caller to put a serialized List of GroupBuilding under "hospitalList"; the
		// cast is unchecked.
		hospitalList = (List<GroupBuilding>) getIntent().getSerializableExtra(
				"hospitalList");

		// Sorted once here so that the unfiltered view is already in collation order.
		Collections.sort(hospitalList, hospitalComparator);

		setupAdapter();
	}

	private void setupAdapter() {

		// A separate copy, so filtering can clear it without emptying hospitalList.
		filteredHospitals = new ArrayList<GroupBuilding>();
		filteredHospitals.addAll(hospitalList);

		adapter = new HospitalAdapter(this, filteredHospitals);
		listView.setAdapter(adapter);

		showKeyboardDelayed();
	}

	private void showKeyboardDelayed() {
		// The keyboard is requested 500 ms later from the timer's background thread, which then
		// ends. That is also the only place inputMethodManager gets assigned.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(searchInput, 0);
				timer.cancel();
			}
		}, 500);
	}


	private void initSearchBox() {
		searchInput = findViewById(R.id.search_search);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, including deleting text, so the list always matches the
				// current input.
				filterHospitals(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void filterHospitals(String keyword) {

		filteredHospitals.clear();
		// An empty keyword restores the full list.
		if (TextUtils.isEmpty(keyword)) {
			filteredHospitals.addAll(hospitalList);
		} else {
			for (GroupBuilding hospital : hospitalList) {
				String name = hospital.name;
				// A hospital matches if its name contains the keyword or the pinyin of its name
				// starts with it; the keyword is used as typed, with no case change.
				if (name != null
						&& (name.indexOf(keyword) != -1 || (pinyinUtil
								.toPinyin(name).startsWith(keyword)))) {
					filteredHospitals.add(hospital);

				}
			}
		}

		// Sorting again keeps the filtered rows in the same collation order as the full list.
		Collections.sort(filteredHospitals, hospitalComparator);

		adapter.setBuildings(filteredHospitals);
	}

	private void initListView() {
		listView = findViewById(R.id.search_list);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 输入法管理器在延迟弹出键盘时才获取，之前触摸列表时可能还为空
				if(inputMethodManager != null && getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN  &&  getCurrentFocus()!=null)  
	               inputMethodManager.hideSoftInputFromWindow(SearchHospitalActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Read from the adapter, so the position refers to the filtered list currently shown.
		GroupBuilding hospital = (GroupBuilding) adapter.getItem(position);
		app.setCurrentSelectHospital(hospital);
		// The hospital and flag stay in MainApplication for whichever screen runs next to read
		// them.
		app.setSelectHospitalFlag(true);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
