/*
 * Manages the userlogin table, where the first row holds the logged-in user. The table is created
 * with every column, and older databases get their missing columns through ALTER TABLE. The row is
 * read into a cached UserInfo when the object is built and again on reloadUserInfo. The query
 * methods read only that cache. Each method that touches the database closes db at the end,
 * pairing with the reference DatabaseHelper.getUserInfoDb acquires.
 */
package com.lorroza.cus.client.pub.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorroza.cus.client.pub.entity.UserInfo;

public class UserInfoDB {
	private static final String TABLE_NAME = "userlogin";
	/**
	 * Never created here; it is only dropped during upgrades.
	 */
	private static final String TABLE_STATE = "userstate"; //客户对于的状态信息表,暂时不需要该表

	public static void CreateTable(SQLiteDatabase db) {
		// New installs get the columns onUpgrade adds, so onUpgrade matters only for older files.
		db.execSQL("CREATE TABLE IF NOT EXISTS userlogin (" + "userId VARCHAR(32) PRIMARY KEY," + "compId VARCHAR(32)," // 暂时登录为空
				+ "telphone VARCHAR(20),"
				+ " userpwd VARCHAR(50),"
				+ "roletype VARCHAR(3),"
				+ "signtype VARCHAR(2),"
				+ "width VARCHAR(4),"
				+ "heigth VARCHAR(4),"
				+ "ziplevel VARCHAR(2)," + "loctype VARCHAR(4)," + "sessionId VARCHAR(32),"
				+ "suserName VARCHAR(32)," + "autoLogin VARCHAR(1)," + "updateTag VARCHAR(2)"
				+ ",remind VARCHAR(4)," + "employeeFileId VARCHAR(50))");
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks are cumulative: a version 1 database runs both and gains autoLogin, updateTag
		// and remind, then employeeFileId; version 2 runs only the second block.
		if (oldVersion <=1){ //需注意新老版本的userlogin
			db.execSQL(" ALTER TABLE " + TABLE_NAME + " ADD autoLogin VARCHAR(1)");
			db.execSQL(" ALTER TABLE " + TABLE_NAME + " ADD updateTag VARCHAR(2)");
			db.execSQL(" ALTER TABLE " + TABLE_NAME + " ADD remind VARCHAR(4)");
			db.execSQL(" drop table if exists "+ TABLE_STATE);
		}

		if (oldVersion <=2){ //需注意新老版本的userlogin
			// SQLite rejects adding a column that already exists, so each block must cover only
			// versions that lacked it.
			db.execSQL(" ALTER TABLE " + TABLE_NAME + " ADD employeeFileId VARCHAR(50)");
			db.execSQL(" drop table if exists "+ TABLE_STATE);
		}
	}

	private SQLiteDatabase db = null;
	/**
	 * Cache of the first row; holds an empty UserInfo when the table has no rows.
	 */
	private UserInfo userInfo;
	
	public UserInfoDB(SQLiteDatabase db) {
		this.db = db;
		
		// userInfo is always null in a new object, so construction always queries the table.
		if (userInfo == null) {
			getUserInfoFromDb();
		}
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public SQLiteDatabase getDb() {
		return db;
	}
	
	public UserInfo getUserInfo(){
		if (userInfo == null){
			getUserInfoFromDb();
		}
		return userInfo;
	}
	
	public UserInfo reloadUserInfo(){
		getUserInfoFromDb();
		return userInfo;
	}
	
	private void getUserInfoFromDb(){
		// A new object each time, so a UserInfo returned earlier keeps its old values.
		userInfo = new UserInfo();
		
		String[] columns = new String[] { "userId", "suserName", "compId", "telphone",
				"userpwd", "roletype", "signtype", "width", "heigth", "ziplevel",
				"loctype", "sessionId", "autoLogin", "updateTag", "remind", "employeeFileId"}; //需注意新老版本的userlogin
		Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);
		c.moveToFirst();
		
		// On an empty table, moveToFirst leaves position 0 equal to count 0, so the fields stay
		// unset; with one row, position 0 differs from count 1.
		if (c.getPosition() != c.getCount()) {
			int i = 0;
			// The index follows the columns array, not the table layout, so reordering that array
			// means reordering these setters.
			userInfo.setUserId(c.getString(i++));
			userInfo.setUserName(c.getString(i++));
			userInfo.setCompId(c.getString(i++));
			userInfo.setTelphone(c.getString(i++));
			userInfo.setUserpwd(c.getString(i++));
			userInfo.setRoletype(c.getString(i++));
			// signtype is not read
			i++;
			userInfo.setWidth(c.getString(i++));
			userInfo.setHeigth(c.getString(i++));
			userInfo.setZiplevel(c.getString(i++));
			userInfo.setLoctype(c.getString(i++));
			userInfo.setSessionId(c.getString(i++));
			userInfo.setAutoLogin(c.getString(i++));
			userInfo.setUpdateTag(c.getString(i++));
			userInfo.setRemind(c.getString(i++));
			userInfo.setEmployeeFileId(c.getString(i++));

			c.moveToNext();
		}
		c.close();

		if (db != null) {
			db.close();
		}
	}

