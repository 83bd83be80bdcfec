// Stand-in for Google Play services' Polyline: a line kept in the stand-in GoogleMap's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final List<Polyline> owner;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.points = options.getPoints();
		this.owner = owner;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		owner.remove(this);
	}
}
