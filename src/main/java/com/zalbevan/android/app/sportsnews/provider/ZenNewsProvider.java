/*
 * Serves the RSS item table to other components through content URIs, backed by one SQLite
 * database that is opened in onCreate and kept in the static mDb. Every operation first maps the
 * URI to a TYPE_ constant through URI_MATCHER, then builds a table query, insert, update or delete
 * from it, and throws IllegalArgumentException for any URI it does not match. Writes call
 * notifyQueryUris so that cursors returned by query are told to reload. Insert looks up the LINK
 * value first so that an article already stored is not added again.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

public class ZenNewsProvider extends ContentProvider {

	private static final String TAG = ZenNewsProvider.class.getSimpleName();
	
	public static final String AUTHORITY = "com.zalbevan.android.app.nfl.ninersnews.provider";
	
	/**
	 * Codes that URI_MATCHER returns for each registered path. Unregistered URIs yield NO_MATCH,
	 * which falls to the default branch of every switch.
	 */
	private static final int TYPE_RSSITEM_MULTI = 0;
	private static final int TYPE_RSSITEM_SINGLE = 1;
	private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
	private static final int TYPE_RSSITEM_MIN = 3;
	private static final int TYPE_RSSITEM_MAX = 4;
	
	/**
	 * Static and shared by all methods. It is null until onCreate has run, so any call that
	 * reaches the database before then fails.
	 */
	public static SQLiteDatabase mDb;
	
    private static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE, 
        		TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE, 
        		TYPE_RSSITEM_SINGLE);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT, 
        		TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MIN_INDEX, 
        		TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MAX_INDEX, 
        		TYPE_RSSITEM_MAX);
    }
    
	@Override
	public boolean onCreate() {
		SQLiteOpenHelper dbHelper = new DatabaseHelper(getContext());
		// Opens the database file, creating it with DatabaseHelper.onCreate or migrating it with
		// onUpgrade when the stored version differs from DB_VERSION.
		mDb = dbHelper.getWritableDatabase();
		return mDb != null;
	}

	@Override
	public String getType(Uri uri) {
        String contentType;
        switch (URI_MATCHER.match(uri)) {
	        case TYPE_RSSITEM_MULTI_LIMIT:
	        case TYPE_RSSITEM_MULTI:
	                contentType = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
	                break;
	        case TYPE_RSSITEM_SINGLE:
	        // MIN and MAX queries use a limit of 1, so they report the single-item type.
	        case TYPE_RSSITEM_MIN:
	        case TYPE_RSSITEM_MAX:
	                contentType = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
	                break;
	        default:
	                throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        return contentType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = null;
        String limit = null;
        switch (URI_MATCHER.match(uri)) {
	        case TYPE_RSSITEM_MULTI:
	                qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
	                orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
                    break;
	        case TYPE_RSSITEM_SINGLE:
	                qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
	                // For rssitems/42 the path segments are [rssitems, 42], so segment 1 is the
	                // id. The matcher has already ensured it is numeric.
	                qb.appendWhere(ZenNewsDb.RssItemTable._ID + " = " + 
	                		uri.getPathSegments().get(1));
	                orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
	                break;
	        case TYPE_RSSITEM_MULTI_LIMIT:
	                qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
	                // For rssitems/limit/20 the segments are [rssitems, limit, 20], so segment 2
	                // becomes the LIMIT clause "20".
	                limit = uri.getPathSegments().get(2);
	                if (Config.DEBUG) Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
	                orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
	                break;
	        case TYPE_RSSITEM_MIN:
	                qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
	                // Sorting by _ID ascending with LIMIT 1 returns the row with the lowest id.
	                // The MAX case does the same in descending order to get the highest.
	                limit = "1";
	                orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
	                break;
	        case TYPE_RSSITEM_MAX:
	                qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
	                limit = "1";
	                orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
	                break;
	        default:
	                throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        
        // if no sortOrder was specified, use the default
        if (!TextUtils.isEmpty(sortOrder)) {
                // A caller's sort order replaces the per-URI order in every case, including MIN
                // and MAX, where LIMIT 1 then returns the first row in the caller's order.
                orderBy = sortOrder;
        }
        
        Cursor c = qb.query(mDb, projection, selection, 
        		selectionArgs, null, null, orderBy, limit);
        // Registers the cursor for change notices on the queried URI, which notifyQueryUris
        // triggers after writes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
        
        if (initialValues == null) {
                values = new ContentValues();
        } else {
                // Copies the caller's values so that the provider never modifies the map it was
                // given.
                values = new ContentValues(initialValues);
        }
        
        // id starts at 0, not -1, so when LINK is missing or empty the insert below is skipped and
        // the method returns null.
        long id = 0;
        switch (URI_MATCHER.match(uri)) {
	        case TYPE_RSSITEM_MULTI:
	        	String link = values.getAsString(ZenNewsDb.RssItemTable.LINK);
	        	if (!TextUtils.isEmpty(link)) {
	        		id = findArticleByLink(link);
	        	}
	        	// -1 from findArticleByLink means the link is new. An existing link keeps its
	        	// found id, which is returned without writing and without notifying.
	        	if (id < 0) {
	        		id = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "", values);
	        		notifyQueryUris();
	        	}
	        	Uri insertUri = ZenNewsDb.RssItemTable.CONTENT_URI;
	        	if (id > 0) {
                    insertUri = ContentUris.withAppendedId(insertUri, id);
	        	} else {
	        		// Reached when no row was written. mDb.insert returns -1 on failure, and a
	        		// missing link leaves id at 0.
	        		insertUri = null;
	        	}
	            return insertUri;
	        default:
	        	throw new IllegalArgumentException("Unknown URI + " + uri);
        }
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
        switch (URI_MATCHER.match(uri)) {
	        case TYPE_RSSITEM_MULTI:
	                count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, 
	                		selection, selectionArgs);
                    break;
	        case TYPE_RSSITEM_SINGLE: {
	                StringBuilder where = new StringBuilder(ZenNewsDb.RssItemTable._ID);
	                where.append("=").append(uri.getPathSegments().get(1));
	                if (!TextUtils.isEmpty(selection)) {
	                        where.append(" AND (").append(selection).append(")");
	                }
	                count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, 
	                		where.toString(), selectionArgs);
	                break;
	        }
	        default: 
                throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        // Notifies observers even when count is 0. Unknown URIs throw before reaching this line.
        notifyQueryUris();
        return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
	        case TYPE_RSSITEM_MULTI:
	                count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, 
	                		selection, selectionArgs);
	                break;
	        case TYPE_RSSITEM_SINGLE: {
                    StringBuilder where = new StringBuilder(ZenNewsDb.RssItemTable._ID);
                    where.append("=").append(uri.getPathSegments().get(1));
                    if (!TextUtils.isEmpty(selection)) {
                            where.append(" AND (").append(selection).append(")");
                    }
                    count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, 
                    		where.toString(), selectionArgs);
                    break;
	        }
	        default:
	                throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        notifyQueryUris();
        return count;
	}

	/**
	 * Returns the _ID of the row whose LINK equals the given string, or -1 when there is no such
	 * row or the cursor is null. Because LINK is UNIQUE, at most one row can match.
	 */
	private long findArticleByLink(String link) {
		long id = -1;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
		
		qb.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
		// Quotes and escapes the link as a SQL string literal, so quote characters in a URL cannot
		// break the WHERE clause.
		qb.appendWhereEscapeString(link);
		
		Cursor c = qb.query(mDb,
				new String[] { ZenNewsDb.RssItemTable._ID },
				null, null, null, null, null);
		
		if(c != null) {
			if(c.moveToFirst()) {
				id = c.getLong(c.getColumnIndex(ZenNewsDb.RssItemTable._ID));
			}
			c.close();
		}
		
		return id;
	}
	
	private void notifyQueryUris() {
        ContentResolver cr = getContext().getContentResolver();
        // Sends change notices on the list URI and the limited-list URI, the two URIs that list
        // queries register against.
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onCreate()]");
			db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// Only the step from version 2 to 3 keeps the table and empties its rows. Every other
			// pair of versions, for example 4 to 5, drops the table and rebuilds it from
			// CREATE_SQL, which loses all stored rows.
			if (newV == 3 && oldV == 2) {
				db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);
				if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 " +
						"purge table rows in " + ZenNewsDb.RssItemTable.TABLE_NAME);
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME);
				onCreate(db);
				if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 " +
						"drop table " + ZenNewsDb.RssItemTable.TABLE_NAME);
			}
		}
		
	}
		
}
