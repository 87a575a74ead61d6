/*
 * Robolectric tests of the classic mode: MyTenDrops hosts a MyTenDropsSurferView whose
 * TenDropsThread holds a private board (read here by reflection), drop and score counters, and
 * four maps of thrown drops still moving up, down, left and right. The first test runs the live
 * thread on the Host surface and changes its state only while holding the surface holder, which
 * the thread holds while drawing a frame. The other tests call doDraw, explDrop and rongRuDrop
 * directly, drawing on a Canvas of their own. Every test stops and joins the thread afterwards.
 */
package com.dravoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class ClassicGameTest {

	private ActivityController<MyTenDrops> controller;
	private MyTenDrops activity;
	private MyTenDropsSurferView view;
	private MyTenDropsSurferView.TenDropsThread thread;
	/**
	 * The thread's own board array, so writes here change the game it plays.
	 */
	private int[][] grid;
	private final Canvas screen = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));

	@Before
	public void startScreen() throws Exception {
		// the phone plays the sound files
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(MyTenDrops.class).setup();
		activity = controller.get();
		view = (MyTenDropsSurferView) activity.findViewById(R.id.tenDropsView);
		thread = view.getThread();
		// The board is filled before grid() reads the field, so the reference taken is the array
		// this call leaves there.
		thread.initMyGrid();
		grid = grid();
	}

	@After
	public void stopThread() throws InterruptedException {
		// Clearing the running flag and then joining for at most 5 s keeps a test's thread from
		// outliving it.
		thread.setRunning(false);
		thread.join(5000);
	}

	private int[][] grid() throws Exception {
		Field field = MyTenDropsSurferView.TenDropsThread.class.getDeclaredField("myGrid");
		field.setAccessible(true);
		return (int[][]) field.get(thread);
	}

	private void empty() {
		for (int[] column : grid) {
			Arrays.fill(column, 0);
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean moving() {
		// True while any of the four direction maps holds an entry, that is, while a thrown drop
		// is still travelling.
		return thread.repeatm_up.size() + thread.repeatm_down.size() + thread.repeatm_left.size()
				+ thread.repeatm_right.size() > 0;
	}

	/** Draws frames on the test's own screen until no drop moves, 200 at most. */
	private void drawUntilStill() {
		// The bound of 200 frames ends the loop even if some drop never comes to rest.
		for (int i = 0; i < 200 && moving(); i++) {
			thread.doDraw(screen);
		}
	}

	/** Taps a cell of the running board. */
	private void tap(int col, int row) {
		// Cell (1, 1) maps to x 94, y 82, the point the other tests pass directly; the touch is
		// sent while holding the holder, so it lands between two frames.
		Host.touchBetweenFrames(view, MotionEvent.ACTION_UP, 48 * col + 46, 48 * row + 34);
	}

	@Test
	public void classicBurstScoresAndTheLastDropEndsTheGameThenLeavingStoresTheScore() throws Exception {
		Host.createSurface(view);
		// in place of the random board: a drop at 4 whose moving drops hit nothing, and a drop at 1
		synchronized (view.getHolder()) {
			// Read again under the lock, after the surface started the thread, so the board
			// emptied here is the array in the field at this point.
			grid = grid();
			empty();
			grid[1][1] = 4;
			grid[4][4] = 1;
		}
		// The size-4 drop bursts on this tap: the score reaches 66, one of the 10 starting drops
		// is used, and the cell empties.
		tap(1, 1);
		Host.waitFor(view, () -> "SCORE:66\n".equals(text(R.id.score)));
		assertEquals(9, thread.myDrop);
		assertEquals(0, grid[1][1]);
		// the window loses its focus and gets it back: the same game goes on
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);

		// the last drop, tapped once nothing moves
		Host.waitFor(view, () -> !moving());
		synchronized (view.getHolder()) {
			// Set under the holder lock, so the live thread sees one drop left at a frame
			// boundary.
			thread.myDrop = 1;
		}
		tap(4, 4);
		// Spending the last drop without clearing the board ends the game, so the draw thread
		// finishes; the drop at (4, 4) grew from 1 to 2.
		thread.join(30000);
		assertFalse(thread.isAlive());
		assertEquals(2, grid[4][4]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text).getVisibility());
		assertTrue(text(R.id.text).startsWith("YOURSCORE:\n66\n"));

		List<String> told = new ArrayList<String>();
		// A dynamic proxy stands in for every callback method and records only its name, so the
		// test sees which lifecycle steps ran.
		activity.getApplication().registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ActivityLifecycleCallbacks.class },
				(callbacks, method, args) -> told.add(method.getName())));
		// Pausing alone does not destroy the activity; stop and destroy do, after which Entry is
		// started and 66 is the first column of the first stored row.
		controller.pause();
		assertFalse(told.contains("onActivityDestroyed"));
		controller.stop().destroy();
		assertTrue(told.contains("onActivityDestroyed"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Entry.class.getName(), next.getComponent().getClassName());
		Cursor scores = new TenDropDbAdapter(activity).open().getAllNotes(null);
		scores.moveToFirst();
		assertEquals(66, scores.getInt(0));
		scores.close();
	}

	@Test
	public void tapsCountOnReleaseInsideTheBoardWhileNothingMovesAndDropsRemain() {
		empty();
		// A press, and a release outside the board at x 20, use no drop; the release at (94, 82)
		// on an empty cell spends one and puts a size-1 drop there.
		Host.touch(view, MotionEvent.ACTION_DOWN, 94, 82);
		Host.touch(view, MotionEvent.ACTION_UP, 20, 82);
		assertEquals(10, thread.myDrop);
		Host.touch(view, MotionEvent.ACTION_UP, 94, 82);
		assertEquals(9, thread.myDrop);
		assertEquals(1, grid[1][1]);

		// With thrown drops in flight, a tap is ignored and the count stays at 9.
		thread.explDrop(94, 82);
		Host.touch(view, MotionEvent.ACTION_UP, 94, 82);
		assertEquals(9, thread.myDrop);
		thread.repeatm_up.clear();
		thread.repeatm_down.clear();
		thread.repeatm_left.clear();
		thread.repeatm_right.clear();
		// With nothing moving but no drops left, a tap does not feed the cell either.
		thread.myDrop = 0;
		Host.touch(view, MotionEvent.ACTION_UP, 94, 82);
		assertEquals(1, grid[1][1]);
	}

	@Test
	public void aDropFedToFiveBurstsForSixtySixAndThrowsOneDropEachWay() {
		empty();
		grid[1][1] = 3;
		// rongRuDrop grows the drop and returns false until it is at 4; the next call bursts it,
		// returns true, adds 66 and throws one drop into each direction map under key 0.
		assertFalse(thread.rongRuDrop(94, 82));
		assertEquals(4, grid[1][1]);
		assertTrue(thread.rongRuDrop(94, 82));
		assertEquals(0, grid[1][1]);
		assertEquals(66, thread.myScore);
		for (Map<String, String> moving : new Map[] { thread.repeatm_up, thread.repeatm_down,
				thread.repeatm_left, thread.repeatm_right }) {
			assertEquals(Map.of("0", "96*74"), moving);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SCORE:66\n", text(R.id.score));
	}

	@Test
	public void everySixthBurstGivesADropUpToTwenty() {
		empty();
		// expDropNum counts bursts: the fifth leaves myDrop at 10, the sixth adds one and resets
		// the count to 0.
		thread.expDropNum = 4;
		thread.explDrop(94, 82);
		assertEquals(10, thread.myDrop);
		thread.explDrop(94, 82);
		assertEquals(11, thread.myDrop);
		assertEquals(0, thread.expDropNum);
		// At 20 drops the sixth burst still resets the count but adds no drop.
		thread.myDrop = 20;
		thread.expDropNum = 5;
		thread.explDrop(94, 82);
		assertEquals(20, thread.myDrop);
		assertEquals(0, thread.expDropNum);
	}

	@Test
	public void movingDropsFeedTheCellTheyReachOrHitTheWall() {
		empty();
		grid[1][0] = 1;
		// The drop thrown towards (1, 0) feeds it from 1 to 2 and stops; the other three end at
		// the walls, leaving the tapped cell empty.
		thread.explDrop(94, 82);
		drawUntilStill();
		assertFalse(moving());
		assertEquals(2, grid[1][0]);
		assertEquals(0, grid[1][1]);
		// isGridClear stays false while any cell holds a drop, wherever it is.
		assertFalse(thread.isGridClear());
		grid[1][0] = 0;
		grid[5][5] = 1;
		assertFalse(thread.isGridClear());

		// in one frame a rising drop hits the wall, the next bursts a drop and the last feeds one
		empty();
		grid[3][1] = 4;
		grid[5][2] = 1;
		thread.repeatm_up.put("0", "96*2");
		thread.repeatm_up.put("1", "192*62");
		thread.repeatm_up.put("2", "288*110");
		drawUntilStill();
		assertEquals(0, grid[3][1]);
		assertEquals(2, grid[5][2]);
	}

	@Test
	public void aClearedBoardShowsTheNoticeThenGivesADropAndANewBoard() throws Exception {
		empty();
		thread.myDrop = 3;
		// One frame on an empty board adds a drop (3 becomes 4) and deals a new board; the clear
		// notice shows after one main-looper task and is hidden again once the looper is idle,
		// with the score at 0.
		thread.doDraw(screen);
		assertEquals(4, thread.myDrop);
		assertFalse(thread.isGridClear());
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.clear).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.clear).getVisibility());
		assertEquals("SCORE:0\n", text(R.id.score));
	}
}
