package com.google.android.gms.maps;

/**
 * Stand-in for the map's UI settings; the stand-in map has no gestures or buttons to switch.
 */
public class UiSettings {

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
