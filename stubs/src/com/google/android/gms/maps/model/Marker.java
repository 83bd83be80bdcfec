// Stand-in for Google Play services' Marker: a marker kept in the stand-in GoogleMap's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final MarkerOptions options;
	private final List<Marker> owner;
	private boolean infoWindowShown = false;

	public Marker(MarkerOptions options, List<Marker> owner) {
		this.options = options;
		this.owner = owner;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	/**
	 * Only sets the flag that isInfoWindowShown reads; nothing is drawn.
	 */
	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		owner.remove(this);
	}
}
