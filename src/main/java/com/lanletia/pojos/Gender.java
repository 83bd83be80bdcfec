/*
 * Three fixed gender values with capitalised display text.
 */
package com.lanletia.pojos;

public enum Gender {

	MALE, FEMALE, UNKNOWN;

	public String toString() {
		String strItem = super.toString();
		// Keeps the first letter and lowercases the rest, so FEMALE prints as Female.
		return strItem.substring(0, 1) + strItem.substring(1).toLowerCase();
	}

}
