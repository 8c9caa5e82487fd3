/*
 * Builds the settings rows: each shows its text, and rows 1 to 3 also get a new CheckBox appended
 * to the row's layout. Each box starts from a value in the ACE preferences. Its listener writes
 * the new value with commit and broadcasts a widget refresh. Unset values default to clinical
 * mode, show line on and old test off. The preference each box controls depends only on its
 * position, so the row order in SettingActivity decides the mapping.
 */
package com.zenrelor.acehearing;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;

import java.util.ArrayList;

public class SettingAdapter extends ArrayAdapter<String> {
	private ArrayList<String> items;
	private Context context;

	public SettingAdapter(Context context, int textViewResourceId,
			ArrayList<String> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		// The same list SettingActivity fills, read by position in getView.
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.setting_item, null);
		}
		
		String item = items.get(position);
		if (item != null) {
			TextView textbox = (TextView) v.findViewById(R.id.setting_item_textbox);
			LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.setting_item_linearLayout);
			
			// Only one extra child is removed, which works because each bind adds at most one box.
			textbox.setText(item);
			// A reused row may still hold the check box of the row it showed before.
			if(linearLayout.getChildCount() > 1)
				linearLayout.removeViewAt(1);
			
			// Position 0 gets no check box.
			if(position == 1) {
				CheckBox checkbox = new CheckBox(context);
				
				SharedPreferences sp = context.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
				
				// Clinic mode is stored as an int and is clinical when unset. The box is checked
				// only when the value equals ACE.MODE_CLINICAL.
				boolean isClinicMode = sp.getInt(
						ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL) == ACE.MODE_CLINICAL;
				
				checkbox.setChecked(isClinicMode);
				
				// The listener is attached after setChecked, so setting the initial state does not
				// write the preference back or broadcast.
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
						SharedPreferences sp = context.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// Checked stores MODE_CLINICAL and unchecked stores MODE_USER, which the
						// read above maps back to the same box state.
						if(isChecked) {
							editor.putInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL);
						} else {
							editor.putInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_USER);
						}
						editor.commit();
						
						ACESwitchUtil.broadcastRefreshWidget(context);
					}
				});
				
				linearLayout.addView(checkbox);
			} else if(position == 2) {
				CheckBox checkbox = new CheckBox(context);
				
				SharedPreferences sp = context.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
				// Show line counts as on when the preference is unset.
				checkbox.setChecked(sp.getBoolean(ACE.PREFERENCE_SHOWLINE, true));
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
						SharedPreferences sp = context.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						if(isChecked) {
							editor.putBoolean(ACE.PREFERENCE_SHOWLINE, true);
						} else {
							editor.putBoolean(ACE.PREFERENCE_SHOWLINE, false);
						}
						editor.commit();
						
						ACESwitchUtil.broadcastRefreshWidget(context);
					}
				});
				
				linearLayout.addView(checkbox);
			}  else if(position == 3) {
				CheckBox checkbox = new CheckBox(context);
				
				SharedPreferences sp = context.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
				// Old hearing test counts as off when the preference is unset.
				checkbox.setChecked(sp.getBoolean(ACE.PREFERENCE_OLDHEARINGTEST, false));
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
						SharedPreferences sp = context.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						if(isChecked) {
							editor.putBoolean(ACE.PREFERENCE_OLDHEARINGTEST, true);
						} else {
							editor.putBoolean(ACE.PREFERENCE_OLDHEARINGTEST, false);
						}
						editor.commit();
						
						ACESwitchUtil.broadcastRefreshWidget(context);
					}
				});
				
				linearLayout.addView(checkbox);
			} 
		}
		
		// Every position returns the row, including null items, which keep only the inflated or
		// recycled content.
		return v;
	}
}
