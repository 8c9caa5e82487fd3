/*
 * Fills each row of the profile list with the profile's name, a compact chart for each ear and a
 * button for writing the profile to a card. The button starts WriteToCardActivity for a result,
 * passing the name and a 16-byte level array built by profileToByte. The context must be an
 * Activity because that launch casts it.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectProfileAdapter extends ArrayAdapter<Profile> {
	/**
	 * The same list the activity fills and edits, so rows always reflect its current contents.
	 */
	private ArrayList<Profile> profileItems;
	private Context context;

	public SelectProfileAdapter(Context context, int textViewResourceId,
			ArrayList<Profile> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.profileItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Rows are recycled; a new one is inflated only when there is no view to reuse.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.selectprofile_item, null);
		}

		final Profile profile = profileItems.get(position);
		// A null entry returns the row without filling it.
		if (profile != null) {
			TextView textView_profileName = (TextView) v
					.findViewById(R.id.selectProfile_item_textView_profileName);

			textView_profileName.setText(profile.getName());
			
			ResultChartView chartView_leftEar = (ResultChartView) v.findViewById(R.id.selectProfile_item_chartView_leftEar);
			chartView_leftEar.setGraphName("LEFT EAR");
			chartView_leftEar.setGraphLevel(0, profile.getL250());
			chartView_leftEar.setGraphLevel(1, profile.getL500());
			chartView_leftEar.setGraphLevel(2, profile.getL1000());
			chartView_leftEar.setGraphLevel(3, profile.getL2000());
			chartView_leftEar.setGraphLevel(4, profile.getL4000());
			chartView_leftEar.setGraphLevel(5, profile.getL8000());
			// Selects the compact chart layout; it is set here, before the row is measured,
			// because onMeasure reads it.
			chartView_leftEar.isWithText = false;
			
			ResultChartView chartView_rightEar = (ResultChartView) v.findViewById(R.id.selectProfile_item_chartView_rightEar);
			chartView_rightEar.setGraphName("RIGHT EAR");
			chartView_rightEar.setGraphLevel(0, profile.getR250());
			chartView_rightEar.setGraphLevel(1, profile.getR500());
			chartView_rightEar.setGraphLevel(2, profile.getR1000());
			chartView_rightEar.setGraphLevel(3, profile.getR2000());
			chartView_rightEar.setGraphLevel(4, profile.getR4000());
			chartView_rightEar.setGraphLevel(5, profile.getR8000());
			chartView_rightEar.isWithText = false;
			
			Button btn_nfc = (Button) v.findViewById(R.id.selectProfile_item_btn_nfc);
			// A new listener is made on each bind and captures this profile, so a recycled row's
			// button always writes the profile now shown.
			btn_nfc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent writeCardIntent = new Intent(SelectProfileAdapter.this.context, WriteToCardActivity.class);
					writeCardIntent.putExtra("cardName", profile.getName());
					writeCardIntent.putExtra("numbers", profileToByte(profile));
					((Activity) SelectProfileAdapter.this.context).startActivityForResult(writeCardIntent, Constants.REQUEST_WRITE_TO_CARD_ACTIVITY);
				}
			});
		}
		return v;
	}
	
	/**
	 * Left ear goes in bytes 0..5 and right ear in 6..11, each ordered 250 Hz to 8000 Hz; bytes
	 * 12..15 stay 0. The byte cast keeps only the low 8 bits, so a level of 300 would become 44.
	 */
	private byte[] profileToByte(Profile p) {
		byte[] results = new byte[16];
		results[0] = (byte)p.getL250();
		results[1] = (byte)p.getL500();
		results[2] = (byte)p.getL1000();
		results[3] = (byte)p.getL2000();
		results[4] = (byte)p.getL4000();
		results[5] = (byte)p.getL8000();
		results[6] = (byte)p.getR250();
		results[7] = (byte)p.getR500();
		results[8] = (byte)p.getR1000();
		results[9] = (byte)p.getR2000();
		results[10] = (byte)p.getR4000();
		results[11] = (byte)p.getR8000();
		return results;
	}
}
