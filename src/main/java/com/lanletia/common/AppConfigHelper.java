/*
 * Static helpers shared by the screens: hashing, input format checks, date parsing and "time ago"
 * text, number formatting, map distance and the office cache check. Every method is stateless
 * except isExpiredData, which reads the cache time stamp through SessionManager. isValidDOB relies
 * on parseDate, and isExpiredData relies on both parseDate and CACHE_LIFETIME_MILLIS, which is
 * 86,400,000 ms (24 hours).
 */
package com.lanletia.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppConfigHelper {
	
	// How long cached office locations stay fresh
	private static final long CACHE_LIFETIME_MILLIS = 24 * 60 * 60 * 1000L;
	
	//----------------------------------------------------------------------------------------------
	
	/*
	 * Hex digest of a value with the given algorithm (e.g. "md5")
	 */
	public static String securityHash(String value, String algorithm){
		try {
			// The name is upper-cased with Locale.US, so "md5" becomes "MD5" whatever the device
			// language is.
			MessageDigest digest = MessageDigest.getInstance(algorithm.toUpperCase(Locale.US));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(value.getBytes("UTF-8"))) {
				// "%02x" keeps leading zeros, so each byte gives exactly two characters; a 16-byte
				// MD5 digest becomes 32 hex characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// An unknown algorithm name ends up here as an unchecked exception rather than a null
			// result.
			throw new RuntimeException(e);
		}
	}
	
	// A PIN is 4 to 6 digits
	public static boolean isValidPINSchema(String pin){
		// matches() must cover the whole string: "1234" and "123456" pass, while "123" and
		// "1234567" fail.
		return pin.matches("\\d{4,6}");
	}
	
	// A social security number is 9 digits
	public static boolean isValidSSN(String ssn){
		return ssn.matches("\\d{9}");
	}
	
	// A national registration card number: 123456/78/1
	public static boolean isValidNRC(String nrc){
		// Only the exact 6/2/1 digit layout passes; other separators or extra digits fail.
		return nrc.matches("\\d{6}/\\d{2}/\\d");
	}
	
	// A date of birth as the date picker writes it: yyyy-MM-dd
	public static boolean isValidDOB(String dob){
		// The regex alone would accept a month of 13; the strict parse rejects it. The regex in
		// turn stops a valid date with trailing text from passing, because parse() reads only a
		// prefix.
		return dob.matches("\\d{4}-\\d{2}-\\d{2}") && parseDate(dob, "yyyy-MM-dd") != null;
	}
	
	// An employer account number is digits only
	public static boolean isValidAccNo(String accno){
		// Accepts 5 to 10 digits: "1234" fails and "12345" passes.
		return accno.matches("\\d{5,10}");
	}
	
	public static int getCurrentAppVersion(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Turns the checked lookup failure into an unchecked one, so callers never receive a
			// version of zero.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	//----------------------------------------------------------------------------------------------
	
	public static Date parseDate(String date, String format){
		// A new parser on each call, so no SimpleDateFormat instance is ever shared between
		// threads.
		SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
		// Strict parsing rejects out-of-range fields instead of rolling them over into the next
		// month or year.
		parser.setLenient(false);
		try {
			return parser.parse(date);
		} catch (ParseException e) {
			// Unparsable text gives null; isValidDOB and isExpiredData both test for it.
			return null;
		}
	}
	
	/*
	 * How long ago a date was, e.g. "5 minutes ago"
	 */
	public static String getTimePassed(Date date){
		if (date == null) return "";
		// A date in the future gives a negative count and so falls into "just now".
		long seconds = (new Date().getTime() - date.getTime()) / 1000;
		if (seconds < 60) return "just now";
		String[] units = {"minute", "hour", "day"};
		long[] sizes = {60, 3600, 86400};
		// Tries the largest unit first: 7200 seconds gives 0 days, then 2 hours, so the result is
		// "2 hours ago". 90 seconds gives "1 minute ago".
		for (int i = units.length - 1; i >= 0; i--) {
			long n = seconds / sizes[i];
			if (n > 0) return n + " " + units[i] + (n == 1 ? "" : "s") + " ago";
		}
		return "";
	}
	
	public static String getInstanceDate(String format){
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}
	
	//----------------------------------------------------------------------------------------------
	
	public static String capitalizeFirstLetter(String value){
		// Null and empty input come back unchanged; "hELLO" becomes "Hello".
		if (value == null || value.length() == 0) return value;
		return value.substring(0, 1).toUpperCase(Locale.US) + value.substring(1).toLowerCase(Locale.US);
	}
	
	public static String parseNull(String value){
		// Also blanks the literal text "null".
		return (value == null || value.equals("null")) ? "" : value;
	}
	
	public static String formatAmount(String amount){
		try {
			// US symbols keep the separators fixed whatever the device locale: "1234.5" becomes
			// "1,234.50".
			return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(amount));
		} catch (NumberFormatException e) {
			// Non-numeric text is shown as it was given.
			return amount;
		}
	}
	
	public static double roundOff(double value, String pattern){
		// US symbols make the formatted text use '.', which Double.valueOf needs; with "#.##",
		// 3.14159 becomes "3.14" and then 3.14.
		return Double.valueOf(new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value));
	}
	
	//----------------------------------------------------------------------------------------------
	
	/*
	 * Great-circle distance between two points, in kilometres
	 */
	public static double CalculationByDistance(LatLng start, LatLng end){
		double dLat = Math.toRadians(end.latitude - start.latitude);
		double dLon = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(start.latitude))
				* Math.cos(Math.toRadians(end.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine formula, with 6371 km as the mean radius of the Earth.
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
	
	public static boolean checkGPSEnabled(Context context){
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Checks the GPS provider only; network location is not considered.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/*
	 * True when the cached office locations are missing or older than their lifetime
	 */
	public static boolean isExpiredData(Context context){
		String timestamp = new SessionManager(context).getCacheTimeStamp();
		// The stored stamp must have the form yyyy-MM-dd HH:mm:ss; a missing or unparsable stamp
		// counts as expired.
		Date cached = timestamp == null ? null : parseDate(timestamp, "yyyy-MM-dd HH:mm:ss");
		return cached == null || new Date().getTime() - cached.getTime() > CACHE_LIFETIME_MILLIS;
	}
	
	/*
	 * Points in the form the Google web services take: "lat,lng|lat,lng"
	 */
	public static String getGoogleAPIArray(List<LatLng> points){
		StringBuilder value = new StringBuilder();
		for (LatLng point : points) {
			// A separator goes only between points: two points give "1.5,2.5|3.0,4.0", and an
			// empty list gives "".
			if (value.length() > 0) value.append('|');
			value.append(point.latitude).append(',').append(point.longitude);
		}
		return value.toString();
	}
}
