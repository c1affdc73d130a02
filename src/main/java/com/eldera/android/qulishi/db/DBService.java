/*
 * Owns the SQLite database that holds the wheel and article tables and offers thin insert, query,
 * update and delete wrappers over it. Both tables are created the first time the database file is
 * opened. Insert, update and delete each open the database, run one statement, close it again and
 * report success as a boolean. Query instead hands back an open Cursor, which the caller must
 * close along with the helper.
 */
package com.eldera.android.qulishi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBService extends SQLiteOpenHelper {

	public static final String DB_NAME="qulishi1.2db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on existing
	 * installs instead of onCreate.
	 */
	private static final int DATABASE_VERSION=3;
	public static final String WHEEL="wheel";
	public static final String ARTICLE="article";
    /**
     * Neither table has a primary key or unique constraint, so inserting the same id twice stores
     * two rows.
     */
    String createWheelTable="create table wheel (id varchar(20) NOT NULL,"
    		+ "title varchar(50) NOT NULL,"
    		+ "imgurl varchar(200) NOT NULL)";
    String createArticleTable="create table article (id varchar(20) NOT NULL,"
    		+ "classid varchar(50) NOT NULL,"
    		+ "title varchar(50) NOT NULL,"
    		+ "imgurl varchar(200) NOT NULL,"
    		+ "intro varchar(100) NOT NULL,"
    		+ "name varchar(100) NOT NULL,"
    		+ "hits varchar(100) NOT NULL,"
    		+ "addtime varchar(100) NOT NULL)";
	public DBService(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not yet exist, creating both tables in one pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("oncreate", "来了");
		db.execSQL(createWheelTable);
		db.execSQL(createArticleTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	
	/**
	  * description：插入一条记录
	  * @param table
	  * @param nullColumnHack
	  * @param contentValues
	  * @return boolean
	*/
	public boolean insert(String table, String nullColumnHack,ContentValues contentValues){
		SQLiteDatabase database=this.getWritableDatabase();
		long row=database.insert(table, nullColumnHack, contentValues);
		database.close();
		// SQLiteDatabase.insert returns the new row id, or -1 on failure such as a NOT NULL column
		// left empty, so only a positive id counts as success.
		return row>0?true:false;
	}
	
	/**
	 * description：查询表中的数据
	 * @param table
	 * @param columns
	 * @return Cursor
	*/
	public Cursor query(String table, String[] columns,String selection,String[] selectionArgs,String groupBy, String having,
			String orderBy){
		 SQLiteDatabase database=this.getReadableDatabase();
		 Cursor cursor=database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		 // The database stays open here because closing it would invalidate the returned cursor.
		 return cursor;
	}
	
	/**
	 * description：更新数据库中的指定数据
	 * @param table
	 * @param contentValues,whereClause,whereArgs
	 * @return boolean
	*/
	public boolean update(String table,ContentValues contentValues,String whereClause,String[] whereArgs){
		SQLiteDatabase database=this.getWritableDatabase();
		int row=database.update(table,contentValues,whereClause,whereArgs);
		database.close();
		return row>0 ? true :false;
	}
	
	/**
	 * description：删除数据库中的指定数据
	 * @param table
	 * @param whereClause,whereArgs
	 * @return boolean
	*/
	public boolean delete(String table,String whereClause,String[] whereArgs){
		SQLiteDatabase database=this.getWritableDatabase();
		int row=database.delete(table,whereClause,whereArgs);
		database.close();
		// True only when at least one row was deleted; a null where clause deletes every row.
		return row>0 ? true :false;
	}
}
