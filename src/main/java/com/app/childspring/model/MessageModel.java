/*
 * Holds one message. Its title, content and time strings can be read back and fill
 * MessageListAdapter's rows, while the id, the delete flag and the operator fields have setters
 * only. The accessors, not the camel-cased fields, carry the CM_ form, so property names derived
 * from accessors read CM_Title, CM_Content and CM_Time.
 */
package com.app.childspring.model;

public class MessageModel {

	private String cmId;
	private String cmTitle;
	private String cmContent;
	private String cmTime;
	private boolean isDelete;
	private String operatePerson;
	private String operateTime;
	private int operateUserId;

	public void setCM_ID(String cmId) {
		this.cmId = cmId;
	}

	public String getCM_Title() {
		return cmTitle;
	}

	public void setCM_Title(String cmTitle) {
		this.cmTitle = cmTitle;
	}

	public String getCM_Content() {
		return cmContent;
	}

	public void setCM_Content(String cmContent) {
		this.cmContent = cmContent;
	}

	public String getCM_Time() {
		return cmTime;
	}

	public void setCM_Time(String cmTime) {
		this.cmTime = cmTime;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setOperatePerson(String operatePerson) {
		this.operatePerson = operatePerson;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public void setOperateUserId(int operateUserId) {
		this.operateUserId = operateUserId;
	}
}
