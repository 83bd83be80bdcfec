/*
 * Holds one beneficiary's details as plain strings, which are set once by the constructor and then
 * only read through getters.
 */
package com.lanletia.common;

/**
 * Beneficiary of a member, with first and last name kept together as the full name.
 */
public class BeneficiaryItem {
	
	private String _fullname=null;
	private String _nrc=null;
	private String _dob=null;
	private String _sex=null;
	private String _relationship=null;
	
	public BeneficiaryItem() {
		
	}
	
	public BeneficiaryItem(String firstname, String surname, String nrc, String dob, String sex, String relationship) {
		this();
		// Plain concatenation, so a null part shows up as the text "null" and the names cannot be
		// split apart again.
		_fullname=firstname+" "+surname;
		_nrc=nrc;
		_dob=dob;
		_sex=sex;
		_relationship=relationship;
	}
	
	public String getFullname(){
		return _fullname;
	}
	
	public String getNRC(){
		return _nrc;
	}
	
	public String getDOB(){
		return _dob;
	}
	
	public String getSex(){
		return _sex;
	}
	
	public String getRelationship(){
		return _relationship;
	}

}
