/*
 * Stand-in for Baidu's location SDK (see LocationClient): a location result. The stand-in never finds a
 * location, so the results it hands on carry no city.
 */
package com.baidu.location;

public class BDLocation {
	private String city;

	public String getCity() {
		return city;
	}
}
