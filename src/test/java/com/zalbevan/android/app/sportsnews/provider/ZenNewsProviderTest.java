/*
 * Exercises ZenNewsProvider through the application's ContentResolver under Robolectric. It covers
 * creating the database, inserts keyed on LINK, list, single, limited, min and max queries,
 * updates, deletes, MIME types and the recreation of an older database. Small helpers insert rows
 * and collect the TITLE values of a query, and insertThree seeds rows whose _ID order differs from
 * the default order, so each assertion shows which order a URI used. An Observer on CONTENT_URI
 * counts change notifications, and each test seeds its own rows into a database that starts
 * absent.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

/** Drives ZenNewsProvider through the application's ContentResolver, as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	/**
	 * Returns whatever the resolver returns: the new or existing row URI, or null when the
	 * provider refuses the values.
	 */
	private Uri insert(String title, String link, String pubDate) {
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, title);
		values.put(RssItemTable.LINK, link);
		values.put(RssItemTable.PUB_DATE, pubDate);
		return resolver.insert(RssItemTable.CONTENT_URI, values);
	}

	/**
	 * Builds URIs under the provider authority for paths that have no constant, such as a row id
	 * or a limit.
	 */
	private Uri uri(String path) {
		return Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + path);
	}

	/**
	 * Projects only TITLE, so column 0 is always the title; a query matching nothing yields an
	 * empty list, and try-with-resources closes the cursor even when an assertion fails.
	 */
	private List<String> titles(Uri uri, String selection, String[] args, String sortOrder) {
		List<String> titles = new ArrayList<>();
		try (Cursor c = resolver.query(uri, new String[] { RssItemTable.TITLE },
				selection, args, sortOrder)) {
			while (c.moveToNext()) {
				titles.add(c.getString(0));
			}
		}
		return titles;
	}

	private List<String> titles(Uri uri) {
		return titles(uri, null, null, null);
	}

	/** Inserts B, A, C: by _ID that order; by default order (PUB_DATE DESC, TITLE ASC) C, A, B. */
	private void insertThree() {
		insert("B", "http://b", "2026-01-01");
		insert("A", "http://a", "2026-01-01");
		insert("C", "http://c", "2026-02-01");
	}

	/**
	 * Counts onChange calls so a test can compare them with the number of write calls it made.
	 */
	private static class Observer extends ContentObserver {
		int changes;

		Observer() {
			// A null Handler makes onChange run on the thread that delivers the notification, so
			// the count can be read right after each call.
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			changes++;
		}
	}

	private Observer observe() {
		Observer observer = new Observer();
		// Registering without descendants counts only notifications for CONTENT_URI itself, so
		// single-row writes must still notify the collection URI to be counted.
		resolver.registerContentObserver(RssItemTable.CONTENT_URI, false, observer);
		return observer;
	}

	@Test
	public void firstCallCreatesDatabaseFileHoldingRssItem() {
		File file = context.getDatabasePath(ZenNewsDb.DB_FILE);
		// Passing depends on no earlier code in this test having opened the provider, because the
		// file only appears once a query opens it.
		assertFalse(file.exists());
		titles(RssItemTable.CONTENT_URI);
		assertTrue(file.exists());
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
						new String[] { RssItemTable.TABLE_NAME })) {
			// The new file must already carry the schema version and the RSS item table after a
			// single query.
			assertEquals(ZenNewsDb.DB_VERSION, db.getVersion());
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void insertReturnsEachNewRowUriAndNotifies() {
		Observer observer = observe();
		// Row ids start at 1 and count up, so the first two inserts map to rssitems/1 and
		// rssitems/2.
		assertEquals(uri("rssitems/1"), insert("B", "http://b", "2026-01-01"));
		assertEquals(uri("rssitems/2"), insert("A", "http://a", "2026-01-01"));
		assertEquals(2, observer.changes);
	}

	@Test
	public void insertOfKnownLinkReturnsStoredRowUnchanged() {
		Uri stored = insert("Old", "http://same", "2026-01-01");
		// A second insert with the same LINK yields the first row's URI and keeps its title and
		// date, not the new ones.
		assertEquals(stored, insert("New", "http://same", "2026-03-01"));
		assertEquals(List.of("Old"), titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void insertWithoutLinkOrOnAnotherUriKindIsRefused() {
		// Without LINK the insert gives null and stores nothing; inserting on a single-row URI
		// throws instead.
		assertNull(insert("No link", null, "2026-01-01"));
		assertEquals(List.of(), titles(RssItemTable.CONTENT_URI));
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, "T");
		values.put(RssItemTable.LINK, "http://t");
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri("rssitems/1"), values));
	}

	@Test
	public void listIsInDefaultOrder() {
		insertThree();
		assertEquals(List.of("C", "A", "B"), titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void listHonoursProjectionSelectionAndSortOrder() {
		insertThree();
		// Only B and A share that date, and ascending _ID puts B (id 1) before A (id 2).
		assertEquals(List.of("B", "A"), titles(RssItemTable.CONTENT_URI,
				RssItemTable.PUB_DATE + " = ?", new String[] { "2026-01-01" }, RssItemTable.SORT_ORDER_ID_ASC));
		try (Cursor c = resolver.query(RssItemTable.CONTENT_URI, new String[] { RssItemTable.LINK },
				null, null, null)) {
			assertEquals(1, c.getColumnCount());
			assertTrue(c.moveToFirst());
			// With LINK as the only column, the first row in default order is C, the newest date.
			assertEquals("http://c", c.getString(0));
		}
	}

	@Test
	public void singleItemIsTheRowOfItsId() {
		insertThree();
		assertEquals(List.of("A"), titles(uri("rssitems/2")));
		// An id with no row gives an empty cursor rather than an error.
		assertEquals(List.of(), titles(uri("rssitems/9")));
	}

	@Test
	public void limitedListKeepsDefaultOrder() {
		insertThree();
		// The limit cuts the default order C, A, B after two rows.
		assertEquals(List.of("C", "A"), titles(uri("rssitems/limit/2")));
	}

	@Test
	public void minAndMaxAreLowestAndHighestId() {
		// With no rows, both min and max return an empty cursor.
		assertEquals(List.of(), titles(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(List.of(), titles(RssItemTable.CONTENT_MAX_INDEX_URI));
		insertThree();
		// Min is id 1, which is B; max is id 3, which is C.
		assertEquals(List.of("B"), titles(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(List.of("C"), titles(RssItemTable.CONTENT_MAX_INDEX_URI));
		// A caller's sortOrder replaces the _ID order.
		assertEquals(List.of("A"), titles(RssItemTable.CONTENT_MAX_INDEX_URI, null, null, "TITLE ASC"));
	}

	@Test
	public void updateCountsRowsAndNotifies() {
		insertThree();
		Observer observer = observe();
		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, true);
		// B and A share that date, so two rows change.
		assertEquals(2, resolver.update(RssItemTable.CONTENT_URI, read,
				RssItemTable.PUB_DATE + " = ?", new String[] { "2026-01-01" }));
		assertEquals(1, resolver.update(uri("rssitems/3"), read, null, null));
		// A row id and a selection combine: row 3 is C, so TITLE = A matches nothing and the count
		// is 0.
		assertEquals(0, resolver.update(uri("rssitems/3"), read,
				RssItemTable.TITLE + " = ?", new String[] { "A" }));
		// Three calls give three notifications, including the call that changed no row.
		assertEquals(3, observer.changes);
		// All three rows are now read, and they come back in the default order.
		assertEquals(List.of("C", "A", "B"), titles(RssItemTable.CONTENT_URI,
				RssItemTable.IS_READ + " = 1", null, null));
	}

	@Test
	public void deleteCountsRowsAndNotifies() {
		insertThree();
		Observer observer = observe();
		// Row 1 is B, so this selection removes nothing; the next call with B removes it.
		assertEquals(0, resolver.delete(uri("rssitems/1"), RssItemTable.TITLE + " = ?", new String[] { "A" }));
		assertEquals(1, resolver.delete(uri("rssitems/1"), RssItemTable.TITLE + " = ?", new String[] { "B" }));
		assertEquals(1, resolver.delete(uri("rssitems/2"), null, null));
		assertEquals(List.of("C"), titles(RssItemTable.CONTENT_URI));
		assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " = ?", new String[] { "C" }));
		assertEquals(List.of(), titles(RssItemTable.CONTENT_URI));
		// One notification for each of the four delete calls, the zero-count one included.
		assertEquals(4, observer.changes);
	}

	@Test
	public void typeOfEachUriKind() {
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
		// A limited list is a multiple-row type, while min and max each resolve to a single row.
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(uri("rssitems/limit/5")));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(uri("rssitems/7")));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
	}

	@Test
	public void unknownUriIsRejected() {
		Uri unknown = uri("other");
		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, true);
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, read, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
		try (ContentProviderClient client = resolver.acquireContentProviderClient(unknown)) {
			// Calls getType on the local provider instance, so its exception for an unknown path
			// reaches the test directly.
			assertThrows(IllegalArgumentException.class, () -> client.getLocalContentProvider().getType(unknown));
		}
	}

	@Test
	public void olderDatabaseIsRecreatedEmpty() {
		File file = context.getDatabasePath(ZenNewsDb.DB_FILE);
		// openOrCreateDatabase needs the databases directory, which no code has created yet in
		// this test.
		file.getParentFile().mkdirs();
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
			// An older schema, without IS_READ, so that only a recreated table has that column.
			db.execSQL("CREATE TABLE RSS_ITEM (_id INTEGER PRIMARY KEY, TITLE TEXT, LINK TEXT)");
			db.execSQL("INSERT INTO RSS_ITEM (TITLE, LINK) VALUES (?, ?)", new Object[] { "Old", "http://old" });
			// The stored version differs from DB_VERSION, so the provider has to deal with this
			// file when it opens it.
			db.setVersion(4);
		}
		// The IS_READ filter only works on a recreated table, so an empty, error-free result shows
		// that the table was rebuilt and the old row dropped.
		assertEquals(List.of(), titles(RssItemTable.CONTENT_URI, RssItemTable.IS_READ + " IS NULL", null, null));
		assertEquals(ZenNewsDb.DB_VERSION, ZenNewsProvider.mDb.getVersion());
	}
}
