/*
 * Turns server responses into model objects. Each XML method turns the string into bytes, feeds
 * them to an XmlPullParser declared as UTF-8, and walks the events, matching start-tag names and
 * reading their text with nextText. parseXMLToArticleInfo fills a single ArticleInfo.
 * parseXMLToArticleInfoToArticle collects one Article per lists element. parseJSONToComment fills
 * a Comment from JSON keys and stamps it with HelpClass.getTime.
 */
package com.eldera.android.qulishi.help;

import android.util.Xml;

import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.model.ArticleInfo;
import com.eldera.android.qulishi.model.Comment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ParseXMLToArticleInfo {
	public static ArticleInfo parseXMLToArticleInfo(String resultXML)
			throws Exception {
		XmlPullParser pullParser = Xml.newPullParser();
		InputStream inStream = new ByteArrayInputStream(resultXML.getBytes());
		pullParser.setInput(inStream, "UTF-8");
		int event = pullParser.getEventType();
		// Stays null until a urlset start tag is seen; input without one returns null.
		ArticleInfo articleInfo = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.START_TAG:
				String nodeName = pullParser.getName();
				if ("urlset".equals(nodeName)) {
					articleInfo = new ArticleInfo();
				} else if ("next".equals(nodeName)) {
					// Parsing stops at the first next tag and returns the fields read so far;
					// later tags are never read.
					return articleInfo;
				} else if ("id".equals(nodeName)) {
					// nextText returns the element's text and leaves the parser on its end tag, so
					// the next() at the loop's end moves past it. A repeated tag overwrites the
					// earlier value.
					String id = pullParser.nextText();
					articleInfo.setId(id);
				} else if ("classid".equals(nodeName)) {
					String classid = pullParser.nextText();
					articleInfo.setClassid(classid);
				} else if ("classname".equals(nodeName)) {
					String classname = pullParser.nextText();
					articleInfo.setClassName(classname);
				} else if ("title".equals(nodeName)) {
					String title = pullParser.nextText();
					articleInfo.setTitle(title);
				} else if ("editer".equals(nodeName)) {
					String editer = pullParser.nextText();
					articleInfo.setEditer(editer);
				} else if ("addtime".equals(nodeName)) {
					String addtime = pullParser.nextText();
					articleInfo.setAddTime(addtime);
				} else if ("hits".equals(nodeName)) {
					String hits = pullParser.nextText();
					articleInfo.setHits(hits);
				} else if ("content".equals(nodeName)) {
					String content = pullParser.nextText();
					articleInfo.setContent(content);
				} else if ("imgurl".equals(nodeName)) {
					String imgUrl = pullParser.nextText();
					articleInfo.setImgUrl(imgUrl);
				}
				break;
			default:
				break;
			}
			event = pullParser.next();
		}
		return articleInfo;
	}

	public static ArrayList<Article> parseXMLToArticleInfoToArticle(
			String resultXML) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser();
		InputStream inStream = new ByteArrayInputStream(resultXML.getBytes());
		pullParser.setInput(inStream, "UTF-8");
		int event = pullParser.getEventType();
		ArrayList<Article> articleList = new ArrayList<Article>();
		// Article under construction; field tags outside a lists element are skipped by the null
		// checks.
		Article article = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String nodeName = pullParser.getName();
				if ("lists".equals(nodeName)) {
					// A new lists start tag replaces any article whose end tag has not been seen
					// yet.
					article = new Article();
				} else if ("id".equals(nodeName)) {
					if (article != null) {
						String id = pullParser.nextText();
						article.setId(id);
					}
				} else if ("title".equals(nodeName)) {
					if (article != null) {
						String title = pullParser.nextText();
						article.setTitle(title);
					}
				} else if ("imgurl".equals(nodeName)) {
					if (article != null) {
						String imgurl = pullParser.nextText();
						article.setImgUrl(imgurl);
					}
				} else if ("intro".equals(nodeName)) {
					if (article != null) {
						String intro = pullParser.nextText();
						article.setIntro(intro);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("lists".equals(pullParser.getName())) {
					if (article != null) {
						// An article is added only at its closing lists tag and then reset, so
						// input with no lists elements gives an empty list.
						articleList.add(article);
						article = null;
					}
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			event = pullParser.next();
		}
		return articleList;
	}

	public static Comment parseJSONToComment(String string)
			throws Exception {
		Comment comment = new Comment();
		// getString throws if a key is missing, and the exception propagates through the throws
		// clause.
		JSONObject jsonObject = new JSONObject(string);
		comment.setId(jsonObject.getString("nid"));
		comment.setUserName(jsonObject.getString("username"));
		comment.setContent(jsonObject.getString("content"));
		// The add time is the local time from HelpClass, not a value from the JSON.
		comment.setAddTime(HelpClass.getTime());
		return comment;
	}
}
