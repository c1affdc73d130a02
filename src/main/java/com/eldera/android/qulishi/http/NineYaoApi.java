/*
 * Fetches content from the reading site's HTTP endpoints with blocking GET requests and turns each
 * response into model objects or a raw string. A fetch method builds its URL from values in the
 * params map, opens an HttpURLConnection, and passes the response stream either to one of the
 * XmlPullParser loops below or to StreamTool to read it whole. Each fetch method catches any
 * exception thrown inside its try, prints it and returns null, and closes the stream in finally on
 * both paths. The calling thread waits until the body is read or a timeout fires.
 */
package com.eldera.android.qulishi.http;

import android.util.Xml;

import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.model.Comment;
import com.eldera.android.qulishi.model.VersionInfo;
import com.eldera.android.qulishi.model.Wheel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Has no fields, so each call is independent and opens its own connection.
 */
public class NineYaoApi {

    /**
     * Fetches the focus-image entries from a fixed URL; params is not read. Returns null when the
     * request or parse throws, otherwise the parsed list.
     */
    public ArrayList<Wheel> getWheelList(Map<String, String> params){
        String path = "http://m.readerapp.example/app/Get_focus.asp";

        InputStream is=null;
        try {
            URL getUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) getUrl
                    .openConnection();
            // Both values are milliseconds: a connect or read that stalls past 8 seconds throws,
            // is caught below, and the method returns null.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            // Returning inside try still runs finally, so the stream closes only after parsing has
            // consumed it.
            return parseXMLToWheel(is);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(is !=null) is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        // Reached only after an exception was caught.
        return null;
    }

    /**
     * Article list without a class filter. The page value is concatenated unencoded, so page=2
     * requests ...Get_articlelist.asp?page=2, and a missing key puts the text null into the URL.
     */
    public ArrayList<Article> getSYArticleList(Map<String, String> params){
        String page = params.get("page");
        String path = "http://m.readerapp.example/app/Get_articlelist.asp?page="+ page;

        InputStream is=null;
        try {
            URL getUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) getUrl
                    .openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            // Shares parseXMLToArticle with getArticleList, so both return the same Article
            // fields.
            return parseXMLToArticle(is);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(is !=null) is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }
	
	/**
	 * Same endpoint filtered by class: classid=3 and page=2 request
	 * ...Get_articlelist.asp?classid=3&page=2. Both values go into the URL unencoded.
	 */
	public ArrayList<Article> getArticleList(Map<String, String> params){
        String classid = params.get("classid");
        String page = params.get("page");
		String path = "http://m.readerapp.example/app/Get_articlelist.asp?classid="+ classid +"&page="+page;

		InputStream is=null;
		try {
			URL getUrl = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) getUrl
					.openConnection();
			// Only the connect timeout is set here, so read time is governed by the connection's
			// default.
			conn.setConnectTimeout(8000);
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
			return parseXMLToArticle(is);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(is !=null) is.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return null;
	}

