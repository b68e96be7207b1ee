/*
 * Stand-in for the Google Maps Android API (a renderer and Google's service, not available here):
 * only the members the app calls. It draws nothing; it keeps what the app hands it so the code runs
 * and its result can be read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
