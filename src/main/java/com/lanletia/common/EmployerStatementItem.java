/*
 * Holds one statement period and its four amounts, set once by the constructor.
 */
package com.lanletia.common;

/**
 * Employer statement row with its amounts kept as strings. The adapter parses them as doubles,
 * so they must be numeric.
 */
public class EmployerStatementItem {
	
	private String _period=null;
	private String _returnamount=null;
	private String _amountpaid=null;
	private String _penaltyoutstanding=null;
	private String _balance=null;
	
	/**
	 * The constructor stores its arguments without checking them, so a bad value shows up only
	 * when the adapter parses it.
	 */
	public EmployerStatementItem(String period, String returnamount, String amountpaid, String penaltyoutstanding, String balance) {
		_period=period;
		_returnamount=returnamount;
		_amountpaid=amountpaid;
		_penaltyoutstanding=penaltyoutstanding;
		_balance=balance;
	}
	
	public String getPeriod(){
		return _period;
	}
	
	public String getReturnAmount(){
		return _returnamount;
	}
	
	public String getAmountPaid(){
		return _amountpaid;
	}
	
	public String getPenaltyOutstanding(){
		return _penaltyoutstanding;
	}
	
	/**
	 * The balance is returned as stored; nothing here works it out from the other amounts.
	 */
	public String getBalance(){
		return _balance;
	}

}
