/*
 * Data holder for one article entry in a list, with id, title, image URL, intro, name, hit count
 * and add time, all kept as strings.
 */
package com.eldera.android.qulishi.model;

public class Article {
	private String id;
	private String title;
	private String imgUrl;
	private String intro;
	private String name;
	/**
	 * Kept as a String, which matters where it is shown: TextView.setText with an int would treat
	 * the number as a resource ID.
	 */
	private String hits;
	private String addTime;

	public Article() {
	}

	/**
	 * Full constructor; all seven arguments are strings, so swapping two of them still compiles.
	 */
	public Article(String id, String title, String imgUrl, String intro,
			String name, String hits, String addTime) {
		this.id = id;
		this.title = title;
		this.imgUrl = imgUrl;
		this.intro = intro;
		this.name = name;
		this.hits = hits;
		this.addTime = addTime;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
