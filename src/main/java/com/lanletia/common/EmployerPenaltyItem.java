/*
 * Holds one penalty period's values as strings; EmployerPenaltiesAdapter later parses the two
 * amounts as doubles.
 */
package com.lanletia.common;

/**
 * Penalty of one period with the amount paid and the penalty still due, kept as numeric strings.
 */
public class EmployerPenaltyItem {
	
	private String _period=null;
	private String _amountpaid=null;
	private String _penaltydue=null;
	
	/**
	 * Stored as given, with no check that the amounts are numeric.
	 */
	public EmployerPenaltyItem(String period, String amountpaid, String penaltydue) {
		_period=period;
		_amountpaid=amountpaid;
		_penaltydue=penaltydue;
	}
	
	public String getPeriod(){
		return _period;
	}
	
	public String getAmountPaid(){
		return _amountpaid;
	}
	
	public String getPenaltyDue(){
		return _penaltydue;
	}

}
