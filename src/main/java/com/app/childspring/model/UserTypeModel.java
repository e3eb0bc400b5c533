/*
 * Holds one user type. Its id and type name can be read and written, while the delete flag, the
 * operator's name, time and id, and the sort index have setters only. Here the delete flag is an
 * int, not a boolean as in MessageModel.
 */
package com.app.childspring.model;

public class UserTypeModel {

	private int id;
	private String tname;
	private int isDelete;
	private String operatePerson;
	private String operateTime;
	private int operateUserid;
	private int sortindex;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public void setOperatePerson(String operatePerson) {
		this.operatePerson = operatePerson;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public void setOperateUserid(int operateUserid) {
		this.operateUserid = operateUserid;
	}

	public void setSortindex(int sortindex) {
		this.sortindex = sortindex;
	}
}
