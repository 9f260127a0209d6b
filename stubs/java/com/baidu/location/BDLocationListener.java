/*
 * Stand-in for Baidu's location SDK (see LocationClient): the listener that a location result is handed to.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
