/*
 * Opens the "xclogindb" database at version 3 and delegates table creation and upgrades to the
 * static methods of each table class. getInstance builds one process-wide helper together with one
 * object per table, all on the helper's writable connection. The static accessors depend on
 * instance, so getInstance must run before them. Each accessor also reattaches the connection when
 * it is missing or closed, since the table methods close it after every operation.
 */
package com.lorroza.cus.client.pub.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorroza.cus.client.pub.entity.UserInfo;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes Android call onUpgrade with the stored version as oldVersion; each table
	 * decides from that what to change.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "xclogindb";
	private static DatabaseHelper instance;
	private static UserInfoDB userInfoDb;
	private static FileInfoDB fileInfoDb;
	private static FileTransferDB fileTransferDb;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}
	
	public DatabaseHelper(Context context, String name) {
		this(context, name, DATABASE_VERSION);
	}
	
	public DatabaseHelper(Context context) {
		this(context, DATABASE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, and creates all three tables with
		// their current columns.
		UserInfoDB.CreateTable(db);
		FileInfoDB.CreateTable(db);
		FileTransferDB.CreateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table receives the same version numbers and checks them itself.
		UserInfoDB.onUpgrade(db, oldVersion, newVersion);
		FileInfoDB.onUpgrade(db, oldVersion, newVersion);
		FileTransferDB.onUpgrade(db, oldVersion, newVersion);
	}

	public  static DatabaseHelper getInstance(Context context){
		// The first call builds the helper and the three table objects; later calls ignore context
		// and return the same helper.
		if (instance == null){
			instance = new DatabaseHelper(context);
			
			// The UserInfoDB constructor queries the user row immediately, so the table must
			// already exist at this point.
			userInfoDb = new UserInfoDB(instance.getWritableDatabase());
			
			fileInfoDb = new FileInfoDB(instance.getWritableDatabase());
			fileTransferDb = new FileTransferDB(instance.getWritableDatabase());
		}
		
		return instance;
	}
	
	public static UserInfoDB getUserInfoDb(){
		if (userInfoDb == null){
			// Uses the static instance, so this throws if getInstance has not run.
			userInfoDb = new UserInfoDB(instance.getWritableDatabase());
		}
		if (userInfoDb.getDb() == null){
			userInfoDb.setDb(instance.getWritableDatabase());
		}
		// A table method's db.close() can leave the connection closed, so a fresh writable
		// database is attached before use.
		if(!userInfoDb.getDb().isOpen()){
			userInfoDb.setDb(instance.getWritableDatabase());
		}
		// 调用方持有一个引用：各 DB 类方法末尾的 db.close() 只释放这一引用，不关闭其他线程正在使用的共享连接
		userInfoDb.getDb().acquireReference();
		
		return userInfoDb;
	}
	
	public static FileInfoDB getFileInfoDb(){
		if (fileInfoDb == null){
			fileInfoDb = new FileInfoDB(instance.getWritableDatabase());
		}
		if (fileInfoDb.getDb() == null){
			fileInfoDb.setDb(instance.getWritableDatabase());
		}
		if(!fileInfoDb.getDb().isOpen()){
			fileInfoDb.setDb(instance.getWritableDatabase());
		}
		// 调用方持有一个引用：各 DB 类方法末尾的 db.close() 只释放这一引用，不关闭其他线程正在使用的共享连接
		fileInfoDb.getDb().acquireReference();
		
		return fileInfoDb;
	}

	public static FileTransferDB getFileTransferDb(){
		if ( fileTransferDb== null){
			fileTransferDb = new FileTransferDB(instance.getWritableDatabase());
		}
		if (fileTransferDb.getDb() == null){
			fileTransferDb.setDb(instance.getWritableDatabase());
		}
		if(!fileTransferDb.getDb().isOpen()){
			fileTransferDb.setDb(instance.getWritableDatabase());
		}
		// 调用方持有一个引用：各 DB 类方法末尾的 db.close() 只释放这一引用，不关闭其他线程正在使用的共享连接
		fileTransferDb.getDb().acquireReference();

		return fileTransferDb;
	}

	public UserInfo getUserInfo(){
		// Returns the cached row without a query when one is already loaded.
		return getUserInfoDb().getUserInfo();
	}
	
	public UserInfo reloadUserInfo(){
		// Always rereads the table, replacing the cached row.
		return getUserInfoDb().reloadUserInfo();
	}
}
