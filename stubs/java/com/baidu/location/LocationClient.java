/*
 * Stand-in for Baidu's location SDK client (a device location service, not rebuilt here). It starts and
 * stops, but no location can be had, so it never reports a city: the user picks the city by hand.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private boolean started;

	public LocationClient(Context context) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
