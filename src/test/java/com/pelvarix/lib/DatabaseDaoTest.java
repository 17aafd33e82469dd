/*
 * Checks DatabaseDao against a real SQLite database that Robolectric provides, opened through an
 * SQLiteOpenHelper whose onCreate makes a user table. setUp builds the DAO before each test. The
 * user and row helpers build the insert values and the string maps that reads are expected to
 * return. One test covers adding, updating, reading and deleting rows, and the other checks that
 * calls which change nothing report false.
 */
package com.pelvarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDaoTest {
	private DatabaseDao dao;

	@Before
	public void setUp() {
		// onCreate runs when the database is first opened, so the user table exists before any DAO
		// call; onUpgrade stays empty because the version is fixed at 1.
		dao = new DatabaseDao(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "test.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// id is an integer primary key, so each test must use distinct ids for its
				// inserts.
				db.execSQL("create table user (id integer primary key, name text, age integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		});
	}

	/**
	 * age is an Integer so that null can be put, which stores SQL NULL for that column.
	 */
	private static ContentValues user(int id, String name, Integer age) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("age", age);
		return values;
	}

	/**
	 * Every value is a String because the DAO's reads are expected to return each column as text.
	 */
	private static Map<String, String> row(String id, String name, String age) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("id", id);
		row.put("name", name);
		row.put("age", age);
		return row;
	}

	@Test
	public void addsUpdatesReadsAndDeletesRows() {
		assertTrue(dao.addContent("user", user(1, "Li", 30)));
		assertTrue(dao.addContent("user", user(2, "Wang", null)));
		ContentValues older = new ContentValues();
		older.put("age", 31);
		// Only age is set, so name is left as it was; the ? is bound to "1", and true is expected
		// because one row changed.
		assertTrue(dao.updateContent("user", older, "id = ?", new String[] { "1" }));

		// A null selection and null arguments read the whole table; rows are expected in id order,
		// 1 then 2.
		List<Map<String, String>> rows = dao.getListData("user", null, null);
		assertEquals(2, rows.size());
		assertEquals(row("1", "Li", "31"), rows.get(0));
		// Wang's NULL age is expected to read back as an empty string, not null.
		assertEquals(row("2", "Wang", ""), rows.get(1));
		assertEquals(row("2", "Wang", ""), dao.getRowData("user", "name = ?", new String[] { "Wang" }));

		assertTrue(dao.deleteContent("user", "id = ?", new String[] { "1" }));
		// Deleting id 1 leaves only Wang, so the list has one row.
		assertEquals(1, dao.getListData("user", null, null).size());
	}

	@Test
	public void reportsWhatDidNotHappen() {
		// The table is empty here, so neither the delete nor the update matches a row; inserting
		// into "missing", a table onCreate never made, is expected to give false rather than
		// throw.
		assertFalse(dao.deleteContent("user", "id = ?", new String[] { "9" }));
		assertFalse(dao.updateContent("user", user(9, "Zhao", 1), "id = ?", new String[] { "9" }));
		assertFalse(dao.addContent("missing", user(1, "Li", 30)));
	}
}
