/*
 * Runs TenDropDbAdapter through open, three inserts, mission and player queries, a row delete, a
 * table drop and close, all on one database, so each assertion depends on the earlier steps.
 */
package com.dravoMex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TenDropDbAdapterTest {

	/**
	 * Reads one int column from every row, stopping when moveToPosition fails past the last row,
	 * then closes the cursor.
	 */
	private static int[] column(Cursor cursor, String name) {
		int[] values = new int[cursor.getCount()];
		for (int i = 0; cursor.moveToPosition(i); i++) {
			values[i] = cursor.getInt(cursor.getColumnIndexOrThrow(name));
		}
		cursor.close();
		return values;
	}

	@Test
	public void missionsComeHighestFirstPlayersAreQueriedAndRowsAndTableDeleted() {
		TenDropDbAdapter db = new TenDropDbAdapter(RuntimeEnvironment.getApplication()).open();
		db.saveScore(3, "first", "1");
		db.saveScore(9, "begin", "1");
		db.saveScore(5, "first", "1");
		assertArrayEquals(new int[] { 9, 5, 3 }, column(db.getAllNotes(null), TenDropDbAdapter.KEY_MISSION));

		Cursor users = db.getAllUser(null);
		assertEquals(3, users.getCount());
		assertEquals("first", users.getString(users.getColumnIndexOrThrow(TenDropDbAdapter.KEY_PLAYER)));
		assertEquals(1, users.getInt(users.getColumnIndexOrThrow(TenDropDbAdapter.KEY_SCORE)));
		assertEquals("1", users.getString(users.getColumnIndexOrThrow(TenDropDbAdapter.KEY_TIME)));
		users.close();
		// Row ids 1 and 3 are the first and third inserts, the two saved for "first".
		assertArrayEquals(new int[] { 1, 3 }, column(db.getUserDate(null, "first"), TenDropDbAdapter.KEY_ROWID));
		assertEquals(0, db.getUserDate(null, "nobody").getCount());

		assertTrue(db.deleteDiary(1));
		// Row 1 is already gone, so the second delete returns false.
		assertFalse(db.deleteDiary(1));
		// Deleting row 1 removed mission 3, leaving 9 and 5.
		assertArrayEquals(new int[] { 9, 5 }, column(db.getAllNotes(null), TenDropDbAdapter.KEY_MISSION));
		db.deleteTable();
		try {
			// With the table dropped, the query must throw SQLiteException; reaching the next line
			// fails the test.
			db.getAllNotes(null).getCount();
			throw new AssertionError("the table is still there");
		} catch (SQLiteException expected) {
		}
		db.closeclose();
	}
}
