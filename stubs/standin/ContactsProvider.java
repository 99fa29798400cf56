/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: its data/phones rows (display name, number, contact id) sit in an in-memory SQLite table,
 * inserted and queried through the content resolver with the caller's projection and sort order.
 * Tests and the example register it as the device would.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.contacts";
	private static final String PHONES_PATH = "/data/phones";
	private static final String TABLE = "phones";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME + " TEXT, "
				+ Phone.NUMBER + " TEXT, " + Phone.CONTACT_ID + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkPhones(uri);
		return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkPhones(uri);
		return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
	}

	@Override
	public String getType(Uri uri) {
		checkPhones(uri);
		return Phone.CONTENT_TYPE;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the stand-in only inserts and queries phones");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the stand-in only inserts and queries phones");
	}

	private static void checkPhones(Uri uri) {
		if (!PHONES_PATH.equals(uri.getPath())) {
			throw new IllegalArgumentException("unknown uri: " + uri);
		}
	}
}
