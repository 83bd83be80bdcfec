/*
 * Makes random codes from a fixed 32-character alphabet using one shared SecureRandom.
 */
package com.lanletia.common;

import java.security.SecureRandom;

public class BrivoHelper {
	
	private static final String ALPHA_NUMERIC = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom random = new SecureRandom();
	
	/*
	 * A random code of the given length, e.g. for phone number verification
	 */
	public static String generateAlphaNumericCode(int length){
		StringBuilder code = new StringBuilder(length);
		// A length of zero gives "".
		for (int i = 0; i < length; i++) {
			code.append(ALPHA_NUMERIC.charAt(random.nextInt(ALPHA_NUMERIC.length())));
		}
		return code.toString();
	}
}
