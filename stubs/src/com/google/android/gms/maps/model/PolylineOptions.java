// Stand-in for Google Play services' PolylineOptions: the points of a line to add (its looks are not kept).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	/**
	 * Ignores the color, as width and geodesic ignore theirs, unlike the real setters, which store
	 * them.
	 */
	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
