/*
 * Holds one claim's details as strings that the constructor sets once; ClaimsAdapter reads them
 * through the getters to fill a row.
 */
package com.lanletia.common;

/**
 * Benefit claim as shown in the claims list. The amount is kept as already formatted text.
 */
public class ClaimItem {
	
	private String _claimtype=null;
	private String _amount=null;
	private String _datelogged=null;
	private String _datepaid=null;
	private String _status=null;
	
	/**
	 * Each value is kept as given, with no checking or formatting.
	 */
	public ClaimItem(String claimtype, String amount, String datelogged, String datepaid, String status) {
		_claimtype=claimtype;
		_amount=amount;
		_datelogged=datelogged;
		_datepaid=datepaid;
		_status=status;
	}
	
	public String getClaimType(){
		return _claimtype;
	}
	
	public String getAmount(){
		return _amount;
	}
	
	public String getDateLogged(){
		return _datelogged;
	}
	
	public String getDatePaid(){
		return _datepaid;
	}
	
	public String getStatus(){
		return _status;
	}

}
