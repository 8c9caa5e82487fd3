package com.zenrelor.acehearing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;

public class WidgetReceiver extends BroadcastReceiver
{
	public static final String WIDGETID = "widgetId";
	public static final String TURN_POSITIVE = "TURN_POSITIVE";
	public static final String TURN_NEGATIVE = "TURN_NEGATIVE";
	public static final String TURN_NOTTOGGLE = "TURN_NOTTOGGLE";
	public static final String TURN_TOGGLE = "TURN_TOGGLE";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only TURN_POSITIVE and TURN_NEGATIVE set a mode: the one a refresh carries, else the
		// action's. Every other action, TURN_NOTTOGGLE included, falls through to toggleSwitch.
		if (intent.getAction().equals(TURN_POSITIVE)
				|| intent.getAction().equals(TURN_NEGATIVE))
		{
			ACESwitchUtil.aceSwitch(
					context,
					intent.getIntExtra(WIDGETID, 0),
					intent.getIntExtra(ACE.PREFERENCE_MODE, intent.getAction().equals(TURN_POSITIVE) ? ACE.PREFERENCE_MODE_POSITIVE
							: ACE.PREFERENCE_MODE_NEGATIVE));
		}
		else 
		{
			// The flag is true only for TURN_TOGGLE. A missing widget id becomes 0.
			ACESwitchUtil.toggleSwitch(context,
					intent.getIntExtra(WIDGETID, 0),
					intent.getAction().equals(TURN_TOGGLE));

		}

	}
}