    /**
     * Returns one article's response body as text instead of parsing it; the id value is appended
     * unencoded.
     */
    public String getArticleInfo(Map<String, String> params){
        String id = params.get("id");
        String path = "http://m.readerapp.example/app/Get_article.asp?id="+ id;

        InputStream is=null;
        try {
            URL getUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) getUrl
                    .openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            // StreamTool reads the whole body into memory, and new String(bytes) then decodes it
            // with the platform default charset.
            byte[] bytes=StreamTool.readInputStream(is);
            String result=new String(bytes);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(is !=null) is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the update descriptor from a fixed URL; params is not read. Returns null on any
     * failure or when the XML has no info element.
     */
    public VersionInfo getUpdateInfo(Map<String, String> params){
        String path = "http://m.readerapp.example/app/apk_update.xml";

        InputStream is=null;
        try {
            URL getUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) getUrl
                    .openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            return parseUpdateXML(is);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(is !=null) is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends feedback as query parameters on a GET and returns the server's raw reply text.
     * content, email, phone and qq are each URL-encoded.
     */
    public String getTicklingInfo(Map<String, String> params){
        String content = params.get("content");
        String email = params.get("email");
        String phone = params.get("phone");
        String qq = params.get("qq");

        // This line runs before the try, so an exception from URLEncoder.encode, such as the
        // NullPointerException a missing map entry causes, reaches the caller instead of becoming
        // a null return.
        String urlparam="?content="+ URLEncoder.encode(content)+"&email="+URLEncoder.encode(email)+"&phone="+URLEncoder.encode(phone)+"&qq="+URLEncoder.encode(qq);

        String path = "http://m.readerapp.example/app/feedback.asp"+urlparam;
        InputStream is=null;
        try {
            URL getUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) getUrl
                    .openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            byte[] bytes=StreamTool.readInputStream(is);
            String result=new String(bytes);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(is !=null) is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends a comment through GET query parameters and returns the raw reply. content and userName
     * are URL-encoded; nid and uid are appended as they are, and uid is sent under the name
     * qq_openid.
     */
    public String setComment(Map<String, String> params){
        String content = params.get("content");
        String nid = params.get("nid");
        String userName = params.get("userName");
        String uid = params.get("uid");

        String urlparam="?content="+ URLEncoder.encode(content)+"&nid="+nid+"&username="+URLEncoder.encode(userName)
                +"&qq_openid="+uid;

        String path = "http://m.readerapp.example/app/comment.asp"+urlparam;
        InputStream is=null;
        try {
            URL getUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) getUrl
                    .openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            byte[] bytes=StreamTool.readInputStream(is);
            String result=new String(bytes);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(is !=null) is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fetches the comments for article nid and parses them; null on any failure.
     */
    public ArrayList<Comment> getComment(Map<String, String> params){
        String nid = params.get("nid");
        String path = "http://m.readerapp.example/app/Get_comment.asp?nid="+ nid;
        InputStream is=null;
        try {
            URL getUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) getUrl
                    .openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            return parseXMLToComment(is);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(is !=null) is.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
	 * 解析评论信息
	 */
	private static ArrayList<Comment> parseXMLToComment(InputStream inStream) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		pullParser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

		// The list is created on START_DOCUMENT, the first event, so a well-formed reply with no
		// entries yields an empty list rather than null.
		ArrayList<Comment> comments = null;
        Comment comment = null;

		// Each <comments> start tag opens a Comment, its child tags fill fields through nextText,
		// which leaves the parser on the child's end tag, and the closing </comments> adds the
		// Comment to the list. continue leaves the switch but still runs pullParser.next(), so no
		// event is processed twice. Tags not matched here are ignored.
		for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next()) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    comments = new ArrayList<Comment>();
                    break;
                case XmlPullParser.START_TAG:
                    String name = pullParser.getName();
                    if ("comments".equals(name)) {
                        comment = new Comment();
                        continue;
                    }

                    if ("id".equals(name)) {
                        String id = pullParser.nextText();
                        comment.setId(id);
                        continue;
                    }

                    if ("username".equals(name)) {
                        String userName = pullParser.nextText();
                        comment.setUserName(userName);
                        continue;
                    }

                    if ("content".equals(name)) {
                        String content = pullParser.nextText();
                        comment.setContent(content);
                        continue;
                    }

                    if ("addtime".equals(name)) {
                        String addTime = pullParser.nextText();
                        comment.setAddTime(addTime);
                        continue;
                    }

                    if ("addip".equals(name)) {
                        String addIp = pullParser.nextText();
                        comment.setAddIp(addIp);
                        continue;
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if ("comments".equals(pullParser.getName())) {
                        if (comment != null) {
                            comments.add(comment);
                            // Clearing the current Comment means a repeated end tag cannot add the
                            // same object twice.
                            comment = null;
                        }
                    }
                    break;
            }
        }
        return comments;
	}

	/**
	 * 解析焦点图信息
	 */
	private static ArrayList<Wheel> parseXMLToWheel(InputStream inStream) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		pullParser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

		ArrayList<Wheel> wheels = null;
		Wheel wheel = null;

		// Same event loop as the comment parser, with <list> marking one Wheel and id, title and
		// imgurl filling it.
		for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next()) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				wheels = new ArrayList<Wheel>();
				break;
			case XmlPullParser.START_TAG:
				String name = pullParser.getName();
				if ("list".equals(name)) {
					wheel = new Wheel();
					continue;
				}

				if ("id".equals(name)) {
					String id = pullParser.nextText();
					wheel.setId(id);
					continue;
				}

				if ("title".equals(name)) {
					String title = pullParser.nextText();
					wheel.setTitle(title);
					continue;
				}

				if ("imgurl".equals(name)){
					String imgUrl = pullParser.nextText();
					wheel.setImgUrl(imgUrl);
					continue;
				}

				break;
			case XmlPullParser.END_TAG:
				if ("list".equals(pullParser.getName())) {
					if (wheel != null) {
						// Only a Wheel opened by a <list> start tag is added, and the reset below
						// starts the next entry fresh.
						wheels.add(wheel);
						wheel = null;
					}
				}
				break;
			}
		}
		return wheels;
	}

	/**
	 * Parses <article> elements into Articles using the same event loop as the other parsers; id,
	 * title, classname, imgurl, hits, addtime and intro are copied as strings with no conversion.
	 */
	private static ArrayList<Article> parseXMLToArticle(InputStream inStream) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		pullParser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

		ArrayList<Article> articles = null;
		Article article = null;

		for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next()) {
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					articles = new ArrayList<Article>();
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("article".equals(name)) {
						article = new Article();
						continue;
					}

					if ("id".equals(name)) {
						String id = pullParser.nextText();
						article.setId(id);
						continue;
					}

					if ("title".equals(name)) {
						String title = pullParser.nextText();
						article.setTitle(title);
						continue;
					}

					if ("classname".equals(name)) {
                        // classname is the one tag checked for a missing Article: outside an
                        // <article> element it is passed over without reading its text.
                        if (article != null){
                            String name2 = pullParser.nextText();
                            article.setName(name2);
                        }
						continue;
					}

					if ("imgurl".equals(name)){
						String imgUrl = pullParser.nextText();
						article.setImgUrl(imgUrl);
						continue;
					}

					// hits stays a string; no number parsing happens here.
					if ("hits".equals(name)){
						String hits = pullParser.nextText();
						article.setHits(hits);
						continue;
					}

					if ("addtime".equals(name)) {
                        String addTime = pullParser.nextText();
						article.setAddTime(addTime);
						continue;
					}

                    if ("intro".equals(name)) {
                        String intro = pullParser.nextText();
                        article.setIntro(intro);
                        continue;
                    }

					break;
				case XmlPullParser.END_TAG:
					if ("article".equals(pullParser.getName())) {
						if (article != null) {
							articles.add(article);
							article = null;
						}
					}
					break;
			}
		}
		return articles;
	}

    /**
     * Reads a stream line by line with the platform default charset and rejoins the lines with \n,
     * so a last line without a newline gains one and \r\n endings become \n. The stream is closed
     * afterwards; on an IOException the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

	/**
	 * Builds one VersionInfo from the update XML. There is no START_DOCUMENT case, so the result
	 * stays null until an <info> tag appears, and a second <info> replaces the first.
	 */
	private static VersionInfo parseUpdateXML(InputStream inStream) throws Exception{
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		pullParser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

		VersionInfo versionInfo = null;

		for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next()) {
			switch (event) {
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("info".equals(name)) {
						versionInfo = new VersionInfo();
						continue;
					}

					// version is kept as text; nothing here compares it.
					if ("version".equals(name)) {
						String version = pullParser.nextText();
						versionInfo.setVersion(version);
						continue;
					}

					if ("url".equals(name)) {
						String url = pullParser.nextText();
						versionInfo.setUrl(url);
						continue;
					}

					if ("description".equals(name)){
						String description = pullParser.nextText();
						versionInfo.setDescription(description);
						continue;
					}

					break;
				case XmlPullParser.END_TAG:
					if ("info".equals(pullParser.getName())) {

					}
					break;
			}
		}
		return versionInfo;
	}
}
