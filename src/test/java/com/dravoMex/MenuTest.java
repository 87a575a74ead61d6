/*
 * Robolectric tests of the menus: Entry, Market, and ChoiceModeActivity with its challenge button
 * and puzzle mission list. Mission numbers are written to the TenDropDbAdapter store through
 * store(), and Entry and the list read them from there. Each button's target is checked from the
 * next activity that the shadow recorded.
 */
package com.dravoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Saves a mission number with fixed values for the other fields and closes the adapter, so the
	 * store is set before a screen opens.
	 */
	static void store(int missionNumber) {
		TenDropDbAdapter db = new TenDropDbAdapter(RuntimeEnvironment.getApplication()).open();
		db.saveScore(missionNumber, "first", "1");
		db.closeclose();
	}

	/**
	 * Compares pixels, so a background matches the resource it was decoded from rather than a
	 * particular object.
	 */
	static boolean shows(Drawable drawable, int id) {
		return ((BitmapDrawable) drawable).getBitmap().sameAs(
				BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id));
	}

	private static Intent next(Activity activity, Class<?> expected) {
		// Takes the next started intent off the shadow's record, so a second call sees the
		// following start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void entryShowsTheHighestNumberStoredAndOpensModesAndMoreGames() {
		store(7);
		Entry entry = Robolectric.buildActivity(Entry.class).setup().get();
		// Entry shows the stored number, 7, and opening it leaves exactly one row that getUserDate
		// finds under begin.
		assertEquals("7", ((TextView) entry.findViewById(R.id.high_score)).getText().toString());
		TenDropDbAdapter db = new TenDropDbAdapter(entry).open();
		Cursor begin = db.getUserDate(null, "begin");
		assertEquals(1, begin.getCount());
		begin.close();
		db.closeclose();

		entry.findViewById(R.id.entry_game).performClick();
		next(entry, ChoiceModeActivity.class);
		entry.findViewById(R.id.more_game).performClick();
		next(entry, Market.class);
	}

	@Test
	public void marketAsksTheStoreForMoreGamesAndFinishes() {
		Market market = Robolectric.buildActivity(Market.class).setup().get();
		Intent intent = shadowOf(market).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market", intent.getData().getScheme());
		assertTrue(market.isFinishing());
	}

	@Test
	public void challengeShowsThePressedImageThenStartsMissionOne() {
		ChoiceModeActivity choice = Robolectric.buildActivity(ChoiceModeActivity.class).setup().get();
		View challenge = choice.findViewById(R.id.tiaozhan_game);
		assertTrue(shows(challenge.getBackground(), R.drawable.challenge));
		// The press swaps in the pressed image and starts nothing; the release restores the image
		// and starts mission 1 in mode 1, both passed as strings.
		Host.touch(challenge, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(shows(challenge.getBackground(), R.drawable.challenge2));
		assertNull(shadowOf(choice).getNextStartedActivity());
		Host.touch(challenge, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(shows(challenge.getBackground(), R.drawable.challenge));
		Intent intent = next(choice, NewTenDropActivity.class);
		assertEquals("1", intent.getStringExtra("gameMode"));
		assertEquals("1", intent.getStringExtra("missionNum"));
	}

	@Test
	public void puzzleListOpensMissionsUpToTheHighestStoredAndLocksTheRest() {
		// With 3 stored, rows 0 to 2 (missions 1 to 3) show the open icon and rows 3 and up show
		// the lock; the labels run from 1-1 to 1-100.
		store(3);
		ChoiceModeActivity choice = Robolectric.buildActivity(ChoiceModeActivity.class).setup().get();
		View puzzle = choice.findViewById(R.id.jiemi_game);
		Host.touch(puzzle, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(shows(puzzle.getBackground(), R.drawable.puzzle2));
		Host.touch(puzzle, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(shows(puzzle.getBackground(), R.drawable.puzzle));

		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(100, list.getAdapter().getCount());
		String[] labels = { "1-1", "1-3", "1-4", "1-100" };
		int[] rows = { 0, 2, 3, 99 };
		int[] icons = { R.drawable.explote3, R.drawable.explote3, R.drawable.lock24, R.drawable.lock24 };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(rows[i], null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			assertTrue(labels[i], shows(((ImageView) row.findViewById(R.id.icon)).getDrawable(), icons[i]));
		}

		// A locked row starts nothing and shows a toast ending with the highest open mission, 3;
		// an open row starts that mission in mode 2.
		list.performItemClick(null, 3, 3);
		assertNull(shadowOf(choice).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("3"));
		list.performItemClick(null, 2, 2);
		Intent intent = next(choice, NewTenDropActivity.class);
		assertEquals("2", intent.getStringExtra("gameMode"));
		assertEquals("3", intent.getStringExtra("missionNum"));

		// a game reaches mission 4: the list, opened again, starts it
		store(4);
		// After 4 is stored, a release alone opens the list again, and it reads the store again,
		// so row 3 now starts mission 4.
		Host.touch(puzzle, MotionEvent.ACTION_UP, 10, 10);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		assertEquals("4", next(choice, NewTenDropActivity.class).getStringExtra("missionNum"));
	}
}
