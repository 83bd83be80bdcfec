/*
 * Wraps the member and employer endpoints of one REST service as blocking calls that each return
 * the server's reply as a JSONObject. Every method takes the same path: it turns its arguments
 * into form name/value pairs, sends them with the inherited post(url, params, 1), parses the
 * response text into the inherited jsonObject field and returns that field. Member calls identify
 * the account by ssn and employer calls by accno, while the listing calls add perpage and offset
 * for paging. No call depends on another having run first, and the only state touched is the
 * shared jsonObject field.
 */
package com.lanletia.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SSLNoCertValidationRestJsonService, which supplies post and the jsonObject field that
 * every method here writes and returns.
 */
public class ContributionsModel extends SSLNoCertValidationRestJsonService{
	/**
	 * Sends all four values in one request without checking any of them; the reply is returned
	 * uninspected, so callers must read it to tell an accepted login from a rejected one.
	 */
	public JSONObject authMember(String msisdn,String ssn,String nrc, String dob){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/memberapi/authenticate";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(4);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("ssn", ssn));
		params.add(new BasicNameValuePair("nrc", nrc));
		params.add(new BasicNameValuePair("dob", dob));
		try {
			// Only JSONException is caught around this call, so any unchecked exception thrown by
			// post reaches the caller.
			String response = this.post(url,params,1);
			// If the response is not valid JSON the constructor throws before the assignment, so
			// the field keeps its current value and the catch only prints the trace.
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Looks up a member's account by ssn alone; the summary call below sends the same single pair
	 * to a different endpoint.
	 */
	public JSONObject getMemberAccount(String ssn){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/memberapi/account";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("ssn", ssn));	
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject getMemberAccountSummary(String ssn){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/memberapi/summary";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("ssn", ssn));	
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * perpage and offset are forwarded as the caller's strings with no parsing or range check, so
	 * any paging arithmetic is left to the caller and the server.
	 */
	public JSONObject getMemberStatement(String ssn,String perpage, String offset){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/memberapi/statement";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("ssn", ssn));	
		params.add(new BasicNameValuePair("perpage", perpage));
		params.add(new BasicNameValuePair("offset", offset));
		// The sort value is fixed to DESC here, and callers have no parameter to change it.
		params.add(new BasicNameValuePair("sort", "DESC"));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Takes the same paging pair as the statement call but sends no sort value.
	 */
	public JSONObject getMemberBeneficiaries(String ssn,String perpage, String offset){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/memberapi/beneficiaries";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("ssn", ssn));	
		params.add(new BasicNameValuePair("perpage", perpage));
		params.add(new BasicNameValuePair("offset", offset));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	//Employers Data Service
	public JSONObject authEmployer(String msisdn,String accno){
		// Employer login pairs the phone number with the account number; every other employer call
		// identifies the account by accno alone.
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/employerapi/authenticate";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
		params.add(new BasicNameValuePair("msisdn", msisdn));	
		params.add(new BasicNameValuePair("accno", accno));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Same single-pair request shape as getMemberAccount, keyed on accno instead of ssn.
	 */
	public JSONObject getEmployerAccount(String accno){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/employerapi/account";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("accno", accno));	
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject getEmployerAccountSummary(String accno){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/employerapi/summary";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("accno", accno));	
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * This and the unposted returns, statement and penalties calls differ only in endpoint path:
	 * each sends accno plus the caller's perpage and offset, and none sends a sort value, unlike
	 * getMemberStatement.
	 */
	public JSONObject getEmployerUnpaidMonths(String accno,String perpage, String offset){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/employerapi/unpaidmonths";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("accno", accno));
		params.add(new BasicNameValuePair("perpage", perpage));
		params.add(new BasicNameValuePair("offset", offset));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject getEmployerUnpostedReturns(String accno,String perpage, String offset){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/employerapi/unpostedreturns";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("accno", accno));	
		params.add(new BasicNameValuePair("perpage", perpage));
		params.add(new BasicNameValuePair("offset", offset));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject getEmployerStatement(String accno,String perpage, String offset){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/employerapi/statement";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("accno", accno));	
		params.add(new BasicNameValuePair("perpage", perpage));
		params.add(new BasicNameValuePair("offset", offset));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public JSONObject getEmployerPenalties(String accno,String perpage, String offset){
		String url = "https://restservice.mobileapp.example:4488/rest_v1/api/employerapi/penalties";
		//Request Parameters
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("accno", accno));	
		params.add(new BasicNameValuePair("perpage", perpage));
		params.add(new BasicNameValuePair("offset", offset));
		try {
			String response = this.post(url,params,1);
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jsonObject;
	}
}
