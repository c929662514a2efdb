/*
 * Stand-in for Google Play services' GoogleApiClient. connect() reports onConnected later, posted
 * to the main looper, never inside connect(); disconnect() ends the location updates asked for
 * through this client, which the device's LocationManager delivers.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			// The listener is dropped, so no failure ever reaches it; the real builder registers
			// it.
			return this;
		}

		public Builder addApi(Api api) {
			// The API is ignored here; the real builder adds it to the client.
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	/** The location updates asked for through this client, by the app's listener. */
	public final Map<Object, LocationListener> updates = new HashMap<Object, LocationListener>();
	public final LocationManager locationManager;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private boolean connected;

	private GoogleApiClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				for (ConnectionCallbacks callback : callbacks) {
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		for (LocationListener listener : updates.values()) {
			locationManager.removeUpdates(listener);
		}
		updates.clear();
	}

	public boolean isConnected() {
		return connected;
	}
}
