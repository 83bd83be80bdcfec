// Stand-in for Google Play services' CameraUpdate: a camera move, applied by the stand-in GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final CameraPosition position;

	CameraUpdate(LatLng target, float zoom, CameraPosition position) {
		this.target = target;
		this.zoom = zoom;
		this.position = position;
	}

	/** The camera after this update: a whole position, or the current one with a new zoom (and target). */
	CameraPosition apply(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(target != null ? target : current.target, zoom, current.tilt, current.bearing);
	}
}
