/*
 * An activity that only shows the submitsurvey layout and adds no behaviour beyond that.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.os.Bundle;

public class SubmitSurveyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submitsurvey);
    }
}
