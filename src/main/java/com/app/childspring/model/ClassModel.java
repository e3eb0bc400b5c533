/*
 * Plain holder for one class entry. Only the code and name can be read back, and ClassAdapter
 * shows the name; the id and school code are set only.
 */
package com.app.childspring.model;

public class ClassModel {

	private int id;
	private String ccode;
	private String className;
	private String schoolcode;

	public void setId(int id) {
		this.id = id;
	}

	public String getCcode() {
		return ccode;
	}

	public void setCcode(String ccode) {
		this.ccode = ccode;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}
}
