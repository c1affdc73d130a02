/*
 * Data holder for a full article as shown on its detail screen, with id, class id and name, title,
 * editer, add time, hit count, content and image URL, all strings filled through setters.
 */
package com.eldera.android.qulishi.model;

public class ArticleInfo {
	private String id;
	private String classid;
	private String className;
	private String title;
	private String editer;
	/**
	 * Raw add time string; HelpClass.toShowTime and toDiffTime turn its slash form into the
	 * display form and the form dateDiff parses.
	 */
	private String addTime;
	private String hits;
	private String content;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEditer() {
		return editer;
	}

	public void setEditer(String editer) {
		this.editer = editer;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
