/*
 * Stand-in for Baidu's search SDK GeoCodeOption (not served): the address to look up, and its city.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String city = "";
	String address = "";

	public GeoCodeOption city(String city) {
		this.city = city == null ? "" : city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address == null ? "" : address;
		return this;
	}
}
