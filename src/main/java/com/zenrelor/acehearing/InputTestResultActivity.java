/*
 * Lets the user type twelve hearing thresholds, right ear 250 to 8000 Hz and then left, instead of
 * running the test. OK calls save, which turns each typed value into a level with
 * getHearingTestLevel and writes it to the ACE preferences under keys "0" to "11". save then
 * commits and asks widgets to refresh. The activity closes only if save returns without a parse
 * error.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;

public class InputTestResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.input_test_result);

		Button button = (Button)findViewById(R.id.input_ok);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A field left empty or holding no number saves nothing, and the screen stays.
				try {
					save();
					InputTestResultActivity.this.finish();
				} catch (NumberFormatException e) {
				}
			}
		});

	}

	/**
	 * Key order matches the test activity: right-ear fields go to "0" to "5" and left-ear fields
	 * to "6" to "11". The mode is read twelve times from the same preferences being edited.
	 */
	public void save(){
		SharedPreferences settings = getSharedPreferences(ACE.PREFERENCE_ACE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Every field must hold an integer. parseInt throws on empty or other text before commit,
		// so nothing is saved; the OK button catches that. The mode comes from settings and is clinical if unset.
		editor.putInt("0", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_r250)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("1", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_r500)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("2", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_r1000)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("3", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_r2000)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("4", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_r4000)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("5", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_r8000)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));

		editor.putInt("6", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_l250)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("7", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_l500)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("8", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_l1000)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("9", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_l2000)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("10", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_l4000)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));
		editor.putInt("11", getHearingTestLevel(Integer.parseInt(((EditText) this.findViewById(R.id.tb_l8000)).getText().toString()), settings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL)));

		// commit writes synchronously, so the levels are stored before the widget refresh
		// broadcast is sent.
		editor.commit();

		// updated widgets
		ACESwitchUtil.broadcastRefreshWidget(this);
	}


	/**
	 * Converts a raw value into a level in 5-unit steps above 15, using integer division. For
	 * example, 40 gives (40 - 15) / 5 = 5, 19 gives 0, and anything below 16, negatives included,
	 * gives 0. Both mode branches use the same formula, so the mode does not change the result.
	 */
	public static int getHearingTestLevel(int decibelRaw, int currentMode) {
		if (decibelRaw < 16) {
			return 0;
		}
		else {
			if (currentMode == ACE.MODE_CLINICAL) {
				return (decibelRaw - 15) / 5;
			} else {
				return (decibelRaw - 15) / 5;
			}
		}
	}
}
