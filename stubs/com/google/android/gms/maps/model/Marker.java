/*
 * Stand-in for a marker on the map: it keeps the position and title that it was given.
 */
package com.google.android.gms.maps.model;

public class Marker {
	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Does nothing here; the real marker opens its info window.
	 */
	public void showInfoWindow() {
	}
}
