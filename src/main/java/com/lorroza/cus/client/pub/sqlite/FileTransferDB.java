/*
 * Keeps two SQLite tables on one shared connection: userpic for captured pictures and recordings,
 * and filetransfer as their upload queue. Save methods insert media rows into userpic with
 * TRANSFERSTATE 0. getTransferFileList and getTransferFileMapList first call transferFileList,
 * which copies each such row into filetransfer with state 1 and deletes the source row only when
 * the insert succeeds, and then read back the rows still pending. Upload progress is written back
 * by updateTransfer, and deleteTransfer removes a finished row. The other methods look up userpic
 * rows by STATE, task id and media type, some loading and scaling image files from external
 * storage. Several methods close the connection, so setDb must give an open one before the
 * instance is used again.
 */
package com.lorroza.cus.client.pub.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lorroza.cus.client.pub.entity.FileTransferInfo;
import com.lorroza.cus.client.pub.entity.ImageInfo;
import com.lorroza.cus.client.pub.entity.RecordInfo;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.DesFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.entity.PictureInfo;
import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * Wraps one SQLiteDatabase handle and holds no other state, so every call reads and writes the
 * tables directly.
 */
public class FileTransferDB {

	/**
	 * Connection used by every instance method; methods that call db.close() leave it closed, and
	 * setDb is the way to put an open handle back.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Upload queue table; rows reach it from userpic through transferFileList and leave it through
	 * deleteTransfer.
	 */
	private static final String TABLE_TRANSFER = "filetransfer";
	/**
	 * Table of captured pictures and recordings, keyed by the autoincrement Id and filtered by
	 * STATE, TASKID and MEDIA_TYPE.
	 */
	private static final String TABLE_PICTURE = "userpic";

	/**
	 * The handle is used as given; the constructor neither opens the database nor creates tables,
	 * so CreateTable must already have run on it.
	 */
	public FileTransferDB(SQLiteDatabase db) {
		this.db = db;

	}

