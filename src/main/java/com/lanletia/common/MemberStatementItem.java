/*
 * Holds one statement line as four strings: a period and the employee, employer and total
 * contribution amounts. The amounts are kept as text, not numbers, and MemberStatementAdapter
 * parses them for display, so each should hold a value that Double.parseDouble accepts. All four
 * stay null until they are set.
 */
package com.lanletia.common;

public class MemberStatementItem {
	
	private String _period=null;
	private String _employeecontr=null;
	private String _employercontr=null;
	private String _totalcontr=null;
	
	public MemberStatementItem() {
		
	}
	
	public MemberStatementItem(String period, String employeecontr, String employercontr, String totalcontr) {
		this();
		_period=period;
		_employeecontr=employeecontr;
		_employercontr=employercontr;
		_totalcontr=totalcontr;
	}
	
	public String getPeriod(){
		return _period;
	}
	
	public String getEmployeeContribution(){
		return _employeecontr;
	}
	
	public String getEmployerContribution(){
		return _employercontr;
	}
	
	public String getTotalContribution(){
		return _totalcontr;
	}
	
	public void setPeriod(String v){
		_period=v;
	}
	
	public void setEmployeeContribution(String v){
		_employeecontr=v;
	}
	
	public void setEmployerContribution(String v){
		_employercontr=v;
	}
	
	public void setTotalContribution(String v){
		_totalcontr=v;
	}

}
