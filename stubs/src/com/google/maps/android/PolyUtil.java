// Stand-in for android-maps-utils' PolyUtil: decodes Google's encoded-polyline format.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolyUtil {

	private PolyUtil() {
	}

	/**
	 * Each point is two numbers (latitude, longitude in 1e-5 degrees) given as differences from the
	 * point before. A number is zig-zag signed, then written 5 bits at a time, low bits first, each
	 * chunk plus 63 as a character, with 0x20 added to every chunk but the last.
	 */
	public static List<LatLng> decode(String encodedPath) {
		List<LatLng> path = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encodedPath.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int value = 0, shift = 0, chunk;
				do {
					chunk = encodedPath.charAt(index++) - 63;
					value |= (chunk & 0x1f) << shift;
					shift += 5;
				} while (chunk >= 0x20);
				delta[k] = (value & 1) != 0 ? ~(value >>> 1) : value >>> 1;
			}
			lat += delta[0];
			lng += delta[1];
			path.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return path;
	}
}
