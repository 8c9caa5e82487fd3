/*
 * Lists the saved profiles and lets the user make one current or delete one. Names come from
 * ProfileStorageUtil in reversed order and each is loaded into profileList, which the adapter
 * displays from the same instance. A tap copies the profile's name and twelve levels into the ACE
 * preferences, sets ACE.currentProfile, broadcasts a widget refresh and closes the screen. A long
 * press opens a Yes/No menu whose row position travels as the menu group id, and "Yes" deletes the
 * profile from storage and from the list.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;
import com.zenrelor.acehearing.utility.ProfileStorageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelectProfileActivity extends Activity {
	public SelectProfileAdapter selectProfileAdaptor;
	public ListView listView;
	/**
	 * The adapter holds this same list, so each add or remove shows up once notifyDataSetChanged
	 * is called.
	 */
	public ArrayList<Profile> profileList = new ArrayList<Profile>();
	
	private View.OnClickListener btn_back_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The click position indexes this list directly; that holds because it is the
			// adapter's own backing list.
			Profile profile = profileList.get(position);
			SharedPreferences sp = SelectProfileActivity.this
					.getSharedPreferences(ACE.PREFERENCE_ACE,
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Keys "0"..."5" hold the right ear and "6"..."11" the left ear. profileToByte in the
			// adapter uses the opposite ear order, so the two layouts must not be confused.
			editor.putString(ACE.PREFERENCE_CURRRENTPROFILENAME,
					profile.getName()); // save current profile name to preference
			editor.putInt("0", profile.getR250());	// save right 250Hz to preference
			editor.putInt("1", profile.getR500());	// save right 500Hz to preference
			editor.putInt("2", profile.getR1000());	// save right 1000Hz to preference
			editor.putInt("3", profile.getR2000());	// save right 2000Hz to preference
			editor.putInt("4", profile.getR4000());	// save right 4000Hz to preference
			editor.putInt("5", profile.getR8000());	// save right 8000Hz to preference
			editor.putInt("6", profile.getL250());	// save left 250Hz to preference
			editor.putInt("7", profile.getL500());	// save left 500Hz to preference
			editor.putInt("8", profile.getL1000());	// save left 1000Hz to preference
			editor.putInt("9", profile.getL2000());	// save left 2000Hz to preference
			editor.putInt("10", profile.getL4000());	// save left 4000Hz to preference
			editor.putInt("11", profile.getL8000());	// save left 8000Hz to preference
			// commit stores every value before the widget broadcast below, so a widget reading the
			// preferences sees the new profile.
			editor.commit();
			
			ACE.currentProfile = profile;
			
			ACESwitchUtil.broadcastRefreshWidget(SelectProfileActivity.this);

			Toast.makeText(SelectProfileActivity.this,
					"Changed Profile to " + profile.getName(), 2000).show();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectprofile);

		Button button = (Button) findViewById(R.id.selectProfile_btn_back);
		button.setOnClickListener(btn_back_onClickListener);

		selectProfileAdaptor = new SelectProfileAdapter(
				SelectProfileActivity.this, R.layout.selectprofile_item,
				profileList);
		listView = (ListView) findViewById(R.id.selectProfile_listView_profileList);
		listView.setAdapter(selectProfileAdaptor);
		
		// Arrays.asList gives a fixed-size view that Collections.reverse can reorder in place, so
		// the loop adds profiles in reversed storage order.
		List<String> list_s_profile = Arrays.asList(ProfileStorageUtil.getProfiles(this));
		Collections.reverse(list_s_profile);
		for (String profileName : list_s_profile) {
			Profile profile = ProfileStorageUtil.getProfile(this, profileName);
			profileList.add(profile);
		}
		// The adapter was attached while the list was still empty, so it must be told about the
		// rows added here.
		selectProfileAdaptor.notifyDataSetChanged();

		listView.setOnItemClickListener(onItemClickListener);
		
		listView.setOnCreateContextMenuListener(onCreateContextMenuListener);
	}
	
	private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View arg1,
				ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			menu.setHeaderTitle("Confirm to delete?");
			// The row position is stored as the item's group id, so onContextItemSelected can tell
			// which profile was pressed; item id 0 means Yes and 1 means No.
			menu.add(info.position, 0, 0, "Yes");
            menu.add(info.position, 1, 1, "No");
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
       		// The name is read before the list entry is removed, because afterwards the same index
       		// would point at the next profile. Only id 0 acts; "No" just closes the menu.
       		ProfileStorageUtil.removeProfile(this, profileList.get(item.getGroupId()).getName());
        	profileList.remove(item.getGroupId());
        	if(selectProfileAdaptor != null) {
            	selectProfileAdaptor.notifyDataSetChanged();
        	}
        	break;
        }

        return super.onContextItemSelected(item);
    }
	
	public int compare(Object arg0, Object arg1) {
		return 0;
	}

}
