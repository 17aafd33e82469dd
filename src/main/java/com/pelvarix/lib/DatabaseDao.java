/*
 * Wraps a supplied SQLiteOpenHelper with table-level insert, delete, update and query calls. Each
 * synchronized method opens a database from the helper, runs one statement and closes the database
 * in a finally block. No connection is held between calls, and calls on one instance run one at a
 * time. An SQLException is printed and turned into false or an empty result instead of being
 * thrown.
 */
package com.pelvarix.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseDao implements IDatabaseOperate {

	private SQLiteOpenHelper dbHelper;
	
	public DatabaseDao(SQLiteOpenHelper helper){
		dbHelper = helper;
	}
	
	@Override
	public synchronized boolean addContent(String tableName, ContentValues values) {
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			db = dbHelper.getWritableDatabase();
			// insert returns the new row id, or -1 when the row could not be added, so any id of 0
			// or more yields true.
			flag =  (db.insert(tableName, null, values)==-1) ? false : true ;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(db !=null)
				db.close();
		}
		return flag;
	}

	@Override
	public synchronized boolean deleteContent(String tableName,
			String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			db = dbHelper.getWritableDatabase();
			// True only when at least one row was removed; a clause that matches nothing returns
			// false, just as an error does.
			flag = db.delete(tableName, whereClause, whereArgs)>0 ? true :false;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(db !=null)
				db.close();
		}
		
		return flag;
	}

	
	@Override
	public synchronized List<Map<String, String>> getListData(String tableName,String selection,String[] selectionArgs) {
		SQLiteDatabase db = null;
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			db = dbHelper.getReadableDatabase();
			// A null column list selects every column, and all rows are copied into string maps
			// before the database is closed.
			Cursor c = db.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
			String cols_name ="";
			String cols_values = "";
			int cols_len = c.getColumnCount();
			while (c.moveToNext()) {
				Map<String,String> map = new HashMap<String, String>();
				for (int i=0; i<cols_len; i++) {
					cols_name   = c.getColumnName(i);  
					// Every column is read as text, so a row (id=7, note=NULL) becomes {id="7",
					// note=""}.
					cols_values =  c.getString(c.getColumnIndex(cols_name));
					if (cols_values == null) {  
						 cols_values = ""; //如果该列的内容为null则使用空白字符串代替显示。
					}
					map.put(cols_name, cols_values);
				}
				items.add(map);
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();

		}finally{
			if(db !=null)
				db.close();
		}
		return items;
	}

	  @Override
	public synchronized Map<String,String> getRowData(String tableName, String selection, String[] selectionArgs) {
		  SQLiteDatabase db = null;
		Map<String,String> map = new HashMap<String, String>();
		try {
			db = dbHelper.getReadableDatabase();
			// All matching rows are written into the same map, so when several rows match, each
			// later row's values replace earlier ones; no match leaves the map empty.
			Cursor c = db.query(true, tableName, null, selection, selectionArgs, null, null, null, null);
			String cols_name ="";
			String cols_values = "";
			int cols_len = c.getColumnCount();
			while (c.moveToNext()) {
				for (int i=0; i<cols_len; i++) {
					cols_name   = c.getColumnName(i);  
					cols_values =  c.getString(c.getColumnIndex(cols_name));
					if (cols_values == null) {  
						 cols_values = ""; //如果该列的内容为null则使用空白字符串代替显示。
					}
					map.put(cols_name, cols_values);
				}
			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(db !=null)
				db.close();
		}
		return map;
	}

	@Override
	public synchronized boolean updateContent(String tableName,
			ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			db = dbHelper.getWritableDatabase();
			// As with deleteContent, true means one or more rows changed, not merely that no error
			// occurred.
			flag = db.update(tableName,values, whereClause, whereArgs)>0 ?true :false;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(db !=null)
				db.close();
		}
		return flag;
	}


}
