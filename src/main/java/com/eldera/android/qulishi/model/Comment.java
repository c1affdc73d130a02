/*
 * Data holder for one reader comment, with id, user name, text, add time and the sender's IP
 * address, all strings that stay null until their setters are called.
 */
package com.eldera.android.qulishi.model;

public class Comment {
	private String id;
	private String userName;
	private String content;
	private String addTime;
	private String addIp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAddIp() {
		return addIp;
	}

	public void setAddIp(String addIp) {
		this.addIp = addIp;
	}
}
