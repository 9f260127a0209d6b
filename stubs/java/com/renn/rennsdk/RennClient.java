/*
 * Stand-in for the Renren SDK's client (a sign-in service, not rebuilt here). No one can sign in to Renren
 * on this host, so there is no logged-in user and every request fails with "not logged in".
 */
package com.renn.rennsdk;

import android.content.Context;

public class RennClient {
	private static RennClient instance;
	private final RennService service = new RennService();

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	/** The logged-in user's id: none. */
	public Long getUid() {
		return null;
	}

	public RennService getRennService() {
		return service;
	}
}
