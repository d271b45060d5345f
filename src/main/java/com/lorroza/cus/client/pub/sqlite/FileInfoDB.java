/*
 * Stores picture names with an optional state string in the picname table. Each instance method
 * runs one statement and then calls db.close(). That releases the reference
 * DatabaseHelper.getFileInfoDb acquires, so one fetch through the helper matches one call.
 */
package com.lorroza.cus.client.pub.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 文件交付相关表
 */

public class FileInfoDB {
	private static final String TABLE_PICNAME = "picname";

	public static void CreateTable(SQLiteDatabase db) {
		// No unique constraint, so the same name can be stored in several rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS picname("
				+ "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "PICTURENAME VARCHAR(50),"
				+ "STATE VARCHAR(4))");
	}

	/**
	 * Has no steps for any version, so upgrades leave this table unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//先按照顺序进行处理，如果版本更新在此支持
	}
	
	private SQLiteDatabase db = null;

	public FileInfoDB(SQLiteDatabase db) {
		this.db = db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public SQLiteDatabase getDb() {
		return db;
	}
	
	public void delPictruename(String state) {
		db.execSQL("delete from picname where STATE=?", new Object[] { state });
		if (db!=null) {
			db.close();
		}
	}

	public void savePicturename(String name, String state) {
		ContentValues value = new ContentValues();
		value.put("PICTURENAME", name);
		value.put("STATE", state);
		db.insert(TABLE_PICNAME, null, value);
		if (db!=null) {
			db.close();
		}
	}

	public String getPicturename(String state) {
		String[] columns = new String[] { "PICTURENAME" };
		
		String picture = "";
		// No orderBy is given, so with several rows in one state, which name is returned depends
		// on the query's row order.
		Cursor c = db.query(TABLE_PICNAME, columns, "STATE=?", new String[] { state }, null,
				null, null);
		c.moveToFirst();
		picture = c.getString(c.getColumnIndex("PICTURENAME"));
		c.close();
		if (db!=null) {
			db.close();
		}

		return picture;
	}
	
	public boolean dbExistFile(String pictruename){
		int bhasFile = 0;
		// COUNT(*) always yields one row; a name saved twice counts 2, which still returns true.
		Cursor cursor = db.query(TABLE_PICNAME, new String[]{"COUNT(*)"}, "PICTURENAME=?", new String []{pictruename}, null, null, null);  
	    if(cursor.moveToNext()){
	    	bhasFile = cursor.getInt(0); 
	    }  
	    cursor.close();
	    db.close();
		return bhasFile>=1?true:false;
	}

	public void dbDelFile(String pictruename){
		// Removes every row with that name, including duplicates.
		db.delete(TABLE_PICNAME, "PICTURENAME=?", new String[]{pictruename});
		db.close();
	}
	
	public void dbSaveFile(String pictruename){
		ContentValues value = new ContentValues();
		value.put("PICTURENAME", pictruename);
		// STATE stays NULL, so these rows never match the "STATE=?" queries above.
		db.insert(TABLE_PICNAME, null, value);
		db.close();
	}
}
