/*
 * Holds one unposted return, with its period and paid amount set by the two-argument constructor.
 */
package com.lanletia.common;

/**
 * Unposted return of one period with the amount paid, kept as a numeric string.
 */
public class EmployerUnpostedReturnItem {
	
	private String _period=null;
	private String _amountpaid=null;
	
	/**
	 * Leaves both fields null, so the getters return null.
	 */
	public EmployerUnpostedReturnItem() {
		
	}
	
	public EmployerUnpostedReturnItem(String period, String amountpaid) {
		this();
		_period=period;
		_amountpaid=amountpaid;
	}
	
	public String getPeriod(){
		return _period;
	}
	
	public String getAmountPaid(){
		return _amountpaid;
	}

}
