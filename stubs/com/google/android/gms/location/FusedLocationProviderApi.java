/*
 * Stand-in for Google Play services' fused location provider: it hands each request on to the
 * device's LocationManager, whose GPS provider delivers the fixes on the main looper.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		android.location.LocationListener gps = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		client.updates.put(listener, gps);
		// Works whether or not the client is connected, where the real API throws
		// IllegalStateException for an unconnected client.
		client.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
				request.smallestDisplacement, gps, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener gps = client.updates.remove(listener);
		if (gps != null) {
			client.locationManager.removeUpdates(gps);
		}
	}
}
