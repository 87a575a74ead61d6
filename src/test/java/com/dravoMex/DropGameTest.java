/*
 * Robolectric tests of the drop game in NewTenDropActivity, where the DrawRunning thread of a
 * NewSurfaceAnimationView keeps the board in gameMap, indexed [column][row], along with the drops
 * left, the score, and lists of AnimationDraw drops and moving pieces. The first two tests run the
 * activity on the Host surface and swap in known boards with deal(), touching and reading only
 * while holding the surface holder. The rest build a bare DrawRunning whose handler records each
 * message Bundle, and run single frames through the private doDraw by reflection. play() models a
 * tap by the game's rules, so every puzzle mission can be checked against its listed winning taps.
 */
package com.dravoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class DropGameTest {

	private ActivityController<NewTenDropActivity> controller;
	private NewTenDropActivity activity;
	private NewSurfaceAnimationView board;
	private DrawRunning game;
	/**
	 * Filled by the handler of drawRunning(), one data Bundle per message, once the main looper
	 * has run.
	 */
	private final List<Bundle> messages = new ArrayList<Bundle>();

	@After
	public void stopDrawing() {
		// Tests that never call start() leave game null.
		if (game != null) {
			game.stopDrawing();
		}
	}

	private void start(String mode, String mission) {
		Intent intent = new Intent().putExtra("gameMode", mode).putExtra("missionNum", mission);
		controller = Robolectric.buildActivity(NewTenDropActivity.class, intent).setup();
		activity = controller.get();
		board = (NewSurfaceAnimationView) activity.findViewById(R.id.newTenDropsView);
		Host.createSurface(board);
		game = board.getThread();
	}

	/** Deals a known board, drops given as column, row and size, in place of the running one. */
	private void deal(int dropNum, int[]... drops) {
		// Bitmap frames for each drop size, indexed by size; index 0 is unused, since size 0 is an
		// empty cell.
		Bitmap[][] sizes = { null, game.oneDropBitmaps, game.twoDropBitmaps, game.threeDropBitmaps,
				game.fourDropBitmaps };
		synchronized (board.getHolder()) {
			// Every draw of type above 0 is removed from both lists, so only the dealt drops show;
			// type 0 draws are kept.
			game.animationDraws.removeIf(draw -> draw.getType() > 0);
			game.buffers.removeIf(draw -> draw.getType() > 0);
			game.gameMap = new int[6][6];
			for (int[] drop : drops) {
				game.gameMap[drop[0]][drop[1]] = drop[2];
				// A drop's draw sits at x 48·col+20, y 48·row+10, the spot drawAt() looks for;
				// column 2, row 2 gives (116, 106).
				game.addAnimationDraw(new AnimationDraw(48 * drop[0] + 20, 48 * drop[1] + 10, sizes[drop[2]],
						200, true, drop[2]));
			}
			game.dropNum = dropNum;
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Touches a cell of the running board, then waits for the drop it uses and the pieces. */
	private void touch(int col, int row) throws InterruptedException {
		final int before = game.dropNum;
		// This game acts on the press; waiting for dropNum to fall and then for both piece lists
		// to empty means a burst's pieces have all landed before the test goes on.
		Host.touchBetweenFrames(board, MotionEvent.ACTION_DOWN, 48 * col + 44, 48 * row + 34);
		Host.waitFor(board, () -> game.dropNum < before);
		Host.waitFor(board, () -> game.moveAnimationDraws.isEmpty() && game.moveBuffers.isEmpty());
	}

	/** Waits for the end dialog showing one of its buttons and not the other, then presses it. */
	private void press(int button, int other) throws InterruptedException {
		// The dialog appears through a thread message, so the wait runs the main looper until it
		// shows.
		Host.waitFor(board, () -> shown(R.id.done_game));
		assertTrue(shown(button));
		assertFalse(shown(other));
		activity.findViewById(button).performClick();
		assertFalse(shown(R.id.done_game));
	}

	@Test
	public void challengeGrowsABurstScoresAndOutOfDropsStartsAgain() throws Exception {
		start("1", "1");
		assertEquals("LEVEL : 1", text(R.id.level));
		assertEquals(10, game.dropNum);
		// in place of the random board: a drop to grow, and a burst whose pieces hit nothing
		deal(3, new int[] { 0, 0, 1 }, new int[] { 3, 3, 4 });
		touch(0, 0);
		assertEquals(2, game.gameMap[0][0]);

		touch(3, 3);
		Host.waitFor(board, () -> "SCORE : 22".equals(text(R.id.score)));
		assertEquals(1, game.dropNum);
		assertEquals(0, game.gameMap[3][3]);

		touch(0, 0);
		press(R.id.playAgagin_Button, R.id.next_Button);
		// Play again restores 10 drops and mission 1 with a new random board.
		assertEquals(10, game.dropNum);
		assertEquals("LEVEL : 1", text(R.id.level));
		// the new random board plays: its first drop grows, or bursts and scores
		int cell = 0;
		// Finds the first cell holding a drop, at column cell/6 and row cell%6; cell 8, for
		// instance, is column 1, row 2.
		while (game.gameMap[cell / 6][cell % 6] == 0) {
			cell++;
		}
		Host.touchBetweenFrames(board, MotionEvent.ACTION_DOWN, 48 * (cell / 6) + 44, 48 * (cell % 6) + 34);
		// A drop used or a higher score shows that the tap reached the new board.
		Host.waitFor(board, () -> game.dropNum < 10 || game.score > 22);
	}

	@Test
	public void puzzleNextGoesOnAndAfterTheLastToTheFirstAgainReplaysLeavingUnlocks() throws Exception {
		start("2", "100");
		assertEquals("LEVEL : 100", text(R.id.level));
		// the last mission, won with its last drop by a burst whose pieces hit nothing
		deal(1, new int[] { 2, 2, 4 });
		touch(2, 2);
		press(R.id.next_Button, R.id.playAgagin_Button);
		assertEquals("LEVEL : 1", text(R.id.level));
		assertEquals(2, game.dropNum);
		assertEquals(3, game.gameMap[1][3]);

		// Two taps on (1, 3) use both drops without clearing the board, so mission 1 is offered
		// again unchanged; (2, 3) and then (1, 3) clear it.
		touch(1, 3);
		touch(1, 3);
		press(R.id.playAgagin_Button, R.id.next_Button);
		assertEquals("LEVEL : 1", text(R.id.level));
		assertEquals(2, game.dropNum);
		assertEquals(3, game.gameMap[1][3]);
		touch(2, 3);
		touch(1, 3);
		press(R.id.next_Button, R.id.playAgagin_Button);
		assertEquals("LEVEL : 2", text(R.id.level));
		assertEquals(5, game.dropNum);
		assertEquals(3, game.gameMap[3][1]);

		// Destroying the activity stores the mission reached, 2, as the first column of the first
		// row.
		controller.pause().stop().destroy();
		Cursor missions = new TenDropDbAdapter(activity).open().getAllNotes(null);
		missions.moveToFirst();
		assertEquals(2, missions.getInt(0));
		missions.close();
	}

	/** A DrawRunning whose frames the test runs itself, recording what it tells the screen. */
	private DrawRunning drawRunning(int mode) {
		// Records only the message data; delivery needs the main looper to run, which frame() does
		// after each draw.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				messages.add(m.getData());
			}
		};
		DrawRunning drawRunning = new DrawRunning(new ShadowSurfaceView.FakeSurfaceHolder(), handler,
				RuntimeEnvironment.getApplication());
		// Mode 1 is the challenge and mode 2 the puzzle, matching the gameMode extras start()
		// passes.
		drawRunning.game_mode = mode;
		return drawRunning;
	}

	private final Canvas screen = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));

	private void frame(DrawRunning drawRunning) throws Exception {
		// doDraw is private, so it is reached by reflection; one call handles a pending touch and
		// advances the animations.
		Method doDraw = DrawRunning.class.getDeclaredMethod("doDraw", Canvas.class);
		doDraw.setAccessible(true);
		doDraw.invoke(drawRunning, screen);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(DrawRunning drawRunning, int col, int row) throws Exception {
		// The fields the game reads on its next frame; column 1, row 3 gives x 92, y 178.
		drawRunning.touch_x = 48 * col + 44;
		drawRunning.touch_y = 48 * row + 34;
		drawRunning.isTouch = true;
		frame(drawRunning);
	}

	/**
	 * Finds the draw at a cell's drop position, or null when none is there.
	 */
	private static AnimationDraw drawAt(List<AnimationDraw> draws, int col, int row) {
		for (AnimationDraw draw : draws) {
			if (draw.getX() == 48 * col + 20 && draw.getY() == 48 * row + 10) {
				return draw;
			}
		}
		return null;
	}

	/**
	 * Plays a tap on a board indexed [column][row] by the game's rules, timing the pieces in moves:
	 * a burst's frames take about 3, then its pieces reach the next cells 4 moves later and every
	 * 12 moves after that.
	 */
	private static void play(int[][] map, int col, int row) {
		if (map[col][row] < 4) {
			map[col][row]++;
			return;
		}
		// A piece: the move at which it reaches a cell, the cell, and its direction.
		PriorityQueue<int[]> pieces = new PriorityQueue<int[]>((a, b) -> a[0] - b[0]);
		// The tapped cell is entered at move 0 with no direction; since it holds 4, it bursts at
		// once.
		pieces.add(new int[] { 0, col, row, 0, 0 });
		while (!pieces.isEmpty()) {
			int[] piece = pieces.poll();
			int c = piece[1], r = piece[2];
			// A piece that leaves the 6 by 6 board is gone.
			if (c < 0 || c > 5 || r < 0 || r > 5) {
				continue;
			} else if (map[c][r] == 4) {
				map[c][r] = 0;
				for (int[] way : new int[][] { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } }) {
					// Each burst sends one piece to each neighbour, arriving 7 moves later: about
					// 3 for the burst's frames and 4 to reach the first cell.
					pieces.add(new int[] { piece[0] + 7, c + way[0], r + way[1], way[0], way[1] });
				}
			} else if (map[c][r] > 0) {
				// A piece that hits a smaller drop grows it and stops.
				map[c][r]++;
			} else {
				// Through an empty cell the piece keeps its direction and reaches the next cell 12
				// moves later.
				pieces.add(new int[] { piece[0] + 12, c + piece[3], r + piece[4], piece[3], piece[4] });
			}
		}
	}

	@Test
	public void missionsParseColumnByRowAndEachIsWonOnlyThroughBurstsWithItsDrops() throws Exception {
		DrawRunning drawRunning = drawRunning(2);
		// In mode 2 initGame loads the board that the puzzle shows as mission 1: 2 drops, with
		// sizes 3, 4 and 3 across row 3 and one buffered draw each.
		drawRunning.initGame();
		assertEquals(2, drawRunning.dropNum);
		int[][] drops = { { 1, 3, 3 }, { 2, 3, 4 }, { 3, 3, 3 } };
		for (int[] drop : drops) {
			assertEquals(drop[2], drawRunning.gameMap[drop[0]][drop[1]]);
			assertEquals(drop[2], drawAt(drawRunning.buffers, drop[0], drop[1]).getType());
		}
		assertEquals(drops.length, drawRunning.buffers.size());

		// Each line holds a mission's winning taps, a column and a row each.
		BufferedReader wins = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("wins.txt")));
		Set<String> missions = new HashSet<String>();
		for (int n = 1; n <= 100; n++) {
			drawRunning.missionNum = n;
			drawRunning.initGame();
			// needed counts the taps that would burst every drop with no help from pieces, 5 minus
			// each size; mission 1 needs 2+1+2 = 5, more than its 2 drops, so it can be won only
			// through chained bursts.
			int needed = 0;
			for (int[] column : drawRunning.gameMap) {
				for (int size : column) {
					assertTrue(size >= 0 && size <= 4);
					needed += size == 0 ? 0 : 5 - size;
				}
			}
			assertTrue("mission " + n, drawRunning.dropNum < needed && drawRunning.dropNum <= 20);
			String[] taps = wins.readLine().split(" ");
			assertTrue("mission " + n, taps.length <= drawRunning.dropNum);
			for (String tap : taps) {
				// Each tap is two digits, column then row.
				int col = tap.charAt(0) - '0', row = tap.charAt(1) - '0';
				assertTrue("mission " + n, drawRunning.gameMap[col][row] > 0);
				play(drawRunning.gameMap, col, row);
			}
			// play() changes gameMap itself, so winning means every cell is back at 0.
			assertTrue("mission " + n, Arrays.deepEquals(new int[6][6], drawRunning.gameMap));
			// Collecting arr's entry for each mission checks that all 100 differ.
			missions.add(drawRunning.arr[n - 1]);
		}
		assertEquals(100, missions.size());
	}

	@Test
	public void aTapGrowsADropOrBurstsItWithScoreAndEveryEighthBurstGivesADrop() throws Exception {
		DrawRunning drawRunning = drawRunning(2);
		// Mission 1 is loaded in puzzle mode, then played as a challenge with 5 drops.
		drawRunning.initGame();
		drawRunning.game_mode = 1;
		drawRunning.dropNum = 5;
		tap(drawRunning, 1, 3);
		assertFalse(drawRunning.isTouch);
		assertEquals(4, drawRunning.gameMap[1][3]);
		assertEquals(4, drawAt(drawRunning.buffers, 1, 3).getType());
		assertEquals(4, drawRunning.dropNum);

		// At 7, the next burst is the eighth: it gives its drop back, keeping dropNum at 4, resets
		// the count, scores 22 and leaves the burst, type 5, in moveBuffers instead of a drop draw
		// at the cell.
		drawRunning.explotDropNum = 7;
		tap(drawRunning, 1, 3);
		assertEquals(0, drawRunning.gameMap[1][3]);
		assertNull(drawAt(drawRunning.animationDraws, 1, 3));
		assertEquals(5, drawRunning.moveBuffers.get(0).getType());
		assertEquals(4, drawRunning.dropNum);
		assertEquals(0, drawRunning.explotDropNum);
		assertEquals(22, drawRunning.score);
		assertEquals("SCORE : 22", messages.get(messages.size() - 1).getString("SCORE"));

		// In puzzle mode the same two taps grow and burst (3, 3) and use 2 drops, but the score
		// stays 22.
		drawRunning.game_mode = 2;
		tap(drawRunning, 3, 3);
		tap(drawRunning, 3, 3);
		assertEquals(0, drawRunning.gameMap[3][3]);
		assertEquals(22, drawRunning.score);
		assertEquals(2, drawRunning.dropNum);
	}

	@Test
	public void aBurstThrowsFourPiecesThatGrowTheDropsTheyHitAndSplashAtTheWalls() throws Exception {
		DrawRunning drawRunning = drawRunning(1);
		drawRunning.addAnimationDraw(new AnimationDraw(116, 106, drawRunning.fourDropBitmaps, 200, true, 4));
		drawRunning.addAnimationDraw(new AnimationDraw(116, 10, drawRunning.oneDropBitmaps, 200, true, 1));
		drawRunning.gameMap[2][2] = 4;
		drawRunning.gameMap[2][0] = 1;
		tap(drawRunning, 2, 2);

		Set<String> pieces = new HashSet<String>();
		Set<String> splashes = new HashSet<String>();
		// Up to 100 frames, 12 ms apart so the timed animations advance, until pieces have been
		// seen and both piece lists are empty.
		for (int i = 0; i < 100 && (pieces.isEmpty() || !drawRunning.moveAnimationDraws.isEmpty()
				|| !drawRunning.moveBuffers.isEmpty()); i++) {
			Thread.sleep(12);
			frame(drawRunning);
			for (AnimationDraw draw : drawRunning.moveBuffers) {
				pieces.add(draw.getType() + "@" + (int) draw.getX() + "," + (int) draw.getY());
			}
			for (AnimationDraw draw : drawRunning.buffers) {
				if (draw.getType() == 10) {
					splashes.add((int) draw.getX() + "," + (int) draw.getY());
				}
			}
		}
		// Types 6 to 9 are the pieces thrown up, down, left and right, each seen 10 px from the
		// burst's spot; type 10 splashes mark the bottom, left and right walls, and none marks the
		// top, where the piece met the drop at (2, 0).
		assertEquals(Set.of("6@116,96", "7@116,116", "8@106,106", "9@126,106"), pieces);
		assertEquals(Set.of("116,250", "20,106", "260,106"), splashes);
		// One more frame lets the fed drop at (2, 0) show size 2.
		frame(drawRunning);
		assertEquals(2, drawAt(drawRunning.animationDraws, 2, 0).getType());
	}

	@Test
	public void panduanReportsAClearOnceWithABonusOutsidePuzzlesAndOutOfDrops() {
		DrawRunning challenge = drawRunning(1);
		// Called twice on an empty board, a challenge reports the clear only once and adds one
		// drop, ending at 11.
		challenge.panduan();
		challenge.panduan();
		// the last drop burst by a piece: its burst waits in moveBuffers, so the board is not cleared yet
		DrawRunning puzzle = drawRunning(2);
		puzzle.dropNum = 0;
		// A burst still in moveBuffers holds back the report even with no drops left; once it is
		// gone, the puzzle reports the clear and keeps dropNum at 0, with no bonus drop.
		puzzle.addMoveAnimationDraw(new AnimationDraw(0, 0, puzzle.explote, 10, false, 5));
		puzzle.panduan();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages.size());
		puzzle.moveBuffers.clear();
		puzzle.panduan();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, messages.size());
		// Both clear reports show the dialog with next and without play again.
		for (Bundle cleared : messages) {
			assertEquals(View.VISIBLE, cleared.getInt("dialog"));
			assertEquals(View.VISIBLE, cleared.getInt("next"));
			assertEquals(View.INVISIBLE, cleared.getInt("playagain"));
		}
		assertEquals(11, challenge.dropNum);
		assertEquals(0, puzzle.dropNum);

		messages.clear();
		DrawRunning out = drawRunning(1);
		out.gameMap[0][0] = 1;
		// A drop left on the board, or a piece still in flight, holds back the out-of-drops
		// report; once both are gone, the report offers play again and not next.
		out.panduan();
		out.dropNum = 0;
		out.addMoveAnimationDraw(new AnimationDraw(0, 0, out.up, 10, true, 6));
		out.panduan();
		out.moveBuffers.clear();
		out.panduan();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages.size());
		assertEquals(View.VISIBLE, messages.get(0).getInt("dialog"));
		assertEquals(View.INVISIBLE, messages.get(0).getInt("next"));
		assertEquals(View.VISIBLE, messages.get(0).getInt("playagain"));
	}

	@Test
	public void nextFrameHoldsEachFrameForItsDurationMovesPiecesAndEnds() throws Exception {
		Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap second = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		Bitmap[] frames = { first, second };
		int[][] moves = { { 0, -4 }, { 0, 4 }, { -4, 0 }, { 4, 0 } };
		for (int type = 6; type <= 9; type++) {
			// Two frames of 5 ms each; even types loop and odd types end.
			AnimationDraw piece = new AnimationDraw(100, 100, frames, 5, type % 2 == 0, type);
			assertSame(first, piece.nextFrame());
			assertEquals(100, piece.getY(), 0);
			Thread.sleep(10);
			assertSame(first, piece.nextFrame());
			Thread.sleep(10);
			assertSame(second, piece.nextFrame());
			// Two frame steps move the piece 4 px each in its direction, so type 6 ends at y 92
			// and type 9 at x 108.
			assertEquals(100 + 2 * moves[type - 6][0], piece.getX(), 0);
			assertEquals(100 + 2 * moves[type - 6][1], piece.getY(), 0);
			Thread.sleep(10);
			// After its last frame, a looping piece starts again at the first bitmap and a
			// non-looping one returns null.
			if (type % 2 == 0) {
				assertSame(first, piece.nextFrame());
			} else {
				assertNull(piece.nextFrame());
			}
		}
		// A 10000 ms frame keeps the first bitmap and leaves the piece where it was.
		AnimationDraw held = new AnimationDraw(0, 0, frames, 10000, false, 6);
		held.nextFrame();
		assertSame(first, held.nextFrame());
		assertEquals(0, held.getY(), 0);
	}
}
