/*
 * Defines the database file name, schema version and the one RSS item table: its columns, CREATE
 * statement, sort orders, MIME types, and the paths and content URIs that ZenNewsProvider matches
 * and serves. The provider reads these constants to route, query and create the table.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {

	public static final String DB_FILE = "${_team?cap_first}News.db";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade run on existing installs, which drops and
	 * recreates the table except on the 2 to 3 step.
	 */
	public static final int DB_VERSION = 5;

	public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
	public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";
	
	public static final class RssItemTable implements BaseColumns {
		public static final String TABLE_NAME = "RSS_ITEM";
		public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
		/**
		 * Gives vnd.android.cursor.item/vnd.zalbevan.rssitem, which getType returns for one-row
		 * URIs.
		 */
		public static final String MIME_TYPE_SINGLE = ZenNewsDb.MIME_ITEM_PREFIX + 
				"/" + MIME_ITEM;
		public static final String MIME_TYPE_MULTIPLE = ZenNewsDb.MIME_DIR_PREFIX + 
				"/" + MIME_ITEM;
		
		public static final String PATH_MULTIPLE = "rssitems";
		/**
		 * In UriMatcher the # segment matches digits only, so rssitems/42 addresses the row whose
		 * _ID is 42.
		 */
		public static final String PATH_SINGLE = "rssitems/#";
		public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";
		public static final String PATH_MIN_INDEX = "rssitems/min";
		public static final String PATH_MAX_INDEX = "rssitems/max";
		public static final Uri CONTENT_URI = Uri.parse("content://" + 
				ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE);
		public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://" + 
				ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE_LIMIT);
		public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://" + 
				ZenNewsProvider.AUTHORITY + "/" + PATH_MIN_INDEX);
		public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://" + 
				ZenNewsProvider.AUTHORITY + "/" + PATH_MAX_INDEX);
		
		/**
		 * PUB_DATE is stored as TEXT, so the descending sort compares strings, and rows with equal
		 * dates are ordered by title A to Z.
		 */
		public static final String DEFAULT_SORT_ORDER = "PUB_DATE DESC, TITLE ASC";
		public static final String SORT_ORDER_ID_DESC = _ID + " DESC";
		public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
		
		public static final String TITLE = "TITLE";
		public static final String LINK = "LINK";
		public static final String PUB_DATE = "PUB_DATE";
		public static final String DESCRIPTION = "DESCRIPTION";
		public static final String CREATOR = "CREATOR";
		public static final String AUTHOR = "AUTHOR";
		public static final String CONTENT = "CONTENT";
		public static final String CATEGORY = "CATEGORY";
		public static final String IS_READ = "IS_READ";
		
		/**
		 * LINK is NOT NULL UNIQUE, so the database rejects a second row with the same link.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " +
				TABLE_NAME + "( " +
				_ID + " INTEGER PRIMARY KEY, " + 
				TITLE + " TEXT NOT NULL, " +
				LINK + " TEXT NOT NULL UNIQUE, " + 
				DESCRIPTION + " TEXT, " +
				PUB_DATE + " TEXT, " +
				CREATOR + " TEXT, " +
				AUTHOR + " TEXT, " +
				CONTENT + " TEXT, " +
				IS_READ + " BOOLEAN " +
				");";
		
	}
	
}
