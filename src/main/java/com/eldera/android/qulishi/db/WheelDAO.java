/*
 * Maps Wheel objects to and from rows of the wheel table, keyed by id. As with articles, each
 * method opens its own DBService, and writes rely on it to close the database. findByAll walks the
 * whole result cursor into a list before closing both cursor and service.
 */
package com.eldera.android.qulishi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.qulishi.model.Wheel;

import java.util.ArrayList;

public class WheelDAO {
	Context context;
	String columns[]={"id","title","imgurl"};
	public WheelDAO(Context context){
		this.context=context;
	}
	public ContentValues deconstruct(Wheel model){
		ContentValues contentValues=new ContentValues();
		contentValues.put("id", model.getId());
		contentValues.put("title", model.getTitle());
		contentValues.put("imgurl", model.getImgUrl());
		return contentValues;
	}
	
	public boolean addModel(Wheel wheel){
		DBService service=new DBService(context);
		ContentValues contentValues=deconstruct(wheel);
		return service.insert(DBService.WHEEL,null, contentValues);
	}
	
	/**
	 * Runs the query without selection arguments and collects each returned row; an empty result
	 * gives an empty list.
	 */
	public ArrayList<Wheel> findByAll(){
		ArrayList<Wheel> models=new ArrayList<>();
		DBService service=new DBService(context);
		Cursor c=service.query(DBService.WHEEL,columns,"",null,null,null, null);
		if(c!=null&&c.getCount()>0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				Wheel wheel=setModel(c);
				models.add(wheel);
				c.moveToNext();
			}
		}
		c.close();
		service.close();
		return models;
	}
	Wheel setModel(Cursor c){
		String id=c.getString(c.getColumnIndex("id"));
		String title=c.getString(c.getColumnIndex("title"));
		String imgurl=c.getString(c.getColumnIndex("imgurl"));
		// Wheel's constructor takes imgurl before title, the reverse of the order used in
		// deconstruct.
		Wheel model=new Wheel(id, imgurl, title);
		return model;
	}
	
	/**
	 * Removes every row carrying this id, since ids are not unique in the table.
	 */
	public boolean deleteModel(String id){
		DBService service=new DBService(context);
		return service.delete(DBService.WHEEL, "id=?", new String[]{id});
	}
	
	public boolean deleteModel(){
		DBService service=new DBService(context);
		return service.delete(DBService.WHEEL, null, null);
	}
	public boolean updateModel(Wheel wheel){
		DBService service=new DBService(context);
		ContentValues contentValues=deconstruct(wheel);
		return service.update(DBService.WHEEL, contentValues, "id=?", new String[]{wheel.getId()});
	}
}
