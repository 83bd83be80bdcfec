/*
 * Collects the phone number the user types and hands it to MSISDNSetupWaitingScreen. The next
 * button's listener checks that the field is not blank and that a network is connected. It then
 * starts the verification screen with the country code joined to the number. Failures only set the
 * status text, and this screen stays open behind the one it starts.
 */
package com.lanletia.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletia.network.ConnectionDetector;

public class MSISDNSetupScreen extends Activity
{
	private Context appContext;
	//----------------------------------------------------------------------------------------------
	
	//Private global objects
	private Activity activityContext;
	private ActionBar actionBar;
	private LinearLayout activityHeader;
	private TextView activityStatus;
	private TextView txtCountryCode;
	private EditText txtMSISDN;
	private Button nextButton;
	private ConnectionDetector cd;
	/**
	 * Boxed, but only ever assigned the primitive result of isConnectingToInternet.
	 */
	private Boolean isInternetPresent = false;
	
	//----------------------------------------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msisdnsetup);
		
		appContext = this;
		activityContext = (Activity)appContext;
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.ic_logo);
		
		activityHeader = (LinearLayout)findViewById(R.id.activityHeader);
		activityHeader.getBackground().setAlpha(70);
		activityHeader.setVisibility(LinearLayout.VISIBLE);
		activityStatus = (TextView)findViewById(R.id.activityStatus);
		
		//The number is typed after the country code
		txtCountryCode = (TextView)findViewById(R.id.txtCountryCode);
		txtMSISDN = (EditText)findViewById(R.id.txtMSISDN);
		
		nextButton = (Button)findViewById(R.id.nextButton);
		nextButton.getBackground().setAlpha(220);
		nextButton.setVisibility(LinearLayout.VISIBLE);
		nextButton.setOnClickListener(nextButtonListener);
	}
	
	//----------------------------------------------------------------------------------------------
	
	private View.OnClickListener nextButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// The status is shown first and hidden again only on the success path, so every
			// failure leaves a message visible.
			activityStatus.setVisibility(LinearLayout.VISIBLE);
			// Trimming means that input of only spaces counts as blank.
			String number = txtMSISDN.getText().toString().trim();
			
			//Check if the mobile phone number is present
			if(number.length() > 0)
			{
				//Check for internet connection
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if(isInternetPresent)
				{
					activityStatus.setVisibility(LinearLayout.GONE);
					
					//Forword to the verification screen with the full mobile phone number
					Intent i = new Intent(activityContext, MSISDNSetupWaitingScreen.class);
					// Plain concatenation: a code label of 12 and a typed 3456 give the extra
					// "123456".
					i.putExtra("msisdn", txtCountryCode.getText().toString() + number);
					// This screen is not finished, so going back returns to the entered number.
					startActivity(i);
				}
				else
				{
					activityStatus.setText("You don't have internet connection.");
				}
			}
			else
			{
				activityStatus.setText("Mobile number can not be blank.");
			}
		}
	};
	
	//----------------------------------------------------------------------------------------------

}
