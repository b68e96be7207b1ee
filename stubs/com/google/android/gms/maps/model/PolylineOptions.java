/*
 * Stand-in for the Google Maps Android API (a renderer and Google's service, not available here):
 * only the members the app calls. It draws nothing; it keeps what the app hands it so the code runs
 * and its result can be read.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions implements Parcelable {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xff000000;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(color);
		out.writeInt(points.size());
		for (LatLng p : points) {
			out.writeDouble(p.latitude);
			out.writeDouble(p.longitude);
		}
	}

	public static final Parcelable.Creator<PolylineOptions> CREATOR = new Parcelable.Creator<PolylineOptions>() {
		@Override
		public PolylineOptions createFromParcel(Parcel in) {
			PolylineOptions po = new PolylineOptions().color(in.readInt());
			for (int n = in.readInt(); n > 0; n--) {
				po.add(new LatLng(in.readDouble(), in.readDouble()));
			}
			return po;
		}

		@Override
		public PolylineOptions[] newArray(int size) {
			return new PolylineOptions[size];
		}
	};
}
