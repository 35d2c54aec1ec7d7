/*
 * Keeps a SQLite history of content strings, each with a formatted time and a count, in a database
 * file under the given path's "coupon" folder. initDB must run before any other call, because it
 * opens the connection that every method uses. insertDB skips content that is already stored.
 * searchDB() lists up to 100 rows, newest cursor row first, and searchDB(String) answers whether
 * one content value exists. closeDB releases the connection.
 */
package com.lf.coupon.consts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoFindHistoryDButil {

	/**
	 * 数据库名称
	 */
	private final String DATABASE_PACKAGR_INFO = "db_autofind_history.db";

	/**
	 * 表名
	 */
	private final String DATABASE_NAME_PACKAGR_INFO = "table_autofind_history_info";

	/**
	 * 数据库连接
	 */
	private SQLiteDatabase mSQLDataBase;

	/**
	 * 初始化数据库以及表
	 * @return 是否新建了表
	 */
	public boolean initDB(String path){
		// The folder is created first so that openOrCreateDatabase has a parent directory to put
		// the file in.
		File file = new File(path+"/coupon");
		if (!file.exists()) {
			file.mkdirs();
		}
		mSQLDataBase = SQLiteDatabase.openOrCreateDatabase(path+"/coupon/"+DATABASE_PACKAGR_INFO, null);
		boolean creatDB = false;
		// Probe query: on a new file the table does not exist, the query throws SQLiteException,
		// and the table is created. Any other SQLiteException from this query also leads to a
		// create attempt.
		try {
			String[] content = searchDB("test");
		} catch (SQLiteException e) {
			//创建数据库
			createDB();
			creatDB = true;
		}
		return creatDB;
	}

	/**
	 * 创建数据库
	 */
	private void createDB() {
		mSQLDataBase.execSQL("create table " + DATABASE_NAME_PACKAGR_INFO+ "(_id integer primary key autoincrement, content text, time varchar(20),count integer)");
	}

	/**
	 * 添加数据
	 * @param content
	 * @param count
	 */
	public boolean insertDB( String content,int count) {
		// The count is stored as text, and the time has month, day, hour and minute but no year.
		String[] values = { content, getTime(), count+"" };
		//判断是否存在
		String[] id = searchDB(content);
		// Duplicate content is not inserted again; the caller gets false instead.
		if(id==null){
			// 向表内插入数据
			mSQLDataBase.execSQL("insert into " + DATABASE_NAME_PACKAGR_INFO + " values(null , ? ,?,?)", values);
			return true;
		}
		return false;
	}

	private String getTime() {
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		 return format.format(new Date(time));
	}

	/**
	 * 根据表id删除数据
	 * @param id
	 */
	public void deleteDB(int id){
		String[] strId = { id+""};
		mSQLDataBase.delete(DATABASE_NAME_PACKAGR_INFO, "_id=?", strId);
	}

	/**
	 * 取出所有内容
	 * 
	 * @return
	 */
	public List<String> searchDB() {
		Cursor c = mSQLDataBase.query(DATABASE_NAME_PACKAGR_INFO, null, null, null, null, null, null);
		if (c.getCount() > 0) {
			// Walks backward from the last row the cursor returns and stops after 100 entries or
			// before the first row.
			c.moveToLast();
			List<String>contents = new ArrayList<String>();
			while (!c.isBeforeFirst()&&contents.size()<100) {
				// Indexes 1 to 3 are content, time and count, following the column order in
				// createDB.
				contents.add(c.getString(1)+"&--&"+c.getString(2)+"&--&"+c.getString(3));
				c.moveToPrevious();
			}
			c.close();
			return contents;

		}
		c.close();
		return new ArrayList<String>();
	}

	/**
	 * 根据内容查询记录，不存在时返回null
	 */
	public String[] searchDB(String findId) {
		String[] columns = { "content" };
		String[] values = { findId};
		Cursor c = mSQLDataBase.query(DATABASE_NAME_PACKAGR_INFO, columns, "content=?", values, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Only index 0 is filled, with the content of the last matching row. Index 1 stays
			// null.
			String[] contents = new String[2];
			while (!c.isAfterLast()) {
				contents[0] = c.getString(0);
				c.moveToNext();
			}
			c.close();
			return contents;
		}
		c.close();
		return null;
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDB() {
		if (null != mSQLDataBase && mSQLDataBase.isOpen()) {
			mSQLDataBase.close();
		}
	}
}
