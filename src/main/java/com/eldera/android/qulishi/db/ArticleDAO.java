/*
 * Maps Article objects to and from rows of the article table, tagging each row with a classid so
 * articles can be stored and fetched per class. Each method opens a fresh DBService. Inserts,
 * updates and deletes go through it, and it closes the database itself. Reads turn a cursor into
 * Article objects through setModel, then close both the cursor and the service.
 */
package com.eldera.android.qulishi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.qulishi.model.Article;

import java.util.ArrayList;

public class ArticleDAO {
	Context context;
	/**
	 * Columns fetched by findById; every name setModel reads must appear here.
	 */
	String columns[]={"id","title","imgurl","intro","name","hits","addtime"};
	public ArticleDAO(Context context){
		this.context=context;
	}
	/**
	 * Builds the row for both insert and update; keys match the article table's columns, and
	 * classid comes from the caller rather than from the Article.
	 */
	public ContentValues deconstruct(Article model,String classid){
		ContentValues contentValues=new ContentValues();
		contentValues.put("id", model.getId());
		contentValues.put("classid", classid);
		contentValues.put("title", model.getTitle());
		contentValues.put("imgurl", model.getImgUrl());
		contentValues.put("intro", model.getIntro());
		contentValues.put("name", model.getName());
		contentValues.put("hits", model.getHits());
		contentValues.put("addtime", model.getAddTime());
		return contentValues;
	}
	
	public boolean addModel(Article article,String classid){
		DBService service=new DBService(context);
		ContentValues contentValues=deconstruct(article,classid);
		return service.insert(DBService.ARTICLE, null, contentValues);
	}
	
	/**
	 * Filters by classid, not by article id, so it returns every article of one class, or an empty
	 * list when none match.
	 */
	public ArrayList<Article> findById(String classid){
		ArrayList<Article> models=new ArrayList<>();
		DBService service=new DBService(context);
		Cursor c=service.query(DBService.ARTICLE, columns, "classid=?", new String[]{classid}, null, null, null);
		if(c!=null&&c.getCount()>0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				Article article=setModel(c);
				models.add(article);
				c.moveToNext();
			}
		}
		c.close();
		service.close();
		return models;
	}
	Article setModel(Cursor c){
		String id=c.getString(c.getColumnIndex("id"));
		String title=c.getString(c.getColumnIndex("title"));
		String imgurl=c.getString(c.getColumnIndex("imgurl"));
		String intro=c.getString(c.getColumnIndex("intro"));
		String name=c.getString(c.getColumnIndex("name"));
		String hits=c.getString(c.getColumnIndex("hits"));
		String addtime=c.getString(c.getColumnIndex("addtime"));
		Article model=new Article(id, title, imgurl, intro, name, hits, addtime);
		return model;
	}
	
	public boolean deleteModel(String classid){
		DBService service=new DBService(context);
		return service.delete(DBService.ARTICLE, "classid=?", new String[]{classid});
	}
	
	/**
	 * A null where clause removes every article row; returns false when the table was already
	 * empty.
	 */
	public boolean deleteModel(){
		DBService service=new DBService(context);
		return service.delete(DBService.ARTICLE, null, null);
	}
	public boolean updateModel(Article article,String classid){
		DBService service=new DBService(context);
		ContentValues contentValues=deconstruct(article, classid);
		// Matching on both id and classid leaves rows with the same id under other classids
		// untouched.
		return service.update(DBService.ARTICLE, contentValues, "id=? and classid=?", new String[]{article.getId(), classid});
	}
}
