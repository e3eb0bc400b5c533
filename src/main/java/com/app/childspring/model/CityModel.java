/*
 * Plain holder for one city. Its id and name can be read and written, while the zip code, the
 * parent province id and the two date strings have setters only; CityAdapter shows the name.
 */
package com.app.childspring.model;

public class CityModel {

	private int cityID;
	private String cityName;
	private String zipCode;
	private int provinceID;
	private String dateCreated;
	private String dateUpdated;

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}
}
