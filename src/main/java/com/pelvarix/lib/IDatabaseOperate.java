/*
 * Declares table-level storage calls: three writes that report success as a boolean and two reads
 * that return rows as column-to-string maps, each taking a table name and an optional where clause
 * with its arguments.
 */
package com.pelvarix.lib;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

public interface IDatabaseOperate {
	public boolean addContent(String tableName,ContentValues values);
	public boolean deleteContent(String tableName,String whereClause,String[] whereArgs);
	public boolean updateContent(String tableName,ContentValues values,String whereClause,String[] whereArgs);
	public List<Map<String,String>> getListData(String tableName,String selection,String[] selectionArgs);
	public Map<String,String> getRowData(String tableName,String selection,String[] selectionArgs);
}
