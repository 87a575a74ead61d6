package com.dravoMex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyTenDropsSurferView extends SurfaceView implements
		SurfaceHolder.Callback {
	class TenDropsThread extends Thread {

		private int[][] myGrid;

		public void drawImage(Canvas canvas, Bitmap bitmap, int x, int y) {

			canvas.drawBitmap(bitmap, x, y, null);

		}

		public void doDraw(Canvas canvas) {

			// counterIds has 21 entries, indices 0..20, so the count is clamped before it selects
			// the counter image.
			if (myDrop > 20) {
				myDrop = 20;
			}
			// The counter image is looked up again on every frame from the current count.
			myCounter = ((BitmapDrawable) getResources().getDrawable(
					counterIds[myDrop])).getBitmap();

			drawImage(canvas, myBack, 0, 0);
			// The remaining-drops counter sits to the right of the field at x = 328.
			drawImage(canvas, myCounter, 328, 0);

			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 6; j++) {

					// i is the column and j the row. For example, cell (2, 3) is drawn at
					// (2*48+22, 3*48+10) = (118, 154).
					if (myGrid[i][j] == 1) {
						drawImage(canvas, oneDropBitmap, i * 48 + drawOffsetX + 6,
								j * 48 + drawOffsetY);
					} else if (myGrid[i][j] == 2) {
						drawImage(canvas, twoDropBitmap, i * 48 + drawOffsetX + 6,
								j * 48 + drawOffsetY);
					} else if (myGrid[i][j] == 3) {
						drawImage(canvas, threeDropBitmap, i * 48 + drawOffsetX + 6,
								j * 48 + drawOffsetY);
					} else if (myGrid[i][j] == 4) {
						drawImage(canvas, fourDropBitmap, i * 48 + drawOffsetX + 6,
								j * 48 + drawOffsetY);
					}
				}
			}

			upOff = 0;
			downOff = 0;
			leftOff = 0;
			rightOff = 0;
			upRemoveOff = 0;
			downRemoveOff = 0;
			leftRemoveOff = 0;
			rightRemoveOff = 0;
			int i, x, y, b;
			// The bound adds back every entry removed so far. It therefore stays at the count this
			// frame started with, even as size() shrinks. Keys below i are already compacted, and
			// keys from i upward are still unprocessed.
			for (i = 0; i < repeatm_up.size() + upOff + upRemoveOff; i++) {
				String aa = repeatm_up.get("" + i);
				b = aa.indexOf("*");
				x = Integer.parseInt(aa.substring(0, b));
				y = Integer.parseInt(aa.substring(b + 1, aa.length()));
				// Drops move speed pixels per frame; up moves toward y = 0.
				y = y - speed;
				// Leaving this box counts as hitting the wall: the drop is discarded with a sound
				// and not drawn.
				if (y >= 0 && y <= 280 && x >= 30 && x <= 300) {

					// Pixel to cell is column = (x - 22) / 48 and row = (y - 10) / 48, truncated.
					// Within the bounds above, x in 30..300 gives columns 0..5 and y in 0..280
					// gives rows 0..5 (y = 0 gives -10/48 = 0), so the 6x6 index stays in range.
					if (isDrop((x - drawOffsetX - 6) / 48,
							(y - drawOffsetY) / 48)) {

						// A moving drop that reaches an occupied cell is absorbed into it and
						// removed. Empty cells are flown over.
						rongRuDrop(x, y);
						repeatm_up.remove("" + i);
						upRemoveOff++;

						continue;
					} else {
						drawImage(canvas, myUp, x - drawOffsetX, y
								- drawOffsetY);
					}

					// re-key the remaining drops so the indices stay contiguous
					repeatm_up.remove("" + i);
					// The key moves down by the number of drops discarded earlier this frame, so
					// keys stay contiguous from "0". The loop bound relies on that. Example: if keys 0
					// and 1 hit a wall, key 2 is stored back as "0".
					repeatm_up.put("" + (i - upOff - upRemoveOff), x + "*" + y);
				} else {

					playWallSound();
					repeatm_up.remove("" + i);
					upOff++;
				}
			}
			for (i = 0; i < repeatm_down.size() + downOff + downRemoveOff; i++) {
				String aa = repeatm_down.get("" + i);
				b = aa.indexOf("*");
				x = Integer.parseInt(aa.substring(0, b));
				y = Integer.parseInt(aa.substring(b + 1, aa.length()));
				y = y + speed;
				if (y >= 0 && y <= 280 && x >= 30 && x <= 300) {

					if (isDrop((x - drawOffsetX - 6) / 48,
							(y - drawOffsetY) / 48)) {
						rongRuDrop(x, y);
						repeatm_down.remove("" + i);
						downRemoveOff++;
						continue;
					} else {
						drawImage(canvas, myUp, x - drawOffsetX, y
								- drawOffsetY);
					}
					repeatm_down.remove("" + i);
					repeatm_down.put("" + (i - downOff - downRemoveOff), x + "*"
							+ y);
				} else {
					playWallSound();
					repeatm_down.remove("" + i);
					downOff++;
				}
			}
			for (i = 0; i < repeatm_left.size() + leftOff + leftRemoveOff; i++) {
				String aa = repeatm_left.get("" + i);
				b = aa.indexOf("*");
				x = Integer.parseInt(aa.substring(0, b));
				y = Integer.parseInt(aa.substring(b + 1, aa.length()));
				x = x - speed;
				if (y >= 0 && y <= 280 && x >= 30 && x <= 300) {

					if (isDrop((x - drawOffsetX - 6) / 48,
							(y - drawOffsetY) / 48)) {
						rongRuDrop(x, y);
						repeatm_left.remove("" + i);
						leftRemoveOff++;
						continue;
					} else {
						drawImage(canvas, myLeft, x - drawOffsetX, y
								- drawOffsetY);
					}
					repeatm_left.remove("" + i);
					repeatm_left.put("" + (i - leftOff - leftRemoveOff), x + "*"
							+ y);
				} else {
					playWallSound();
					repeatm_left.remove("" + i);
					leftOff++;
				}
			}
			for (i = 0; i < repeatm_right.size() + rightOff + rightRemoveOff; i++) {
				String aa = repeatm_right.get("" + i);
				b = aa.indexOf("*");
				x = Integer.parseInt(aa.substring(0, b));
				y = Integer.parseInt(aa.substring(b + 1, aa.length()));
				x = x + speed;
				if (y >= 0 && y <= 280 && x >= 30 && x <= 300) {

					if (isDrop((x - drawOffsetX - 6) / 48,
							(y - drawOffsetY) / 48)) {
						rongRuDrop(x, y);

						repeatm_right.remove("" + i);
						rightRemoveOff++;
						continue;
					} else {
						drawImage(canvas, myLeft, x - drawOffsetX, y
								- drawOffsetY);
					}

					repeatm_right.remove("" + i);
					repeatm_right.put("" + (i - rightOff - rightRemoveOff), x
							+ "*" + y);
				} else {
					playWallSound();
					repeatm_right.remove("" + i);
					rightOff++;
				}
			}

			// A cleared board counts only once nothing is moving. The clear notice is shown, then
			// after two seconds one bonus drop is given and a new random grid is dealt.
			if (repeatm_up.size() == 0 && repeatm_down.size() == 0
					&& repeatm_left.size() == 0 && repeatm_right.size() == 0) {

				if (isGridClear()) {
					Log.e("isGridClear", "kaishi");
					setState(3, "ENDEND");
					try {

						// This sleep runs on the draw thread while it holds the surface lock and
						// the locked canvas, so no frame is posted during the pause.
						sleep(2000);
						myDrop++;
						initMyGrid();
						setState(2, "SCORE:" + myScore);
					} catch (Exception e) {
					}

				}
			}

			// This runs after the clear test, so a board cleared with the last drop still earns
			// the bonus drop and play goes on. With no drops left and nothing moving, the final
			// score is shown and the loop ends.
			if (repeatm_up.size() == 0 && repeatm_down.size() == 0
					&& repeatm_left.size() == 0 && repeatm_right.size() == 0
					&& myDrop == 0) {
				setState(1, "YOURSCORE:\n" + myScore
						+ "\nBACK AND PLAY AGAIN");
				setRunning(false);
			}

		}

		/**
		 * Sends a message to the UI handler: mode 1 shows the final text, mode
		 * 2 the score, mode 3 the cleared-board notice.
		 */
		public void setState(int mode, CharSequence message) {
			synchronized (mSurfaceHolder) {
				CharSequence str = "";
				if (message != null) {
					// A non-null message always ends with "\n".
					str = message + "\n" + str;
				}

				if (mode == 1) {

					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();

					b.putString("text", str.toString());

					b.putInt("viz", View.VISIBLE);
					b.putInt("clear", View.INVISIBLE);

					msg.setData(b);
					mHandler.sendMessage(msg);
				} else if (mode == 2) {

					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();

					b.putString("score", str.toString());

					b.putInt("viz", View.VISIBLE);
					b.putInt("clear", View.INVISIBLE);

					msg.setData(b);
					mHandler.sendMessage(msg);
				} else if (mode == 3) {

					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();

					// Mode 3 sets no "viz". Bundle.getInt returns 0 for a missing key, and 0
					// equals View.VISIBLE, so the handler still shows the status and score views.
					b.putString("score", str.toString());

					b.putInt("clear", View.VISIBLE);

					msg.setData(b);
					mHandler.sendMessage(msg);

				}

			}
		}

		public void explDrop(int x, int y) {

			int tmpX = (x - drawOffsetX - 6) / 48 * 48 + 48;
			int tmpY = (y - drawOffsetY) / 48 * 48 + 16 + 10;
			// Each burst is worth 66 points.
			myScore += (20 + 46);

			// A burst launches one drop in each direction from the same point. Each is appended at
			// the key after the highest one in use: mid-frame, doDraw has not yet closed the gaps
			// that discarded drops leave, so size() may name a key still in use. For column 1, row 1
			// the point is (1*48+48, 1*48+26) = (96, 74).
			repeatm_up.put(nextKey(repeatm_up), tmpX + "*" + tmpY);
			repeatm_down.put(nextKey(repeatm_down), tmpX + "*" + tmpY);
			repeatm_left.put(nextKey(repeatm_left), tmpX + "*" + tmpY);
			repeatm_right.put(nextKey(repeatm_right), tmpX + "*" + tmpY);

			expDropNum++;
			// Every sixth burst grants one extra drop, unless the count is already at the cap of
			// 20. The counter restarts either way.
			if (expDropNum == 6) {
				if (myDrop != 20) {
					myDrop++;
					playAddDropSound();
				}

				expDropNum = 0;
			}
			playWaterSound();
			setState(2, "SCORE:" + myScore);
			Log.e("mymyDrop=", "" + myDrop);
			Log.e("expDropNum=", "" + expDropNum);
		}

		/** The key after the highest one in use, or "0" for no drops. */
		private String nextKey(Map<String, String> drops) {
			int next = 0;
			for (String key : drops.keySet()) {
				next = Math.max(next, Integer.parseInt(key) + 1);
			}
			return "" + next;
		}

		public void addOneDrop(int x, int y) {
			myGrid[x][y] = myGrid[x][y] + 1;
		}

		/*
		 * 增加爆破球声音
		 */
		public void playAddDropSound() {
			addOneSound.start();
		}

		/**
		 * 播放水声
		 */
		public void playWaterSound() {
			waterSound.start();
		}

		/**
		 * 播放撞墙声
		 */
		public void playWallSound() {
			wallSound.start();
		}

		public void playRongRuSound() {
			rongruSound.start();
		}

		/**
		 * 判断是否已经有图片
		 * 
		 */
		public boolean isDrop(int x, int y) {

			// Any non-zero value means the cell holds a drop.
			if (myGrid[x][y] != 0) {
				return true;
			} else {
				return false;
			}

		}

		public void setState(int mode) {
			synchronized (mSurfaceHolder) {
				setState(mode, null);
			}
		}

		public boolean rongRuDrop(int x, int y) {

			addOneDrop((x - drawOffsetX - 6) / 48, (y - drawOffsetY) / 48);
			// Values 1 to 4 are drop sizes. Reaching 5 bursts the cell: it is emptied and four
			// moving drops are spawned.
			if (myGrid[(x - drawOffsetX-6) / 48][(y - drawOffsetY) / 48] == 5) {
				myGrid[(x - drawOffsetX-6) / 48][(y - drawOffsetY) / 48] = 0;

				explDrop(x, y);

				return true;
			} else {
				playRongRuSound();
				return false;
			}

		}

		public void initMyGrid() {

			myGrid = new int[6][6];
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 6; j++) {

					// Truncating 5 * random() gives 0..4, so a new cell is empty or holds a size
					// 1..4 drop, never the burst value.
					myGrid[i][j] = (int) (5 * Math.random());
				}
			}

		}

		public boolean isGridClear() {
			boolean isClear = true;
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 6; j++) {

					if (myGrid[i][j] != 0) {
						isClear = false;
						break;
					}
				}
			}
			return isClear;

		}

		/** Whether the draw loop keeps running */
		private volatile boolean mRun = true;

		/** Whether the draw loop waits, paused */
		private volatile boolean mPaused = false;

		/** Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;

		// moving drops per direction, keyed by index, valued "x*y"
		Map<String, String> repeatm_up = new HashMap<String, String>();
		Map<String, String> repeatm_down = new HashMap<String, String>();
		Map<String, String> repeatm_left = new HashMap<String, String>();
		Map<String, String> repeatm_right = new HashMap<String, String>();
		Bitmap myCounter = null;

		Bitmap myBg = null;

		int myDrop = 10;
		int expDropNum = 0;

		int speed = 3;
		int removeNum = 0;
		int myScore = 0;

		final int drawOffsetX = 16;
		final int drawOffsetY = 10;

		Bitmap myUpBitmap = null;
		Bitmap myLeftBitmap = null;

		Bitmap oneDrop = null;
		Bitmap twoDrop = null;
		Bitmap threeDrop = null;
		Bitmap fourDrop = null;

		Bitmap myBack;

		Bitmap myUp = null;
		Bitmap myLeft = null;

		Bitmap oneDropBitmap = null;
		Bitmap twoDropBitmap = null;
		Bitmap threeDropBitmap = null;
		Bitmap fourDropBitmap = null;
		int upOff = 0;
		int downOff = 0;
		int leftOff = 0;
		int rightOff = 0;

		int upRemoveOff = 0;
		int downRemoveOff = 0;
		int leftRemoveOff = 0;
		int rightRemoveOff = 0;

		int[] counterIds = new int[21];

		/** Message handler used by thread to interact with TextView */
		private Handler mHandler;

		/**
		 * Constructs the drawing thread
		 * 
		 * @param surfaceHolder
		 *            the surface to draw on
		 * @param context
		 *            the context
		 * @param handler
		 *            the message handler used by thread to interact with
		 *            TextView
		 */
		public TenDropsThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mHandler = handler;

			mContext = context;

			counterIds[0] = R.drawable.test0;
			counterIds[1] = R.drawable.test1;
			counterIds[2] = R.drawable.test2;
			counterIds[3] = R.drawable.test3;
			counterIds[4] = R.drawable.test4;
			counterIds[5] = R.drawable.test5;
			counterIds[6] = R.drawable.test6;
			counterIds[7] = R.drawable.test7;
			counterIds[8] = R.drawable.test8;
			counterIds[9] = R.drawable.test9;
			counterIds[10] = R.drawable.test10;
			counterIds[11] = R.drawable.test11;
			counterIds[12] = R.drawable.test12;
			counterIds[13] = R.drawable.test13;
			counterIds[14] = R.drawable.test14;
			counterIds[15] = R.drawable.test15;
			counterIds[16] = R.drawable.test16;
			counterIds[17] = R.drawable.test17;
			counterIds[18] = R.drawable.test18;
			counterIds[19] = R.drawable.test19;
			counterIds[20] = R.drawable.test20;
			myCounter = ((BitmapDrawable) getResources().getDrawable(counterIds[0]))
					.getBitmap();

			myUpBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.up)).getBitmap();
			myLeftBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.left)).getBitmap();

			myBg = ((BitmapDrawable) getResources()
					.getDrawable(R.drawable.mybg)).getBitmap();

			oneDrop = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.onedrop)).getBitmap();
			twoDrop = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.twodrop)).getBitmap();
			threeDrop = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.threedrop)).getBitmap();
			fourDrop = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.fourdrop)).getBitmap();
			mMatrix.reset();
			mMatrix.postScale(ScaleX, ScaleY);
			// Sprites are cut to fixed sizes: 32x32 moving drops, a 480x320 background and 48x48
			// cells, matching the 48-pixel grid step in doDraw.
			myUp = Bitmap.createBitmap(myUpBitmap, 0, 0, 32, 32);
			myLeft = Bitmap.createBitmap(myLeftBitmap, 0, 0, 32, 32);

			myBack = Bitmap.createBitmap(myBg, 0, 0, 480, 320);

			oneDropBitmap = Bitmap.createBitmap(oneDrop, 0, 0, 48, 48);
			twoDropBitmap = Bitmap.createBitmap(twoDrop, 0, 0, 48, 48);
			threeDropBitmap = Bitmap.createBitmap(threeDrop, 0, 0, 48, 48);
			fourDropBitmap = Bitmap.createBitmap(fourDrop, 0, 0, 48, 48);

		}

		public synchronized void restoreState(Bundle savedState) {
			synchronized (mSurfaceHolder) {

			}
		}

		@Override
		public void run() {
			while (mRun) {
				// A paused loop draws nothing until unpause, and still ends once mRun is cleared.
				if (mPaused) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}
					continue;
				}

				Canvas c = null;
				try {
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						doDraw(c);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}

		}

		private void playMusic(String filePath) {
			try {
				mContext.getResources();

				mMediaPlayer = MediaPlayer.create(mContext, R.raw.shuisheng);

				mMediaPlayer.prepare();
				mMediaPlayer.start();

				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer arg0) {
								mMediaPlayer.stop();
							}
						});

			} catch (IOException e) {
			}
		}

		/**
		 * Pauses the draw loop.
		 */
		public void pause() {
			// The loop keeps its game and waits, so unpause goes on with it. Only clearing mRun
			// ends the thread, after which the next surfaceCreated builds a new one.
			synchronized (mSurfaceHolder) {
				mPaused = true;
			}
		}

		/**
		 * Lets a paused draw loop go on.
		 */
		public void unpause() {
			synchronized (mSurfaceHolder) {
				mPaused = false;
			}
		}

		/**
		 * Used to signal the thread whether it should be running or not.
		 * Passing true allows the thread to run; passing false will shut it
		 * down if it's already running. Calling start() after this was most
		 * recently called with false will result in an immediate shutdown.
		 * 
		 * @param b
		 *            true to run, false to shut down
		 */
		public void setRunning(boolean b) {
			mRun = b;
		}

	}

	/** Context passed to the drawing thread. */
	private Context mContext;

	private TenDropsThread thread;

	private AdView mAd;

	public void setTextView(TextView textView) {
		mStatusText = textView;
	}

	/**
	 * Fetches the animation thread.
	 * 
	 * @return the animation thread
	 */
	public TenDropsThread getThread() {
		return thread;
	}

	float ScaleX = 0.80f;
	float ScaleY = 0.76f;

	public MediaPlayer mMediaPlayer = null;

	private SoundPool snd = new SoundPool(100, AudioManager.STREAM_SYSTEM, 100);
	private SoundPool sndsnd = new SoundPool(100, AudioManager.STREAM_MUSIC,
			100);

	private SurfaceHolder mSurfaceHolder;

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created

		thread.setRunning(true);

		// A thread that has left run() cannot be started again. Only a never-started thread is
		// started here. Otherwise a new one is built with a fresh grid, and its fields start again
		// at 10 drops and a score of 0.
		if (thread.getState() == Thread.State.NEW) {
			Log.d("mContextNEW", "" + mContext);
			thread.initMyGrid();
			thread.start();
		} else {
			// a finished thread cannot be restarted, so build a new one
			Log.d("mContext", "" + mContext);
			thread = new TenDropsThread(holder, mContext,
					new Handler() {
						@Override
						public void handleMessage(Message m) {
							mStatusText.setVisibility(m.getData().getInt("viz"));
							mStatusText.setText(m.getData().getString("text"));

							mScoreText.setVisibility(m.getData().getInt("viz"));
							mScoreText
									.setText(m.getData().getString("score"));

							mClearText
									.setVisibility(m.getData().getInt("clear"));
						}
					});
			thread.initMyGrid();
			setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					int act = event.getAction();

					// A tap counts only on release, while no drop is moving, inside the same box
					// the moving drops are confined to, and while drops remain. Each accepted tap
					// adds one to the tapped cell and uses up one drop.
					// The draw thread changes the same grid and maps while it holds the holder.
					synchronized (getHolder()) {
					if (act == MotionEvent.ACTION_UP
							&& thread.repeatm_up.size() == 0
							&& thread.repeatm_down.size() == 0
							&& thread.repeatm_left.size() == 0
							&& thread.repeatm_right.size() == 0
							&& ((int) event.getY()) > 0
							&& ((int) event.getY()) < (320 - 40)
							&& ((int) event.getX()) > 30
							&& ((int) event.getX()) < (368 - 68)
							&& thread.myDrop != 0) {
						thread.rongRuDrop((int) event.getX(),
								(int) event.getY());
						thread.myDrop--;

					}
					}
					return true;
				}
			});
			setFocusable(true);
			thread.start();
		}

	}

	/*
	 * Callback invoked when the surface dimensions change.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		Log.d("surfaceDestroyed", "surfaceDestroyed");
		boolean retry = true;
		isResum = true;
		thread.setRunning(false);
		// join() is retried after an interruption, so this method does not return while the thread
		// may still draw on the surface.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Standard window-focus override. Notice focus lost so we can pause on
	 * focus lost. e.g. user switches to take a call.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus)
			thread.pause();
		else
			thread.unpause();
	}

	private boolean isResum = false;

	MediaPlayer waterSound;
	MediaPlayer wallSound;
	MediaPlayer addOneSound;
	MediaPlayer rongruSound;

	private TextView mScoreText;

	Matrix mMatrix = new Matrix();

	public void setAd() {
		mAd.setVisibility(View.VISIBLE);

		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(400);
		aa.setFillAfter(true);
		aa.setInterpolator(new AccelerateInterpolator());
		mAd.startAnimation(aa);

	}

	public void setClearTextView(TextView textView) {
		mClearText = textView;
	}

	public void setScoreTextView(TextView textView) {
		mScoreText = textView;
	}

	private TextView mStatusText;
	private TextView mClearText;
	private static final String MUSIC_PATH = "/sdcard/";

	int streamVolume;

	public void setTextView(TextView textView, AdView mAdView) {
		mStatusText = textView;
		mAd = mAdView;

		mAd.setVisibility(View.VISIBLE);
		mStatusText.setVisibility(View.VISIBLE);
	}

	/**
	 * The view leaves its window when its screen is destroyed. The surface, and with it the draw
	 * thread, has ended by then, so the sounds are released.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		waterSound.release();
		wallSound.release();
		addOneSound.release();
		rongruSound.release();
		snd.release();
		sndsnd.release();
	}

	public MyTenDropsSurferView(Context context) {

		super(context);

	}

	public MyTenDropsSurferView(Context context, AttributeSet attrs) {
		super(context, attrs);

		AudioManager audioManage = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = audioManage.getStreamVolume(AudioManager.STREAM_SYSTEM);
		snd.release();
		snd = new SoundPool(100, AudioManager.STREAM_RING, 5);

		waterSound = MediaPlayer.create(context, R.raw.shuisheng);
		wallSound = MediaPlayer.create(context, R.raw.zhuangqiang);
		addOneSound = MediaPlayer.create(context, R.raw.addone);
		rongruSound = MediaPlayer.create(context, R.raw.rongrushuidi);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// create thread only; it's started in surfaceCreated()
		thread = new TenDropsThread(holder, context, new Handler() {
			@Override
			public void handleMessage(Message m) {
				mStatusText.setVisibility(m.getData().getInt("viz"));
				mStatusText.setText(m.getData().getString("text"));

				mScoreText.setVisibility(m.getData().getInt("viz"));
				mScoreText.setText(m.getData().getString("score"));

				mClearText.setVisibility(m.getData().getInt("clear"));
			}
		});
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				int act = event.getAction();

				// Same tap rule as the listener installed in surfaceCreated.
				synchronized (getHolder()) {
				if (act == MotionEvent.ACTION_UP
						&& thread.repeatm_up.size() == 0
						&& thread.repeatm_down.size() == 0
						&& thread.repeatm_left.size() == 0
						&& thread.repeatm_right.size() == 0
						&& ((int) event.getY()) > 0
						&& ((int) event.getY()) < (320 - 40)
						&& ((int) event.getX()) > 30
						&& ((int) event.getX()) < (368 - 68)
						&& thread.myDrop != 0) {
					thread.rongRuDrop((int) event.getX(), (int) event.getY());
					thread.myDrop--;

				}
				}
				return true;
			}
		});
		setFocusable(true);

	}
}
