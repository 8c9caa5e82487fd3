/*
 * Shows four fixed setting rows through SettingAdapter, which adds check boxes by row position.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class SettingActivity extends Activity {
	public SettingAdapter settingAdapter;
	public ListView listView;
	public ArrayList<String> settingList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		settingAdapter = new SettingAdapter(SettingActivity.this,
				R.layout.selectprofile_item, settingList);
		listView = (ListView) findViewById(R.id.setting_listView);
		listView.setAdapter(settingAdapter);
		
		// Row 0 is plain text, and rows 1, 2 and 3 map to clinic mode, show line and old test in
		// the adapter, so this order must not change.
		settingList.add("ACE Hearing version 2.0");
		settingList.add("Clinic Mode");
		settingList.add("Hearing Test Show Line");
		settingList.add("Old Hearing Test");
		settingAdapter.notifyDataSetChanged();
	}

}
