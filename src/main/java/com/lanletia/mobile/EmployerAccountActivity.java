/*
 * Shows an employer's account details, loaded from the network for the account number held in the
 * session. onCreate binds the header, status text, retry button, details container and progress
 * bar, then starts a PreFetchAccountInfo task. On a worker thread the task maps the first record
 * of the response into label/value DetailItems in the shared infodetails field. On the UI thread
 * it then either renders those rows or shows a status message. The retry button starts a fresh
 * task, which clears the container again first.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.DetailItem;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.ContributionsModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployerAccountActivity extends Activity {
	public static final String ACTION_BAR_TITLE = "Account";
	private Activity activityContext;
	private Context appContext;
	private ActionBar actionBar;
	private SessionManager session;
	
	private LinearLayout activityHeader,mDetailsLayout;
	private TextView activityTitle,activityStatus;
	private Button tryAgainButton;
	private ProgressBar preloader;
    /**
     * One params object is reused for every row: full width, with the height wrapping the row
     * content.
     */
    private final LinearLayout.LayoutParams detailItemLayoutParams =
            new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Filled by the background task and read by onPostExecute, which renders it only after a
     * complete successful parse.
     */
    ArrayList<DetailItem> infodetails;
	private ConnectionDetector cd;
	private Boolean isInternetPresent=false;
	
	private CountDownTimer demoTimer;

	/**
	 * Starts a new task on each tap, since an AsyncTask instance can run only once.
	 */
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
			new PreFetchAccountInfo().execute();
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employer_account);
		appContext = EmployerAccountActivity.this;
    	activityContext = (Activity) appContext;
    	actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    	actionBar.setIcon(R.drawable.ic_employer);
		getActionBar().setTitle(ACTION_BAR_TITLE);
		
		session = new SessionManager(getApplicationContext());  
		
		activityHeader = (LinearLayout) findViewById(R.id.activityHeader);
		// Alpha runs from 0 to 255, so 70 leaves the header background about 27% opaque.
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(View.VISIBLE);
		activityTitle = (TextView)findViewById(R.id.activityTitle);
		activityStatus = (TextView)findViewById(R.id.activityStatus);		
		
		tryAgainButton = (Button)findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);		
		mDetailsLayout = (LinearLayout) findViewById(R.id.info_details_layout);
		preloader = (ProgressBar)findViewById(R.id.fetchProgressBar);
	
		// Runs after every view field is bound, because onPreExecute and onPostExecute use them.
		new PreFetchAccountInfo().execute();
		
	}
	
    /**
     * Appends one inflated info_detail_item row per entry in list order. It never clears the
     * container, so callers rely on onPreExecute having done so. Inflating with the container as
     * parent but without attaching lets addView apply the shared params.
     */
    private void buildDetailLayout(ArrayList<DetailItem> details) {
        for (int i = 0; i < details.size(); i++) {
        	LayoutInflater inflater = LayoutInflater.from(activityContext);
            LinearLayout detailItemLayout = (LinearLayout)inflater.inflate(R.layout.info_detail_item,mDetailsLayout,false);
        	DetailItem item = details.get(i);
        	TextView headerTextView = (TextView)detailItemLayout.findViewById(R.id.info_detail_header);
        	TextView itemTextView = (TextView)detailItemLayout.findViewById(R.id.info_detail_item);
        	headerTextView.setText(item.getItemLabel());
        	itemTextView.setText(item.getItemInfo());
        	mDetailsLayout.addView(detailItemLayout, detailItemLayoutParams);
        }
    }
    
    private ArrayList<DetailItem> getAccountInfo() {
        infodetails = new ArrayList<DetailItem>();
        infodetails.add(new DetailItem("Name", "Sample Company Limited"));
        infodetails.add(new DetailItem("Account No", "10498344"));
        infodetails.add(new DetailItem("Contact Person", "Sample Contact"));
        infodetails.add(new DetailItem("Phone No", "+000000000000"));
        infodetails.add(new DetailItem("Fax", "None"));
        infodetails.add(new DetailItem("Email", "INFO@EMPLOYER.EXAMPLE"));
        infodetails.add(new DetailItem("Address", "1 Sample Road, Sample Town"));
        return infodetails;
    }
	
    private class PreFetchAccountInfo extends AsyncTask<Void, Void, Integer> {
		/**
		 * Kept on the task so onPostExecute can inspect what came back after a failed parse.
		 */
		private JSONObject responseObject = null;
		public PreFetchAccountInfo() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears rows from an earlier attempt so a retry does not show them twice.
			mDetailsLayout.removeAllViews();
            preloader.setVisibility(View.VISIBLE);
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			try {

				ContributionsModel model = new ContributionsModel();
				// A null response makes the next line throw NullPointerException, which is caught
				// below as a failure.
				responseObject = model.getEmployerAccount(session.getEmployerAccNo());
				infodetails = new ArrayList<DetailItem>();
				// Only the first element of the info array is read. An empty array throws
				// JSONException, as does any missing key below, so one absent field fails the
				// whole load.
				JSONObject object = responseObject.getJSONArray("info").getJSONObject(0);
				infodetails.add(new DetailItem("Name", AppConfigHelper.capitalizeFirstLetter(object.getString("EYER_NAME"))));
				infodetails.add(new DetailItem("Account No", object.getString("EYER_NO")));
				infodetails.add(new DetailItem("Contact Person", AppConfigHelper.capitalizeFirstLetter(object.getString("EYER_CONTACT"))));
				infodetails.add(new DetailItem("Phone No", object.getString("EYER_BPHONE")));
				infodetails.add(new DetailItem("Fax", object.getString("EYER_BFAX")));
				infodetails.add(new DetailItem("Email", AppConfigHelper.capitalizeFirstLetter(object.getString("EYER_BEMAIL"))));
				String addr = object.getString("EYER_BPHY_ADD1");
				addr = addr+" "+AppConfigHelper.parseNull(object.getString("EYER_BPHY_ADD2"));
				addr = addr+" "+AppConfigHelper.parseNull(object.getString("EYER_BPHY_ADD3"));
				infodetails.add(new DetailItem("Address", AppConfigHelper.capitalizeFirstLetter(addr)));
					
				result = 1;
			}
			catch(NullPointerException e){
				// Every failure path, including any other RuntimeException caught last, yields 0;
				// success is 1.
				result = 0;
				e.printStackTrace();
				
			} catch (JSONException e) {
				result = 0;
				e.printStackTrace();
			}catch (RuntimeException e) {
				result = 0;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);			
			// On success the status text and retry button stay hidden from onPreExecute.
			if (result == 1) {
				preloader.setVisibility(View.GONE);
				buildDetailLayout(infodetails);
			}else {
				int notfound;					
				// notfound becomes 1 whenever responseObject exists and carries an integer
				// responsecode, whatever its value; a null response or a missing key leaves it at
				// 0. So a reply that arrived but could not be parsed reads as not found, and
				// anything else reads as a network error.
				try {						
					notfound = responseObject.getInt("responsecode");
					notfound = 1;						
				}catch(NullPointerException e){
					notfound = 0;
					e.printStackTrace();
				}catch(JSONException e){
					notfound = 0;
					e.printStackTrace();
				}
				
				// Only the network-error branch shows the retry button.
				if(notfound == 1){
					activityStatus.setText("Information not found");
					activityStatus.setVisibility(View.VISIBLE);
					preloader.setVisibility(View.GONE);
				}else{
					activityStatus.setText("Network error: Failed to load data");
					activityStatus.setVisibility(View.VISIBLE);
					tryAgainButton.setVisibility(View.VISIBLE);
					preloader.setVisibility(View.GONE);
				}
			}

		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        
    }

	
	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
