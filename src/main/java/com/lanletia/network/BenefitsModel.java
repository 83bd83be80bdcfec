/*
 * Wraps the benefits REST endpoints. Every method builds a form parameter list, hands it with a
 * fixed endpoint to the inherited post method, parses the reply text into the inherited jsonObject
 * field and returns that field. The first six methods use the napsabenefitsapi path family and the
 * last six use the znpfbenefitsapi family, with the same six operations in the same order:
 * authenticate, add ssn, delete ssn, and all, unpaid and paid claims. No state is kept beyond that
 * field, so calls need no particular order, but each successful call overwrites what the previous
 * one left there.
 */
package com.lanletia.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefitsModel extends SSLNoCertValidationRestJsonService
{
	//----------------------------------------------------------------------------------------------
	
	//LANLETIA Benefits Module REST services
	//-----------------------------------
	public JSONObject authLANLETIAClaimant(String msisdn, String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/napsabenefitsapi/authenticate";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        // The pair names are the field names the endpoint receives. Authenticate and add both send
        // msisdn, nrc and ssn in this order, and the list capacity of 3 matches the pair count.
        params.add(new BasicNameValuePair("msisdn", msisdn));
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	// The third argument is 1 in every method here. Only JSONException is caught below, so
        	// any unchecked exception from post reaches the caller.
        	String responseString = super.post(serverURL, params, 1);
        	// The field is reassigned only when the reply parses as a JSON object; a JSON array or
        	// plain text throws first and leaves the field holding its earlier value.
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		// Returns either the new reply or, after a parse failure, whatever the field held before,
		// such as the reply from an earlier call on this instance.
		return jsonObject;    
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject addNAPSASSNAccount(String msisdn, String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/napsabenefitsapi/addssn";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        // Sends exactly the fields that authLANLETIAClaimant sends; only the endpoint differs, so
        // the server tells the two requests apart by path alone.
        params.add(new BasicNameValuePair("msisdn", msisdn));
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		// As in every method here, a parse failure reaches the caller only as the unchanged field,
		// never as an exception.
		return jsonObject;    
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject deleteNAPSASSNAccount(String msisdn, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/napsabenefitsapi/deletessn";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
        // Deletion names the account by msisdn and ssn and sends no nrc, so the list capacity
        // drops to 2.
        params.add(new BasicNameValuePair("msisdn", msisdn));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;    
	}
	//----------------------------------------------------------------------------------------------
	
	public JSONObject getLANLETIAAllClaims(String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/napsabenefitsapi/claims";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
        // The claim queries are keyed by nrc and ssn only; no msisdn is sent by any of the three
        // listing methods.
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;   
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject getLANLETIAUnpaidClaims(String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/napsabenefitsapi/unpaidclaims";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	// The unpaid and paid listings differ from the all-claims call only in endpoint, and
        	// their replies go through the same parse-or-keep step.
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;   
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject getLANLETIAPaidClaims(String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/napsabenefitsapi/paidclaims";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;   
	}
	
	//----------------------------------------------------------------------------------------------
	
	
	// ZNPF Benefits Module REST services
	//-----------------------------------
	public JSONObject authZNPFClaimant(String msisdn, String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/znpfbenefitsapi/authenticate";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        // Sends the same request as authLANLETIAClaimant, field for field; the scheme is chosen by
        // which method is called, not by any parameter.
        params.add(new BasicNameValuePair("msisdn", msisdn));
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;    
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject addZNPFSSNAccount(String msisdn, String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/znpfbenefitsapi/addssn";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        params.add(new BasicNameValuePair("msisdn", msisdn));
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	// Makes the same post call with the same argument 1 as the napsabenefitsapi group, so
        	// both groups share one transport path through the superclass.
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;    
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject deleteZNPFSSNAccount(String msisdn, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/znpfbenefitsapi/deletessn";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
        // Mirrors deleteNAPSASSNAccount: it sends msisdn and ssn, with no nrc.
        params.add(new BasicNameValuePair("msisdn", msisdn));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;    
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject getZNPFAllClaims(String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/znpfbenefitsapi/claims";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	// A reply parsed here replaces whatever an earlier call in either group left in the
        	// field, because both groups write the same inherited field.
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;   
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject getZNPFUnpaidClaims(String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/znpfbenefitsapi/unpaidclaims";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
        // Only nrc and ssn reach the server for this query, as with its napsabenefitsapi
        // counterpart.
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			e.printStackTrace();
		}
        
		return jsonObject;   
	}
	
	//----------------------------------------------------------------------------------------------
	
	public JSONObject getZNPFPaidClaims(String nrc, String ssn)
	{
		//Server URLs for retrieving benefit data
		String serverURL = "https://restservice.benefits.example:4488/rest_v1/api/znpfbenefitsapi/paidclaims";
		
		//Parameters for querying claimant account
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
        params.add(new BasicNameValuePair("nrc", nrc));
        params.add(new BasicNameValuePair("ssn", ssn));
        
        try 
        {
        	String responseString = super.post(serverURL, params, 1);
        	jsonObject = new JSONObject(responseString);
		} 
        catch (JSONException e)
		{
			// The stack trace goes to standard error and execution continues to the return, so the
			// caller gets the field without being told that parsing failed.
			e.printStackTrace();
		}
        
		return jsonObject;   
	}
	
	//----------------------------------------------------------------------------------------------
}
