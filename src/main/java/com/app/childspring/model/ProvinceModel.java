/*
 * Plain holder for one province. Its id and name can be read and written, the two date strings can
 * only be set, and ProvinceAdapter shows the name.
 */
package com.app.childspring.model;

public class ProvinceModel {

	private int provinceID;
	private String provinceName;
	private String dateCreated;
	private String dateUpdated;

	public int getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}
}
