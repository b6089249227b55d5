// Stand-in for the Baidu map SDK's LocationData: the user's position in degrees.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
}
