/*
 * Shows the stored hearing-test levels as two charts and offers return, output and upload buttons.
 * Output sends all twelve stored levels plus the clinical-mode setting through ACEPlugCommander.
 * Upload runs on a worker thread: authUser posts the form credentials and, on a success reply,
 * stores hashed_password. submitResult then sends that value with a multipart survey whose hearing
 * responses come from ACE.getHearingTestReading. The screen closes only after both calls return
 * true.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACEPlugCommander;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GraphViewActivity extends Activity {

	float ST1 = 1000.0f;
	float ST2 = 1125.0f;
	float ST3 = 1250.0f;
	float NEX = 1375.0f;
	float DB[] = { 1500.0f, 1625.0f, 1750.0f, 1875.0f, 2000.0f, 2125.0f, 2250.0f, 2375.0f, 2500.0f, 2625.0f, 2750.0f, 2875.0f, 3000.0f, 3125.0f, 3250.0f, 3375.0f };
	/**
	 * These account values go to the auth call. submitResult sends username again but with
	 * hashedPassword as its password part.
	 */
	public String username = "YOUR_USERNAME";
	public String password = "YOUR_PASSWORD";
	/**
	 * USER_AUTH and SURVEY_UPLOAD are appended to this base URL.
	 */
	public String server = "https://survey-server.example";
	public String client = "ohmage-android";
	/**
	 * campaign and compaignTimestamp are sent as the campaign_urn and campaign_creation_timestamp
	 * parts.
	 */
	public String campaign = "urn:campaign:ace:hearing:3";
	public String compaignTimestamp = "2013-04-29 06:49:36";
	/**
	 * This is sent as survey_id in the survey JSON.
	 */
	public String profileName = "PTAProfile";

	public String USER_AUTH = "/app/user/auth";
	public String SURVEY_UPLOAD = "/app/survey/upload";

	/**
	 * It stays empty until authUser succeeds, so submitResult must run after authUser.
	 */
	public String hashedPassword = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultchart);

		Display display = getWindowManager().getDefaultDisplay();
		LinearLayout ll_result = (LinearLayout) this.findViewById(R.id.resultchart_ll_result);
		// Both charts get the full display width.
		ResultChartView rightEar = new ResultChartView(this,display.getWidth());
		ResultChartView leftEar = new ResultChartView(this,display.getWidth());
		
		// The preferences file holds twelve ints. Keys "0" to "5" are the right ear and keys "6"
		// to "11" the left ear, in slots 0 to 5. Missing keys read as 0.
		SharedPreferences sp = getSharedPreferences("acehearing", Context.MODE_PRIVATE);
		
		rightEar.setGraphName("RIGHT EAR");
		rightEar.setGraphLevel( 0, sp.getInt("0", 0));
		rightEar.setGraphLevel( 1, sp.getInt("1", 0));
		rightEar.setGraphLevel( 2, sp.getInt("2", 0));
		rightEar.setGraphLevel( 3, sp.getInt("3", 0));
		rightEar.setGraphLevel( 4, sp.getInt("4", 0));
		rightEar.setGraphLevel( 5, sp.getInt("5", 0));
		
		// Left-ear slot i comes from key "6"+i, so key "9" fills slot 3.
		leftEar.setGraphName("LEFT EAR");
		leftEar.setGraphLevel( 0, sp.getInt("6", 0));
		leftEar.setGraphLevel( 1, sp.getInt("7", 0));
		leftEar.setGraphLevel( 2, sp.getInt("8", 0));
		leftEar.setGraphLevel( 3, sp.getInt("9", 0));
		leftEar.setGraphLevel( 4, sp.getInt("10", 0));
		leftEar.setGraphLevel( 5, sp.getInt("11", 0));
		

		ImageButton returnBT = (ImageButton) this.findViewById(R.id.returnBT);
		returnBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GraphViewActivity.this.finish();				
			}
		});
		
		ImageButton btn_output = (ImageButton) this.findViewById(R.id.btn_output);
		btn_output.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v) 
        	{
        		// Preferences are read again at click time, so values saved after onCreate are
        		// used.
        		SharedPreferences sp = getSharedPreferences("acehearing", Context.MODE_PRIVATE);
        		ACEPlugCommander pluginsDriver = new ACEPlugCommander(GraphViewActivity.this);
				// Right-ear levels come first, then left, then the clinical-mode setting, which
				// defaults to ACE.MODE_CLINICAL when unset.
				pluginsDriver.output(	sp.getInt("0", 0),
										sp.getInt("1", 0),
										sp.getInt("2", 0),
										sp.getInt("3", 0),
										sp.getInt("4", 0),
										sp.getInt("5", 0),
										sp.getInt("6", 0),
										sp.getInt("7", 0),
										sp.getInt("8", 0),
										sp.getInt("9", 0),
										sp.getInt("10", 0),
										sp.getInt("11", 0),
										sp.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL));
				
        	}

        });

		ImageButton btn_upload = (ImageButton) this.findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View arg0) 
        	{
        		// The toast shows before the network work starts, since the thread gives no
        		// progress.
        		Toast.makeText(GraphViewActivity.this, "Please wait ...", Toast.LENGTH_LONG).show();
        		// The upload runs only after authentication has set hashedPassword. The screen
        		// closes only when both steps succeed. Both talk to the server off the UI thread.
        		new Thread(new Runnable() {
        			@Override
        			public void run() {
        				if (GraphViewActivity.this.authUser())
        				{
        					if (GraphViewActivity.this.submitResult())
        						runOnUiThread(new Runnable() {
        							@Override
        							public void run() {
        								finish();
        							}
        						});
        				}
        			}
        		}).start();

        		
        	}
        });
		
		// The right-ear chart is added first, so it sits above or before the left one.
		ll_result.addView(rightEar);
		ll_result.addView(leftEar);		
	}

	// get hashed password from authentication
	public boolean authUser() {
		// It returns true only for HTTP 200 whose JSON "result" equals "success", ignoring case,
		// and then hashed_password replaces hashedPassword. Other statuses or results close the
		// response stream and give false. Any exception, including a network error, bad JSON or a
		// missing key, is printed and gives false.
		try {
			boolean isResult = false;
			// trying to send the POST to the server
			HttpPost httpPost = new HttpPost(this.server + this.USER_AUTH);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user", this.username));
			nameValuePairs.add(new BasicNameValuePair("password", this.password));
			nameValuePairs.add(new BasicNameValuePair("client", this.client));
			// The three pairs are sent as a URL-encoded form body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// A new client is made per call. execute blocks, so this must stay off the UI thread.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);

			// checking the response
			if (response.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// writeTo copies the whole body, and toString decodes it with the platform default
				// charset.
				response.getEntity().writeTo(out);
				out.close();
				String responseString = out.toString();
				JSONObject json = new JSONObject(responseString);
				if (json.getString("result").equalsIgnoreCase("success")) {
					this.hashedPassword = json.getString("hashed_password");
					isResult = true;
				} else {
					response.getEntity().getContent().close();
				}
			} else {
				response.getEntity().getContent().close();
			}

			return isResult;
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// submit result to ohmage
	public boolean submitResult() {
		// This sends one survey as a multipart form. It returns true only on HTTP 200 with result
		// "success". Exceptions are printed and give false.
		try {
			boolean isResult = false;
			// This is the same preferences file and key layout that onCreate charts.
			SharedPreferences sp = getSharedPreferences("acehearing", Context.MODE_PRIVATE);
			
			// get survey info which need to be upload
			MultipartEntity entity = new MultipartEntity();

			entity.addPart("campaign_urn", new StringBody(this.campaign));
			entity.addPart("campaign_creation_timestamp", new StringBody(this.compaignTimestamp));
			entity.addPart("user", new StringBody(this.username));
			// The hashed password from authUser is sent here instead of the plain one.
			entity.addPart("password", new StringBody(this.hashedPassword));
			entity.addPart("client", new StringBody(this.client));
			
			// The surveys part is a hand-built JSON array holding one survey. time is the current
			// epoch millis, and survey_key ends with a second clock reading divided by 10. For
			// example, 1700000000000 gives 170000000000. Hearing values use key i for the right
			// ear and 6+i for the left, paired in order with 250, 500, 1000, 2000, 4000 and 8000.
			// Each is converted in clinical mode whatever the stored setting, and it is inserted
			// unquoted, so it must print as a valid JSON value.
			entity.addPart("surveys", new StringBody("[{\"timezone\":\"Asia\\/Hong_Kong\",\"time\":" 
					+ Calendar.getInstance().getTimeInMillis() 
					+ ",\"survey_key\":\"6b07c468-f60a-4d00-9c44-"
					+ Calendar.getInstance().getTimeInMillis() / 10 
					+ "\",\"survey_launch_context\":{\"launch_time\":1366098331358,\"active_triggers\":[],\"launch_timezone\":\"Asia\\/Hong_Kong\"},"
					+ "\"survey_id\":\"" + profileName + "\","
					+"\"location_status\":\"unavailable\",\"responses\":[" 
					+"{\"value\":\"1\",\"prompt_id\":\"SubjectAge\"},"
					+"{\"value\":\"1\",\"prompt_id\":\"SubjectAgeMonth\"},"
					+"{\"value\":\"1\",\"prompt_id\":\"SubjectGender\"},"
					+"{\"value\":\"1\",\"prompt_id\":\"District\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "0", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileR250\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "6", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileL250\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "1", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileR500\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "7", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileL500\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "2", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileR1000\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "8", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileL1000\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "3", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileR2000\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "9", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileL2000\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "4", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileR4000\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt("10", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileL4000\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt( "5", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileR8000\"},"
					+ "{\"value\":" + ACE.getHearingTestReading(sp.getInt("11", 0), ACE.MODE_CLINICAL) + ",\"prompt_id\":\"HearingProfileL8000\"}"
					+"]}]"));
			// trying to send the POST to the server
			HttpPost httpPost = new HttpPost(this.server + this.SURVEY_UPLOAD);
			
			// The multipart entity supplies its own content type with the boundary.
			httpPost.setEntity(entity);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);

			// checking the response
			if (response.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				String responseString = out.toString();
				JSONObject json = new JSONObject(responseString);
				// The same success rule as authUser applies, but nothing is read from the reply.
				if (json.getString("result").equalsIgnoreCase("success")) {

					isResult = true;
				} else {
					response.getEntity().getContent().close();
				}
			} else {
				response.getEntity().getContent().close();
			}

			return isResult;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