	/**
	 * 文件传送 另一表 如果存在就不创建
	 * 
	 * @param db
	 */
	public static void CreateTable(SQLiteDatabase db) {
		// Creates each table only when it is absent, so calling this on every open leaves existing
		// rows alone; a table that already exists keeps its old columns, because this statement
		// does not alter it.
		db.execSQL("CREATE TABLE IF NOT EXISTS userpic (Id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"SIZE VARCHAR(20),PICTURENAME VARCHAR(50),STATE VARCHAR(4),TRANSFERSTATE int,FILESIZE long,XML VARCHAR(200),TASKID TEXT,MEDIA_TYPE INTEGER,TIME VARCHAR(20),CUSNAME VARCHAR(20), TASKTYPE " +
				"VARCHAR(20),SQLKEY VARCHAR(50),SQLTYPE VARCHAR(10))");
		// 文件传输上传
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRANSFER + "(Id INTEGER PRIMARY KEY AUTOINCREMENT,UPLOADURL VARCHAR(300),FILEPATH "
				+ "VARCHAR(100) ,FILENAME VARCHAR(100), " + "FILESIZE long,UPFILESIZE long,UPFILETYPE VARCHAR(5),TRANSFERSTATE int, "
				+ "ISCOMPLETE int, CREATEDATA VARCHAR(15) ,STARTDATE VARCHAR(15),ERRORMESSAGE VARCHAR(50),CUSNAME VARCHAR(20), TASKTYPE "
				+ "VARCHAR(20),SQLKEY VARCHAR(50),SQLTYPE VARCHAR(10),TASKID TEXT)");
	}

	/**
	 * Replaces the connection, which is needed after any method that closes it.
	 */
	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * 更新 上传文件
	 * 
	 * @param fileSize
	 * @param fileID
	 * @param state
	 */
	public void updateTransfer(long fileSize, int fileID, int state) {
		// Writes the uploaded byte count and the transfer state for one queue row. The Id is
		// passed as text because update takes string arguments, and an unknown Id changes no row.
		ContentValues values = new ContentValues();
		values.put(Filetransfer_Field.UPFILESIZE.getValue(), fileSize);
		values.put(Filetransfer_Field.TRANSFERSTATE.getValue(), state);
		db.update(TABLE_TRANSFER, values, "Id=?", new String[] { fileID + "" }); // 根据Id 更新已上传大小和转移状态
	}
	
	/**
	 * 更新 图片转移状态
	 * 
	 * @param fileID
	 * @param state
	 */
	public void updatePictureState(int fileID, int state) {
		// Only TRANSFERSTATE changes on the userpic row; setting it back to 0 makes
		// transferFileList pick the row up again on the next list call.
		ContentValues values = new ContentValues();
		values.put(Filetransfer_Field.TRANSFERSTATE.getValue(), state);
		db.update(TABLE_PICTURE, values, "Id=?", new String[] { fileID + "" }); // 根据Id 进行更新转移状态
	}

	/**
	 * 更新 已上传大小
	 * 
	 * @param fileSize
	 * @param fileID
	 */
	public void updateTransfer(long fileSize, int fileID) {
		// Progress-only form: TRANSFERSTATE keeps its current value.
		ContentValues values = new ContentValues();
		values.put(Filetransfer_Field.UPFILESIZE.getValue(), fileSize);
		db.update(TABLE_TRANSFER, values, "Id=?", new String[] { fileID + "" }); // 根据Id 更新已上传大小
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, and transferFileList uses that value to
	 * decide whether to delete the source row. TRANSFERSTATE is stored as 1 for every new row, and
	 * UPFILESIZE is left unset.
	 */
	public long insertIntoFileTransfer(String filePath, String upFileType, String transferState, String urlname, String createdata, long fileSize,
			String cusName, String taskType, String sqlKey, String sqlType, String TaskId) {

		ContentValues values = new ContentValues();
		values.put(Filetransfer_Field.FILEPATH.getValue(), filePath);
		values.put(Filetransfer_Field.UPFILETYPE.getValue(), upFileType);
		values.put(Filetransfer_Field.UPLOADURL.getValue(), urlname);
		values.put(Filetransfer_Field.CREATEDATA.getValue(), createdata);
		values.put(Filetransfer_Field.TRANSFERSTATE.getValue(), 1);
		values.put(Filetransfer_Field.FILESIZE.getValue(), fileSize);
		values.put(Filetransfer_Field.TASKTYPE.getValue(), taskType);
		values.put(Filetransfer_Field.CUSNAME.getValue(), cusName);
		values.put(Filetransfer_Field.SQLKEY.getValue(), sqlKey);
		values.put(Filetransfer_Field.SQLTYPE.getValue(), sqlType);
		values.put(Filetransfer_Field.TASKID.getValue(), TaskId);

		return db.insert(TABLE_TRANSFER, null, values);

	}

	/**
	 * 从 正常 表中 取 需转移的数据 至 传送表中(该表状态 为 未传送)
	 */
	public void transferFileList() {

		// The cursor is closed in finally, so an exception partway through still releases it. Rows
		// already moved stay moved, because each row is copied and deleted on its own, outside any
		// transaction.
		Cursor cursor = null;
		try {
			// 查询未传送出去的数据
			cursor = db.rawQuery("select * from userpic where " + Filetransfer_Field.TRANSFERSTATE.getValue() + " = ?", new String[] { "0" + "" });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// 插入传送表
					String pictureName = cursor.getString(cursor.getColumnIndex("PICTURENAME"));
					String state = cursor.getString(cursor.getColumnIndex("STATE"));
					String transferstate = cursor.getString(cursor.getColumnIndex("TRANSFERSTATE"));
					String fileName = cursor.getString(cursor.getColumnIndex("XML"));
					String createdata = cursor.getString(cursor.getColumnIndex("TIME"));
					String taskType = cursor.getString(cursor.getColumnIndex("TASKTYPE"));
					String cusName = cursor.getString(cursor.getColumnIndex("CUSNAME"));
					long tableSize = cursor.getLong(cursor.getColumnIndex("FILESIZE"));
					String sqlKey = cursor.getString(cursor.getColumnIndex("SQLKEY"));
					String sqlType = cursor.getString(cursor.getColumnIndex("SQLTYPE"));
					String taskId = cursor.getString(cursor.getColumnIndex("TASKID"));

					int id = cursor.getInt(cursor.getColumnIndex("Id"));

					// Arguments map by position: PICTURENAME becomes FILEPATH, STATE becomes
					// UPFILETYPE, XML becomes UPLOADURL and TIME becomes CREATEDATA, while
					// FILESIZE, CUSNAME, TASKTYPE, SQLKEY, SQLTYPE and TASKID keep their names.
					long i = insertIntoFileTransfer(pictureName, state, transferstate, fileName, createdata, tableSize, cusName, taskType, sqlKey, sqlType,
							taskId);

					// The source row is deleted only after a successful insert; when insert
					// returns -1 the row keeps TRANSFERSTATE 0 and is tried again on the next
					// call.
					if (i != -1) {

						// 删除正常表中
						delById(id);
						LoggerUtils.e("数据转移");
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 获得文件的size
	 * 
	 * @param sPath
	 *            文件路径
	 * @return 文件size
	 */
	public long getFileSize(String sPath)
	{
		// Returns 0 for a null path or a missing file, otherwise File.length(), so callers get the
		// current size on disk rather than the stored FILESIZE.
		long lsize = 0;
		if (sPath != null)
		{
			File File = new File(sPath);
			if (File.exists())
			{
				lsize = File.length();
			}
		}
		return lsize;
	}

	/**
	 * 查找出传送表 需传送的文件列表 (该文件传送状态为未传送，已传送未完成,且文件传送时不为空)
	 * 
	 * @return
	 */
	public List<FileTransferInfo> getTransferFileList() {

		// 查询传送表
		List<FileTransferInfo> list = null;

		// 传送正常表里的
		transferFileList();
		// transferFileList has already run, so newly captured media are in the queue. SQL gives
		// AND higher precedence than OR, so the filter reads TRANSFERSTATE = 1 OR (TRANSFERSTATE =
		// 2 AND FILESIZE > 0), and a state-1 row comes back whatever its FILESIZE. FILESIZE is
		// concatenated through the enum's default toString, which is the constant name and matches
		// its value.
		Cursor cursor = db.rawQuery("select * from " + TABLE_TRANSFER + " where " + Filetransfer_Field.TRANSFERSTATE.getValue() + " = ? or "
				+ Filetransfer_Field.TRANSFERSTATE.getValue() + " = ? and " + Filetransfer_Field.FILESIZE + " > ? ", new String[] { "1", "2", "0" });
		if (cursor != null) {
			list = new ArrayList<FileTransferInfo>();
			while (cursor.moveToNext()) {
				FileTransferInfo info = new FileTransferInfo();
				String uploadURL = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.UPLOADURL.getValue()));
				long upfileSize = cursor.getLong(cursor.getColumnIndex(Filetransfer_Field.UPFILESIZE.getValue()));
				info.setUploadURL(uploadURL);
				info.setUpFileSize(upfileSize);

				String filePath = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.FILEPATH.getValue()));
				info.setFilePath(filePath);

				int id = cursor.getInt(cursor.getColumnIndex("Id"));
				// FileTransferInfo stores the Id as a string.
				info.setId(id + "");

				String upFileType = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.UPFILETYPE.getValue()));
				info.setUpfileType(upFileType);

				int transferState = cursor.getInt(cursor.getColumnIndex(Filetransfer_Field.TRANSFERSTATE.getValue()));

				info.setTransferState(transferState);

				String taskType = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.TASKTYPE.getValue()));

				String cusName = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.CUSNAME.getValue()));
				info.setTaskType(taskType);
				info.setCusName(cusName);

				String sqlKey = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.SQLKEY.getValue()));
				info.setSqlKey(sqlKey);
				String sqlType = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.SQLTYPE.getValue()));
				info.setSqlType(sqlType);

				// fileSize comes from the file on disk, not from the FILESIZE column: a missing
				// file gives 0 while upFileSize keeps the stored progress.
				info.setFileSize(getFileSize(info.getFilePath()));

				list.add(info);

			}
			cursor.close();

		}

		return list;

	}

	/**
	 * 查找出传送表 需传送的文件列表 (该文件传送状态为未传送，已传送未完成,且文件传送时不为空)
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getTransferFileMapList() {

		// 查询传送表
		List<Map<String, Object>> list = null;

		// 传送正常表里的
		transferFileList();
		// Same pre-step and query as getTransferFileList, but each row becomes a map. Keys are the
		// column names except "ID", "sqlKey" and "sqlType", which callers must read by those exact
		// strings.
		Cursor cursor = db.rawQuery("select * from " + TABLE_TRANSFER + " where " + Filetransfer_Field.TRANSFERSTATE.getValue() + " = ? or "
				+ Filetransfer_Field.TRANSFERSTATE.getValue() + " = ? and " + Filetransfer_Field.FILESIZE + " > ? ", new String[] { "1", "2", "0" });
		if (cursor != null) {
			list = new ArrayList<Map<String, Object>>();
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				String uploadURL = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.UPLOADURL.getValue()));
				long upfileSize = cursor.getLong(cursor.getColumnIndex(Filetransfer_Field.UPFILESIZE.getValue()));
				map.put(Filetransfer_Field.UPLOADURL.getValue(), uploadURL);
				map.put(Filetransfer_Field.UPFILESIZE.getValue(), upfileSize);
				String filePath = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.FILEPATH.getValue()));
				map.put(Filetransfer_Field.FILEPATH.getValue(), filePath);
				int id = cursor.getInt(cursor.getColumnIndex("Id"));
				map.put("ID", id + "");
				String upFileType = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.UPFILETYPE.getValue()));
				map.put(Filetransfer_Field.UPFILETYPE.getValue(), upFileType);
				int transferState = cursor.getInt(cursor.getColumnIndex(Filetransfer_Field.TRANSFERSTATE.getValue()));
				map.put(Filetransfer_Field.TRANSFERSTATE.getValue(), transferState);
				String taskType = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.TASKTYPE.getValue()));
				String cusName = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.CUSNAME.getValue()));
				map.put(Filetransfer_Field.TASKTYPE.getValue(), taskType);
				map.put(Filetransfer_Field.CUSNAME.getValue(), cusName);
				String sqlKey = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.SQLKEY.getValue()));
				map.put("sqlKey", sqlKey);
				String sqlType = cursor.getString(cursor.getColumnIndex(Filetransfer_Field.SQLTYPE.getValue()));
				map.put("sqlType", sqlType);
				// The "FILESIZE" key holds the on-disk length. String.valueOf turns a null
				// FILEPATH into the text "null" rather than null, so getFileSize checks a file of
				// that name.
				map.put("FILESIZE", getFileSize(String.valueOf(map.get(Filetransfer_Field.FILEPATH.getValue()))));
				// TASKID is returned only in this map form.
				map.put(Filetransfer_Field.TASKID.getValue(), cursor.getString(cursor.getColumnIndex(Filetransfer_Field.TASKID.getValue())));
				list.add(map);

			}
			cursor.close();

		}
		return list;
	}

	/**
	 * 传送完成删除表中信息
	 * 
	 * @param id
	 */
	public void deleteTransfer(int id) {
		// Removes a finished upload; an Id that is not present deletes nothing.
		db.delete(TABLE_TRANSFER, "Id=?", new String[] { id + "" });

	}

	/**
	 * Returns the number of userpic rows deleted, 1 when the Id exists and 0 otherwise, because Id
	 * is the primary key.
	 */
	public int deleteFile(int Id) {
		String sql = "Id=?";
		String[] arr = { String.valueOf(Id) };
		int f = db.delete(TABLE_PICTURE, sql, arr);
		return f;
	}

	// 保存图片路径到表
	@SuppressWarnings("static-access")
	public void savePicture1(Bitmap bm, String name, String state) {
		// The bitmap is compressed to PNG only to measure it: SIZE is the byte count divided by
		// 1024 with integer division, e.g. 2500 bytes gives "2KB". MEDIA_TYPE is the count of rows
		// already in this state plus one, e.g. 3 existing rows give 4. TRANSFERSTATE is left null,
		// so transferFileList, which selects state 0, does not pick these rows up.
		ContentValues values = new ContentValues();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int count = picCountnew(state);
		LoggerUtils.i("用户已存图片张数=" + count);
		values.put("PICTURENAME", name);
		values.put("MEDIA_TYPE", (count + 1));
		values.put("SIZE", baos.toByteArray().length / 1024 + "KB");
		values.put("STATE", state);
		values.put("XML", "请输入图片说明");
		db.insert(TABLE_PICTURE, null, values);
		LoggerUtils.i("保存图片===bitmap=" + ((bm == null) ? "空" : "不为空") + "\n" + "name=" + name + "\n" + "state=" + state);
	}

	// 保存图片路径到表
	public void savePicture1(Bitmap bm, String name, String state, String xml, long fileSize, String cusName, String taskType) {
		// TIME is stamped from the local clock as yyyy-MM-dd HH:mm:ss, a fixed-width format whose
		// text order matches time order, which the "order by time" queries depend on. The key
		// "size" reaches the SIZE column because SQLite matches column names without regard to
		// case. TRANSFERSTATE 0 queues the row on the next transferFileList.
		ContentValues values = new ContentValues();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(new java.util.Date());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		values.put("PICTURENAME", name);
		values.put("size", baos.toByteArray().length / 1024 + "KB");
		values.put("STATE", state);
		values.put("XML", xml);
		values.put("TIME", time);
		values.put("TRANSFERSTATE", 0);
		values.put("FILESIZE", fileSize);
		values.put("CUSNAME", cusName);
		values.put("TASKTYPE", taskType);
		db.insert(TABLE_PICTURE, null, values);
	}

	// 查询指定图片的说明
	public String queryDesc(String state, String picname) {
		// Returns the XML text of the first row matching state and name, or null when none match:
		// on an empty cursor moveToFirst leaves the position equal to the count, 0, so the branch
		// is skipped.
		String str = null;
		String[] colums = { "XML" };
		Cursor cursor = db.query(TABLE_PICTURE, colums, "STATE=? and PICTURENAME=?", new String[] { state, picname }, null, null, null);
		cursor.moveToFirst();
		if (cursor.getPosition() != cursor.getCount()) {
			str = cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		return str;
	}

	/**
	 * Like the second savePicture1, but SIZE comes from the given filesize (5000 bytes gives
	 * "4KB") and the task, media type and SQL columns are filled, so getMediaTypeCount, Record and
	 * getPictureInfos can find the row by task.
	 */
	public void savePictureInfo(String taskid, int mediaType, long filesize, String name, String state, String xml, String cusName, String taskType,
			String sqlKey, String sqlType) {
		ContentValues values = new ContentValues();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(new java.util.Date());
		values.put("PICTURENAME", name);
		values.put("size", (filesize / 1024) + "KB");
		values.put("STATE", state);
		values.put("XML", xml);
		values.put("TIME", time);
		values.put("TRANSFERSTATE", 0);
		values.put("FILESIZE", filesize);
		values.put("CUSNAME", cusName);
		values.put("TASKTYPE", taskType);
		values.put("TASKID", taskid);
		values.put("MEDIA_TYPE", mediaType);
		values.put("SQLKEY", sqlKey);
		values.put("SQLTYPE", sqlType);
		db.insert(TABLE_PICTURE, null, values);
	}

	// 获得指定图片
	public byte[] queryImagenew(int _id, Context context, String state, String filename) {
		// _id is a position among the rows with this state in cursor order, not the Id column; a
		// position outside 0..count-1 returns null. filename is appended to the external files
		// path as plain text, so it needs its own leading separator.
		byte[] data = null;
		File storageDir = new File(context.getExternalFilesDir("").getAbsolutePath() + filename);
		String[] str = { "Id", "PICTURENAME" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=?", new String[] { state }, null, null, null);
		cursor.moveToFirst();
		int counts = cursor.getCount();
		for (int i = 0; i < counts; i++) {
			if (i == _id) {
				int columnIndexPi = cursor.getColumnIndex("PICTURENAME");
				String imageFileName = storageDir + "/" + cursor.getString(columnIndexPi);
				try {
					FileInputStream fis = new FileInputStream(imageFileName);
					// The buffer is sized from available() and filled by one read; any failure is
					// only logged, and the loop goes on.
					data = new byte[fis.available()];
					fis.read(data);
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		return data;
	}

	public void updateAttachment(ImageInfo info) {
		// Marks one picture as 00C, the state that getImageTimeOutList also gives to the rows it
		// times out.
		db.execSQL("update  userpic  set STATE='00C'  where " + "id =? ", new String[] { info.getId() });
	}

	/**
	 * Returns one entry per row in this state, in cursor order. filename is prefixed to the stored
	 * name as plain text to build the path, so it must end with a separator.
	 */
	public PictureInfo[] querynew(String state, String filename) {

		String[] str = { "Id", "PICTURENAME", "XML" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=?", new String[] { state }, null, null, null);
		cursor.moveToFirst();
		int counts = cursor.getCount();
		PictureInfo[] info = new PictureInfo[counts];

		for (int i = 0; i < counts; i++) {
			info[i] = new PictureInfo();
			int columnIndexPi = cursor.getColumnIndex("PICTURENAME");
			int columnIndexXml = cursor.getColumnIndex("XML");

			String storepath = cursor.getString(columnIndexPi);
			String xml = cursor.getString(columnIndexXml);
			info[i].setFilePath(filename + storepath);
			info[i].setPicName(storepath);
			info[i].setDesc(xml);
			info[i].setId(cursor.getInt(cursor.getColumnIndex("Id")));
			cursor.moveToNext();
		}
		cursor.close();
		return info;
	}

	/**
	 * 查询状态
	 * 
	 * @param state
	 * @return
	 */
	public List<ImageInfo> getImageList(String state) {

		List<ImageInfo> list = new ArrayList<ImageInfo>();
		// Rows in STATE 00 or 00A, newest first. "order by time" compares the TIME text, which
		// sorts by time because of its fixed-width format, and rows with a null TIME come last in
		// descending order.
		String sql = "select PICTURENAME,STATE,XML,TIME ,Id from userpic " + "where STATE in ('00','00A') order by time desc";
		Cursor cursor = db.rawQuery(sql, null);
		int t = 0;
		while (cursor.moveToNext()) {
			ImageInfo info = new ImageInfo();
			info.setImagePath(cursor.getString(0));
			info.setImageTime(cursor.getString(3));
			info.setState(cursor.getString(1));
			info.setXml(cursor.getString(2));
			info.setId(cursor.getString(4));
			list.add(t, info);
			t++;

		}
		cursor.close();

		return list;

	}
	
	/**
	 * 查询状态
	 * 
	 * @param state
	 * @return
	 */
	public List<ImageInfo> getImageListHasNet(String state) {

		List<ImageInfo> list = new ArrayList<ImageInfo>();
		// Unlike getImageList, the state filter is bound from the argument.
		String sql = "select PICTURENAME,STATE,XML,TIME ,Id from userpic " + "where STATE=? order by time desc";
		Cursor cursor = db.rawQuery(sql, new String[] { state });
		int t = 0;
		while (cursor.moveToNext()) {
			ImageInfo info = new ImageInfo();
			info.setImagePath(cursor.getString(0));
			info.setId(cursor.getString(4));
			info.setState(cursor.getString(1));
			info.setXml(cursor.getString(2));
			info.setImageTime(cursor.getString(3));
			list.add(t, info);
			t++;
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询超时的拍照信息
	 * 
	 * @param state
	 * @return
	 */
	public List<ImageInfo> getImageTimeOutList(String state) {

		// Picks 00 and 00A rows more than 60 seconds old, then sets them to 00C so a second call
		// does not return them again. The current time is formatted and parsed back so it is cut
		// to whole seconds like TIME. Example: a row stamped 90 seconds ago gives a = 90000, above
		// 60000, and is included; one stamped exactly 60 seconds ago gives 60000 and is not.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curDate = formatter.format(new java.util.Date());

		List<ImageInfo> list = new ArrayList<ImageInfo>();
		String sql = "select PICTURENAME,STATE,XML,TIME,Id from userpic " + "where STATE  in ('00','00A')  order by time desc";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			try {
				// A TIME that cannot be parsed skips only that row, with the ParseException
				// logged.
				Long a = formatter.parse(curDate).getTime() - formatter.parse(cursor.getString(3)).getTime();
				if (a > 1000 * 60) {
					ImageInfo info = new ImageInfo();
					info.setImagePath(cursor.getString(0));
					info.setImageTime(cursor.getString(3));
					info.setState(cursor.getString(1));
					info.setXml(cursor.getString(2));
					info.setId(cursor.getString(4));
					list.add(info);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		// 超时的记录状态改为00C
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				db.execSQL("update  userpic  set STATE='00C'  where " + "Id =? ", new String[] { list.get(i).getId() });
			}
		}
		return list;
	}

	/**
	 * Deletes every userpic row in that state.
	 */
	public void delByState(String state) {
		db.execSQL("delete from userpic where STATE=?", new String[] { state });
	}

	/**
	 * 根据图片名称删除图片
	 * 
	 * @param picName
	 *            图片名称
	 * @param deletePicture
	 *            是否删除图片文件
	 */
	public void deleteByPicName(String picName, Boolean deletePicture) {
		// Closes the shared connection after the delete, so this instance needs setDb before
		// further use. The name is passed to CommUtil.deleteFile only when deletePicture is true;
		// a null Boolean throws on unboxing, after the row is already gone.
		db.delete(TABLE_PICTURE, "PICTURENAME=?", new String[] { picName });
		db.close();
		if (deletePicture) {
			CommUtil.deleteFile(picName);
		}
	}

	// 根据id删除
	public void delById(int Id) {
		// The Id is an int, so the text joined into the SQL can only be a number.
		db.execSQL("delete from userpic where Id=" + Id);

	}

	// 更新指定名字的图片说明
	public void updateDesc(String desc, String state, String picturename) {
		// Every row with this state and name gets the new description.
		ContentValues values = new ContentValues();
		values.put("XML", desc);
		db.update(TABLE_PICTURE, values, "STATE=? and PICTURENAME=?", new String[] { state, picturename });
	}

	/**
	 * One record per row in this state, in cursor order; the SIZE text is stored in the record's
	 * time field.
	 */
	public RecordInfo[] Record(String state) {

		String[] str = { "Id", "PICTURENAME", "SIZE" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=?", new String[] { state }, null, null, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		RecordInfo[] record = new RecordInfo[count];
		for (int i = 0; i < count; i++) {
			record[i] = new RecordInfo();
			int index = cursor.getColumnIndex("PICTURENAME");
			int indexSize = cursor.getColumnIndex("SIZE");
			int indexId = cursor.getColumnIndex("Id");
			String picName = cursor.getString(index);
			String size = cursor.getString(indexSize);
			int Id = cursor.getInt(indexId);
			record[i].setPicName(picName);
			record[i].setTime(size);
			record[i].setId(Id);
			cursor.moveToNext();
		}
		cursor.close();
		return record;
	}

	/**
	 * Counts the rows in a state; the first savePicture1 uses this count to number MEDIA_TYPE.
	 */
	public int picCountnew(String state) {
		String[] column = { "Id" };
		Cursor cursor = db.query(TABLE_PICTURE, column, "STATE=?", new String[] { state }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 根据媒体类型获取媒体数量
	 * 
	 * @return
	 */
	@SuppressWarnings("static-access")
	public int getMediaTypeCount(String taskid, int mediaType) {
		// count(*) yields exactly one row, so the loop reads it once; count stays 0 only if no row
		// comes back. mediaType is bound as text, which SQLite converts when comparing with the
		// INTEGER column. The connection is closed before returning.
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_PICTURE + " where " + "TASKID=? and MEDIA_TYPE=?", new String[] { taskid,
				String.valueOf(mediaType) });
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 获得指定任务、状态和媒体类型的记录
	 * 
	 * @param taskId
	 * @param state
	 * @param mediaType
	 * @return
	 */
	@SuppressWarnings("static-access")
	public List<RecordInfo> Record(String taskId, String state, int mediaType) {
		// Same filter as getPictureInfos; SIZE goes into the time field, and db is closed before
		// returning.
		List<RecordInfo> recordList = new ArrayList<RecordInfo>();
		String[] str = { "Id", "PICTURENAME", "SIZE" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=? and TASKID=? and MEDIA_TYPE=?", new String[] { state, taskId,
				String.valueOf(mediaType) }, null, null, null);
		RecordInfo record = null;
		while (cursor.moveToNext()) {
			record = new RecordInfo();
			record.setId(cursor.getInt(cursor.getColumnIndex("Id")));
			record.setPicName(cursor.getString(cursor.getColumnIndex("PICTURENAME")));
			record.setTime(cursor.getString(cursor.getColumnIndex("SIZE")));
			recordList.add(record);
		}
		cursor.close();
		db.close();
		return recordList;
	}

	/**
	 * 获得指定任务、状态和媒体类型的图片
	 * 
	 * @param taskId
	 * @param state
	 * @param mediaType
	 * @return
	 */
	@SuppressWarnings("static-access")
	public List<ImageInfo> getPictureInfos(String taskId, String state, int mediaType) {
		// Returns the Id, name and TIME of each matching row in cursor order, then closes db, so a
		// later call on this instance needs setDb first.
		List<ImageInfo> pictureInfos = new ArrayList<ImageInfo>();
		String[] str = { "Id", "PICTURENAME", "TIME" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=? and TASKID=? and MEDIA_TYPE=?", new String[] { state, taskId,
				String.valueOf(mediaType) }, null, null, null);
		ImageInfo pictureInfo = null;
		while (cursor.moveToNext()) {
			pictureInfo = new ImageInfo();
			pictureInfo.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("Id"))));
			pictureInfo.setImagePath(cursor.getString(cursor.getColumnIndex("PICTURENAME")));
			pictureInfo.setImageTime(cursor.getString(cursor.getColumnIndex("TIME")));
			pictureInfos.add(pictureInfo);
		}
		cursor.close();
		db.close();
		return pictureInfos;
	}

	// 保存录音路径到表
	public void saveRecordPath(String taskId, int mediaType, String pictureName, String state, String size, String fileName, long fileSize,
			String cusName, String taskType) {
		// Stores a recording in userpic with TRANSFERSTATE 0, so it joins the upload queue on the
		// next transferFileList. SIZE is the caller's text as given, and XML holds fileName.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(new java.util.Date());

		ContentValues values = new ContentValues();
		values.put("PICTURENAME", pictureName);
		values.put("SIZE", size);
		values.put("XML", fileName);
		values.put("TIME", time);
		values.put("STATE", state);
		values.put("TRANSFERSTATE", 0);
		values.put("FILESIZE", fileSize);
		values.put("CUSNAME", cusName);
		values.put("TASKTYPE", taskType);
		values.put("TASKID", taskId);
		values.put("MEDIA_TYPE", mediaType);
		db.insert(TABLE_PICTURE, null, values);
	}

	/**
	 * _id is a row position among the rows in this state, not the Id column; a position outside
	 * the rows makes getString throw.
	 */
	public String queryphotosize(int _id, String state) {
		String[] str = { "SIZE" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=?", new String[] { state }, null, null, null);
		cursor.moveToPosition(_id);
		int indexSize = cursor.getColumnIndex("SIZE");
		String sizestr = cursor.getString(indexSize);
		cursor.close();
		return sizestr;
	}

	/**
	 * Same positional lookup as queryphotosize, returning PICTURENAME instead of SIZE.
	 */
	public String queryimagename(int _id, String state) {
		String[] colums = { "PICTURENAME" };
		Cursor cursor = db.query(TABLE_PICTURE, colums, "STATE=?", new String[] { state }, null, null, null);
		cursor.moveToPosition(_id);
		int columnIndexName = cursor.getColumnIndex("PICTURENAME");
		String imagename = cursor.getString(columnIndexName);
		cursor.close();
		return imagename;
	}

	// 获得指定图片
	public PictureInfo[] querybitmap(String state, Context context, int desWidth, int desHeight, String path) {
		// Returns an array as long as the row count; a slot stays null when its file is missing or
		// fails to decode. Files are looked up under the external files path plus path, and File
		// joins that directory to the stored name with a separator.
		PictureInfo[] pictureInfos = null;
		File storageDir = new File(context.getExternalFilesDir("").getAbsolutePath() + path);
		String[] str = { "Id", "PICTURENAME" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=?", new String[] { state }, null, null, null);
		cursor.moveToFirst();
		int counts = cursor.getCount();
		pictureInfos = new PictureInfo[counts];
		for (int i = 0; i < counts; i++) {

			int columnIndexPi = cursor.getColumnIndex("PICTURENAME");
			String imageFileName = cursor.getString(columnIndexPi);
			File imageFile = new File(storageDir, cursor.getString(columnIndexPi));
			if (imageFile.exists()) {
				Uri uri = Uri.fromFile(imageFile);
				System.out.println("uri=" + uri);
				try {
					InputStream is = context.getContentResolver().openInputStream(uri);
					Bitmap bitmapOriginal = BitmapFactory.decodeStream(is);
					is.close();
					System.out.println("bitmapOriginal=" + bitmapOriginal);
					if (bitmapOriginal != null) {
						// Scaled to exactly desWidth x desHeight without keeping the aspect ratio.
						// The original is recycled once the copy exists; a picture already at that
						// size comes back as the same bitmap and stays.
						Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmapOriginal, desWidth, desHeight, true);
						if (bitmapScale != bitmapOriginal) {
							bitmapOriginal.recycle();
						}
						pictureInfos[i] = new PictureInfo();
						pictureInfos[i].setBitMap(bitmapScale);
						pictureInfos[i].setPicName(imageFileName);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		return pictureInfos;
	}

	// 获得指定图片
	public Bitmap[] querybitmapOld(String state, Context context, int desWidth, int desHeight, String path) {
		// Same shape as querybitmap, but PICTURENAME is used as a full path. Each file goes to
		// desFile.decrypt with a second path made by replacing every "jpg" in the name with "png".
		// A slot stays null when the file is missing, the result is null or an exception is
		// thrown.
		Bitmap bitmap[] = null;

		File storageDir = new File(context.getExternalFilesDir("").getAbsolutePath() + path);
		String[] str = { "Id", "PICTURENAME" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=?", new String[] { state }, null, null, null);
		cursor.moveToFirst();
		int counts = cursor.getCount();
		bitmap = new Bitmap[counts];

		// One DesFile is built from CrashApplication.getKey() and reused for every row.
		String key = CrashApplication.getKey();
		DesFile desFile = new DesFile(key);

		for (int i = 0; i < counts; i++) {
			int columnIndexPi = cursor.getColumnIndex("PICTURENAME");
			String imageFileName = cursor.getString(columnIndexPi);
			File imageFile = new File(cursor.getString(columnIndexPi));

			if (imageFile.exists()) {

				try {
					Bitmap bitmapOriginal = desFile.decrypt(imageFileName, imageFileName.replace("jpg", "png"));
					if (bitmapOriginal != null) {
						Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmapOriginal, desWidth, desHeight, true);

						if (bitmapScale != bitmapOriginal) {
							bitmapOriginal.recycle();
						}
						bitmap[i] = bitmapScale;

					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		return bitmap;
	}

	/**
	 * Counts the rows in this state without reading their contents.
	 */
	public int querybitmapCount(String state) {
		String[] str = { "Id", "PICTURENAME" };
		Cursor cursor = db.query(TABLE_PICTURE, str, "STATE=?", new String[] { state }, null, null, null);

		int counts = cursor.getCount();
		cursor.close();
		return counts;
	}

	/**
	 * Column names of filetransfer; each value equals its constant name, so getValue() and the
	 * default toString() give the same text.
	 */
	public enum Filetransfer_Field {

		ID("ID"),

		UPLOADURL("UPLOADURL"),

		FILEPATH("FILEPATH"),

		FILENAME("FILENAME"),

		FILESIZE("FILESIZE"),

		UPFILESIZE("UPFILESIZE"),

		UPFILETYPE("UPFILETYPE"),

		TRANSFERSTATE("TRANSFERSTATE"),

		ISCOMPLETE("ISCOMPLETE"),

		CREATEDATA("CREATEDATA"),

		STARTDATE("STARTDATE"),

		ERRORMESSAGE("ERRORMESSAGE"),

		CUSNAME("CUSNAME"),

		TASKTYPE("TASKTYPE"),

		SQLKEY("SQLKEY"),

		SQLTYPE("SQLTYPE"),

		TASKID("TASKID");

		private String nCode;

		private Filetransfer_Field(String nCode) {
			this.nCode = nCode;
		}

		public String getValue() {
			return this.nCode;
		}

	}

}
