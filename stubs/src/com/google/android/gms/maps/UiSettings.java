// Stand-in for Google Play services' UiSettings: the map's on-screen controls, which nothing draws here.
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * All setters here ignore their value, unlike the real ones.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
