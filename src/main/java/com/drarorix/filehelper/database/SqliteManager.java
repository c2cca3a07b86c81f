/*
 * Wraps one SQLite table of file records (name, integer type, path, time, size) with insert,
 * update, delete and query helpers. open() must run before any other call, since it creates the
 * helper and the writable database that every method uses. close() drops both, so a later call
 * needs open() again. Queries return cursors over the five data columns, and the ordered ones put
 * the highest _id first.
 */
package com.drarorix.filehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteManager {
	/** 名字 */
	public static final String FIELD_NAME = "name";	
	public static final String FIELD_TYPE = "filetype";
	/** 路径 */
	public static final String FIELD_PATH = "path";
	/** 时间 */
	public static final String FIELD_TIME = "time";
	/** 大小 */
	public static final String FIELD_SIZE = "size";	
	public static final String FIELD_ID = "_id";
	/** 数据表字段 */
	public static final String[] FIELD_TABEL = {FIELD_NAME,FIELD_TYPE,FIELD_PATH,FIELD_TIME,FIELD_SIZE };
	/** 数据库名称 */
	public static final String NAMA_DATABASE = "filehelper.db";
	/** 数据库版本号 */
	public static final int VERSI_DATABASE = 1;
	/** 数据表名 */
	public static final String NAMA_TABEL = "fileInfo";

	/** 数据库构建语句 */
	private static class SqliteManagerHelper extends SQLiteOpenHelper {
		/** 建立表语句 */
		private static final String CREATE_TABEL = "create table " + NAMA_TABEL
				+ " (" 
				+ FIELD_ID +" integer primary key autoincrement, "
				+ FIELD_NAME + " text not null, "
				+ FIELD_TYPE + " integer,"
				+ FIELD_PATH + " text not null , "
				+ FIELD_TIME + " text not null , "
				+ FIELD_SIZE + " text not null );";
			

		public SqliteManagerHelper(Context context) {
			// With version 1, onCreate runs when the database file does not exist yet; onUpgrade
			// is only called if this number is raised.
			super(context, NAMA_DATABASE, null, VERSI_DATABASE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建表
				db.execSQL(CREATE_TABEL);
			

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int versiLama, int versiBaru) {
		}

	}

	private Context crudContext;
	private SQLiteDatabase crudDatabase;
	private SqliteManagerHelper crudHelper;

	/**
	 * 构造函数
	 */
	public SqliteManager(Context context) {
		this.crudContext = context;
	}

	/** 打开数据库 */
	public void open() throws SQLException {
		crudHelper = new SqliteManagerHelper(crudContext);
		crudDatabase = crudHelper.getWritableDatabase();
	}

	/** 关闭数据库 */
	public synchronized void close() {
		crudHelper.close();
		crudHelper = null;
		crudDatabase = null;
	}

	/** 插入data */
	public long insertData(String name, int type,String path, String time, String size) {
		// Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed.
		return insertData(ambilData(name,  type,path, time, size));
	}

	/** 插入data */
	private long insertData(ContentValues values) {
		return crudDatabase.insert(NAMA_TABEL, null, values);
	}

	/** 更新记录 */
	public boolean updateData(long index, ContentValues values) {
		// True when at least one row with this _id changed; the id is a long concatenated into the
		// where clause.
		return crudDatabase.update(NAMA_TABEL, values, FIELD_ID + "=" + index,
				null)>0?true:false;
	}

	/** 删除记录 */
	public boolean deleteById(long index) {
		return crudDatabase.delete(NAMA_TABEL, FIELD_ID + "=" + index, null)>0?true:false;
	}

	/** 删除记录 */
	public boolean deleteByName(String name) {
		// The name is bound as an argument, every row with exactly that name is deleted, and true
		// means at least one was.
		String whereClause =  FIELD_NAME + "= ?";
	     String[] whereArgs = {name};
		return crudDatabase.delete(NAMA_TABEL,  whereClause, whereArgs)>0?true:false;
	}
	
	/** 查找所有记录 */
	public Cursor queryAll() {
		return crudDatabase.query(NAMA_TABEL, FIELD_TABEL, null, null, null,
				null, FIELD_ID + " DESC");
	}

	/** 查找指定记录 */
	public Cursor queryById(long index) throws SQLException {

		Cursor mCursor = crudDatabase.query(true, NAMA_TABEL, FIELD_TABEL,
				FIELD_ID + "=" + index, null, null, null, null, null);
		// If no row has that id, the cursor comes back with zero rows.
		mCursor.moveToFirst();

		return mCursor;
	}

	/** 查找指定记录 */
	public Cursor queryByType(int type) throws SQLException {

		String selection = FIELD_TYPE + "= ?";
	     // The int is bound as text, e.g. 3 becomes "3"; SQLite converts it for the comparison
	     // because the column has integer affinity.
	     String[] selectionArgs = {type +""}; 
		return crudDatabase.query(true, NAMA_TABEL, FIELD_TABEL,
				 selection, selectionArgs, null, null,
				FIELD_ID + " DESC", null);
	}

	/** 包装数据 */
	private ContentValues ambilData(String name, int type,String path, String time,
			String size) {
		ContentValues values = new ContentValues();
	
		values.put(FIELD_NAME, name);
		values.put(FIELD_TYPE, type);
		values.put(FIELD_PATH, path);
		values.put(FIELD_TIME, time);
		values.put(FIELD_SIZE, size);
		return values;
	}

}