	public String queryUserId() {
		// Reads the cache only; changes written by the update methods appear after reloadUserInfo.
		return userInfo.getUserId();
	}
	
	public String queryCompId() {
		return userInfo.getCompId();
	}

	public String queryTlephone() {
		return userInfo.getTelphone();
	}
	
	public String queryUserName() {
		return userInfo.getUserName();
	}

	public int insertUser(String userId, String compId, String telphone, String userpwd, String roletype,
			String width, String heigth,
			String ziplevel, String loctype, String sessionId, String suserName,
			String autoLogin, String updateTag, String remind, String employeeFileId) {

		ContentValues value = new ContentValues();
		value.put("userId", userId);
		value.put("compId", compId);
		value.put("telphone", telphone);
		value.put("userpwd", userpwd);
		value.put("roletype", roletype);
		// signtype is always stored as "1"; there is no parameter for it.
		value.put("signtype", "1");
		value.put("width", width);
		value.put("heigth", heigth);
		value.put("ziplevel", ziplevel);
		value.put("loctype", loctype);
		value.put("sessionId", sessionId);
		value.put("suserName", suserName);
		value.put("autoLogin", autoLogin);
		value.put("updateTag", updateTag);
		value.put("remind", remind);
		value.put("employeeFileId", employeeFileId);

		// insert returns -1 on failure, for example when userId repeats the primary key.
		int result = (int) (db.insert(TABLE_NAME, null, value));
		
		if (db != null) {
			db.close();
		}
		return result;
	}

	public int updateUserPwd(String telphone, String userpwd) {

		ContentValues value = new ContentValues();
		value.put("userpwd", userpwd);
		// Changes every row with that telephone and returns how many were changed.
		int pwd = db.update(TABLE_NAME, value, "telphone=?", new String[] { telphone });

		if (db != null) {
			db.close();
		}
		return pwd;
	}

	public int updateField(String key, String keyValue, String userId) {
		ContentValues value = new ContentValues();
		value.put(key, keyValue);
		// key is a raw column name; the enum overload below limits keys to known columns.
		int pwd = db.update(TABLE_NAME, value, "userId=?", new String[] { userId });

		if (db != null) {
			db.close();
		}
		return pwd;
	}
	
	/**
	 * Maps each constant to its column name; height maps to the column as spelled, "heigth".
	 */
	public enum UserInfoDB_Field{ //用户关系表字段
		userId("userId"),
		compId("compId"),
		telphone("telphone"),
		userpwd("userpwd"),
		roletype("roletype"),
		signtype("signtype"),
		width("width"),
		height("heigth"),
		ziplevel("ziplevel"),
		loctype("loctype"),
		sessionId("sessionId"),
		employeeFileId("employeeFileId"),
		suserName("suserName"),
		remind("remind"),
		updateTag("updateTag"),
		autoLogin("autoLogin");

		private String nCode;

		private UserInfoDB_Field(String nCode) {
			this.nCode = nCode;
		}
		public String getValue(){
			return this.nCode;
		}
	}
	
	public int updateField(UserInfoDB_Field key, String keyValue, String userId) {
		ContentValues value = new ContentValues();
		value.put(key.getValue(), keyValue);
		int pwd = db.update(TABLE_NAME, value, "userId=?", new String[] { userId });

		if (db != null) {
			db.close();
		}
		return pwd;
	}
	
	public int updateField(UserInfoDB_Field key, String keyValue) {
		ContentValues value = new ContentValues();
		value.put(key.getValue(), keyValue);
		// A null where clause updates every row in the table.
		int pwd = db.update(TABLE_NAME, value, null, null);

		if (db != null) {
			db.close();
		}
		return pwd;
	}

	public int delUser(String userid) {
		// Clears the whole table and returns the number of rows removed; the cache still holds the
		// old row until reloadUserInfo.
		int result = db.delete(TABLE_NAME, null, null);

		if (db != null) {
			db.close();
		}

		return result;
	}
	
	public int updateUserPhoSize(String userid, String width, String height) {

		ContentValues value = new ContentValues();
		value.put("width", width);
		value.put("heigth", height);
		// Sets both size columns for that user and returns the number of rows changed.
		int UserPhoSize = db.update(TABLE_NAME, value, "userId=?",
				new String[] { userid });

		if (db != null) {
			db.close();
		}
		return UserPhoSize;
	}
}
