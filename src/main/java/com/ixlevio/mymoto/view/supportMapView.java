/*
 * Map view whose only constructor forwards the context to MapView.
 */
package com.ixlevio.mymoto.view;

import android.content.Context;

import com.google.android.gms.maps.MapView;

public class supportMapView extends MapView {

	public supportMapView(Context context) {
		super(context);
	}
}
