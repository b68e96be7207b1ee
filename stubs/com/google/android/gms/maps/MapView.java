/*
 * Stand-in for the Google Maps Android API (a renderer and Google's service, not available here):
 * only the members the app calls. It draws nothing; it keeps what the app hands it so the code runs
 * and its result can be read.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	public MapView(Context context) {
		super(context);
	}
}
