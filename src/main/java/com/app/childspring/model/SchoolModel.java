/*
 * Holds one school's code and name, both readable and writable; SchoolAdapter shows the name.
 */
package com.app.childspring.model;

public class SchoolModel {

	private String schoolcode;
	private String schoolname;

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
}
