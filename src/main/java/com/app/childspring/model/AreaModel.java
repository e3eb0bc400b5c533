/*
 * Plain holder for one district. Its id and name can be read and written, while the parent city id
 * and the created and updated strings have setters only; AreaAdapter shows the name.
 */
package com.app.childspring.model;

public class AreaModel {

	private int districtID;
	private String districtName;
	private int cityID;
	private String dateCreated;
	private String dateUpdated;

	public int getDistrictID() {
		return districtID;
	}

	public void setDistrictID(int districtID) {
		this.districtID = districtID;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}
}
