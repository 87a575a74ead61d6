package com.dravoMex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What the phone does for the tests: a surface whose holder hands out a Canvas over a 480x320
 * Bitmap, so the draw threads run, its creation, touches, and waiting for the threads.
 */
@Implements(SurfaceView.class)
public class Host extends ShadowSurfaceView {

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

		/**
		 * Like a display, hands out a frame 16 ms after it is asked for. The wait lets go of the
		 * holder's lock, which a game's draw thread holds while it draws, so a test or a button that
		 * takes that lock gets it between two frames.
		 */
		@Override
		public synchronized Canvas lockCanvas() {
			long next = System.currentTimeMillis() + 16;
			for (long left = 16; left > 0; left = next - System.currentTimeMillis()) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
			return new Canvas(screen);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	/** Creates the view's surface, as the system does once the view is shown. */
	static SurfaceHolder createSurface(SurfaceView view) {
		FakeSurfaceHolder holder = ((Host) Shadow.extract(view)).holder;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return holder;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Touches a game's board between two frames: its draw thread draws each frame holding the holder. */
	static void touchBetweenFrames(SurfaceView board, int action, float x, float y) {
		synchronized (board.getHolder()) {
			touch(board, action, x, y);
		}
	}

	/**
	 * Runs the main looper, so the threads' messages reach the views, until the condition holds. The
	 * condition is read between two frames of the board's draw thread, after the last message ran.
	 */
	static void waitFor(SurfaceView board, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (board.getHolder()) {
				if (condition.getAsBoolean()) {
					return;
				}
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}
}
