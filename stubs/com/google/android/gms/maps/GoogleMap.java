/*
 * Stand-in for the Google Maps Android API (a renderer and Google's service, not available here):
 * only the members the app calls. It draws nothing; it keeps what the app hands it so the code runs
 * and its result can be read.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraPosition camera = null;
	private OnCameraChangeListener cameraListener;

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void clear() {
		polylines.clear();
	}

	/** Moves at once; the listener hears of it afterwards on the main thread, as when a move ends. */
	public void moveCamera(CameraUpdate update) {
		float zoom = Float.isNaN(update.zoom) && camera != null ? camera.zoom : update.zoom;
		camera = new CameraPosition(update.target, zoom);
		final CameraPosition moved = camera;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null) {
					cameraListener.onCameraChange(moved);
				}
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}
}
