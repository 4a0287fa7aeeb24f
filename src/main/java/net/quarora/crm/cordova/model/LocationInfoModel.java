package net.quarora.crm.cordova.model;

import java.io.Serializable;

/**
 * A place as the pages send and receive it: longitude, latitude and address, as strings.
 */
public class LocationInfoModel implements Serializable {
	/**
	 * A fixed id keeps earlier serialized forms readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;
	public String longitude;
	public String latitude;
	public String address;

	/**
	 * Note the argument order: longitude comes before latitude.
	 */
	public LocationInfoModel(String longitude, String latitude, String address) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
	}

	/**
	 * The app's location string "latitude;longitude;address", as the map screens read it.
	 */
	@Override
	public String toString() {
		// This order is the reverse of the constructor's. For ("113.2", "23.1", "A"), the result
		// is "23.1;113.2;A". A null part comes out as the text "null".
		return latitude + ";" + longitude + ";" + address;
	}
}
