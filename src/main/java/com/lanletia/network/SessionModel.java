/*
 * Client for the authentication, push-registration, feedback and location endpoints of the same
 * REST service, plus three Google Maps web service lookups. Service calls send form pairs through
 * the inherited post(url, params, 1), while map lookups place their arguments in the query string
 * and use get(url, 0). Most methods parse the reply into the inherited jsonObject field and return
 * it; getMobileSession, getRouteDirections and getDistanceMatrix return the raw response text
 * instead. The two background methods also write GCMRegistrar's registered-on-server flag for the
 * given Context, so that flag follows whichever of them last changed it.
 */
package com.lanletia.network;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionModel extends SSLNoCertValidationRestJsonService{
	private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    
	/**
	 * Unlike the other service calls this neither parses the reply nor catches anything, so JSON
	 * handling and error handling fall to the caller.
	 */
	public String getMobileSession(String msisdn){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/authapi/mobilesession";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("msisdn", msisdn));		
		return this.post(url,params,1);
		
	}
	
	/**
	 * status is forwarded exactly as given with the msisdn, and the reply is returned without
	 * inspection.
	 */
	public JSONObject sessionStatus(String msisdn, String status){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/authapi/sessionstatus";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("status", status));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * The verification code is supplied by the caller; this method only forwards it with the
	 * msisdn and returns the server's reply.
	 */
	public JSONObject sendVerificationCode(String msisdn, String vcode){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/authapi/sendvcode";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("vcode", vcode));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject createMSISDNSession(String msisdn){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/authapi/createsession";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("msisdn", msisdn));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject setupPin(String msisdn, String pin){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/authapi/pinsetup";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("pin", pin));	
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Posts the same pair to the same endpoint as backgroundRegister but returns the reply and
	 * leaves the GCMRegistrar flag untouched.
	 */
	public JSONObject registerGCMDevice(String msisdn, String regid){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/gcmapi/register";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("gcmregid", regid));	
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public void backgroundRegister(Context context, String msisdn, String regid){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/gcmapi/register";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("gcmregid", regid));	
		long backoff = random.nextInt(1000) + BACKOFF_MILLI_SECONDS;
		int attempt = 1;
		// Only a single registration attempt is made
		if (attempt <= MAX_ATTEMPTS) {
			try {
				// The flag is set only when the reply parses and its responsecode is the integer
				// 1; a reply such as {"responsecode":0} changes nothing, and a missing or
				// non-numeric responsecode makes getInt throw JSONException.
				if (new JSONObject(this.post(url,params,1)).getInt("responsecode") == 1) {
					GCMRegistrar.setRegisteredOnServer(context, true);
				}
			} catch (JSONException | RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Returns the unregister reply and leaves the GCMRegistrar flag alone; backgroundUnRegister
	 * sends the same pair and also clears the flag.
	 */
	public JSONObject unregisterGCMDevice(String msisdn, String regid){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/gcmapi/unregister";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("gcmregid", regid));	
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public void backgroundUnRegister(Context context, String msisdn, String regid){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/gcmapi/unregister";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("gcmregid", regid));	
		try {
			// Only JSONException is caught here, unlike backgroundRegister, so unchecked
			// exceptions from post propagate to the caller.
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
			// The flag is cleared as soon as the reply parses as JSON, whatever its contents; if
			// parsing throws, the flag update and the log line are both skipped.
			GCMRegistrar.setRegisteredOnServer(context, false);
			Log.d("Acme Mobile Logger","unregistered on servers");
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Login sends msisdn and pin as form pairs and returns the reply uninspected, so the caller
	 * decides from its contents whether the login succeeded.
	 */
	public JSONObject signin(String msisdn,String pin){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/authapi/login";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("pin", pin));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject saveFeedback(String msisdn, String categoryid, String message){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/feedbackapi/query";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("categoryid", categoryid));
		params.add(new BasicNameValuePair("message", message));
		try {
			String response = this.post(url,params,1);
			jsonObject= new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject getLocations(Double latitude ,Double longitude ,String perpage, String offset) {	
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/locationsapi/locations";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(5);
		// Double.toString produces the sent text, so a null argument throws NullPointerException
		// before any request, and magnitudes below 0.001 switch to exponent form, for example
		// 0.0005 becomes 5.0E-4.
		params.add(new BasicNameValuePair("latitude", latitude.toString()));
		params.add(new BasicNameValuePair("longitude", longitude.toString()));
		params.add(new BasicNameValuePair("perpage", perpage));
		params.add(new BasicNameValuePair("offset", offset));
		params.add(new BasicNameValuePair("sort", "DESC"));
		try {
			String response = this.post(url,params,1);
			jsonObject= new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;		
	}
	
	public JSONObject saveSubscriberLocation(String msisdn, Double latitude , Double longitude, String address) {	
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/locationsapi/subscriberlocation";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(4);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("latitude", latitude.toString()));
		params.add(new BasicNameValuePair("longitude", longitude.toString()));
		// address is sent as given; latitude and longitude follow the same toString rules as in
		// getLocations.
		params.add(new BasicNameValuePair("address",address));
		try {
			String response = this.post(url,params,1);
			jsonObject= new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;		
	}
	
	public JSONObject getGeoLocaleName(Double lat ,Double lon) {	
		// lat and lon are joined into the query by string concatenation, which uses the same text
		// as Double.toString and writes null for a null argument rather than throwing.
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="+lat+","+lon+"&sensor=false";
		try {
			String response = this.get(url,0);
			jsonObject= new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;		
	}
	
	public String getRouteDirections(String source, String destination) {
		String url = "http://maps.googleapis.com/maps/api/directions/json?origin="+source+"&destination="+destination+"&sensor=false";
		String response = null;
		try {
			// Any Exception from get is caught and the method returns null, so callers must
			// null-check before parsing the text.
			response = this.get(url,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public String getDistanceMatrix(String source, String destination,String mode) {
		String response = null;
		try{
			// source and destination are URL-encoded as UTF-8, so a space becomes a plus sign, as
			// in "A B" to "A+B"; mode is inserted as given, and a null source or destination
			// throws inside the try, giving a null return.
			String url = "http://maps.googleapis.com/maps/api/distancematrix/json?origins="+URLEncoder.encode(source, "UTF-8")+"&destinations="+URLEncoder.encode(destination, "UTF-8")+"&mode="+mode+"&sensor=false";
			response = this.get(url,0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
}
