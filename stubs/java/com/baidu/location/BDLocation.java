// Stand-in for the Baidu location SDK's BDLocation: a position in degrees with its city and province.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String city, province;

	BDLocation(double latitude, double longitude, String city, String province) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.province = province;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}
}
