// Stand-in for the device's media store: its images and thumbnails tables in an in-memory
// database, answering insert and query on MediaStore's external image and thumbnail uris.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key autoincrement, _data text,"
				+ " orientation integer, mime_type text, date_modified integer)");
		db.execSQL("create table thumbnails (_id integer primary key autoincrement, _data text, image_id integer)");
		return true;
	}

	/** content://media/external/images/media or content://media/external/images/thumbnails */
	private static String table(Uri uri) {
		return "thumbnails".equals(uri.getPathSegments().get(2)) ? "thumbnails" : "images";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted and 0 is returned, unlike the device's media store, which removes the
		// matching rows and returns their count.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
