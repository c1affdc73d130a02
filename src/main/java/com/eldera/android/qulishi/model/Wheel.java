/*
 * Data holder for an entry with an id, an image URL and a title.
 */
package com.eldera.android.qulishi.model;

public class Wheel {
	private String id;
	private String title;
	private String imgUrl;

	public Wheel() {
	}

	/**
	 * Parameter order is id, imgUrl, title, which differs from the field order; swapping the two
	 * strings still compiles.
	 */
	public Wheel(String id, String imgUrl, String title) {
		this.id = id;
		this.imgUrl = imgUrl;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
