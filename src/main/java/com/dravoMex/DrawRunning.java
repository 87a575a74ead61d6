/*
 * Runs the frame loop of a 6x6 drop-bursting game and holds its board, sounds and bitmaps. run()
 * locks the surface once per frame and calls doDraw. doDraw merges queued animations, draws the
 * drops, applies a pending touch to the drop under it, and moves burst pieces that grow or burst
 * the drops they reach. Other threads queue animations through addAnimationDraw and
 * addMoveAnimationDraw, which touch only the buffer lists under a lock on this object, while
 * doDraw is the one method here that iterates the live lists. panduan decides between a win and
 * running out of drops using gameMap and the move lists, and setState reports results through the
 * Handler; initGame fills gameMap and queues one drop animation per non-empty cell.
 */
package com.dravoMex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Animation types used throughout: 1 to 4 are drop sizes matching gameMap values, 5 is a burst, 6
 * to 9 are pieces heading up, down, left and right, and 10 is a splash where a piece meets the
 * board edge.
 */
public class DrawRunning implements Runnable {
	/**
	 * Live drops and edge splashes, iterated by doDraw on the draw thread.
	 */
	public List<AnimationDraw> animationDraws;
	/**
	 * Pending entries for animationDraws, filled by addAnimationDraw under the lock on this and
	 * moved over at the start of each frame.
	 */
	public List<AnimationDraw> buffers;
	/**
	 * Live bursts and flying pieces; panduan treats a non-empty list as a result still pending.
	 */
	public List<AnimationDraw> moveAnimationDraws;
	/**
	 * Pending entries for moveAnimationDraws, handled the same way as buffers.
	 */
	public List<AnimationDraw> moveBuffers;
	private SurfaceHolder surfaceHolder;
	private Handler mHandler;
	private Context gameContext;// 游戏上下文
	private volatile boolean running;
	public Bitmap[] oneDropBitmaps;
	public Bitmap[] twoDropBitmaps;
	public Bitmap[] threeDropBitmaps;
	public Bitmap[] fourDropBitmaps;
	public Bitmap[] explote;
	public Bitmap[] up_explote;
	public Bitmap[] down_explote;
	public Bitmap[] left_explote;
	public Bitmap[] right_explote;
	public Bitmap[] fourDropBitmaps_test1;
	public Bitmap[] fourDropBitmaps_test2;
	public Bitmap[] up;
	public Bitmap[] down;
	public Bitmap[] left;
	public Bitmap[] right;
	public Bitmap[] dropNumBitmaps;
	/**
	 * Indexed [column][row]; 0 is an empty cell and 1 to 4 a drop size, and cell (c, r) is drawn
	 * with its corner at pixel (48c + 20, 48r + 10).
	 */
	public int[][] gameMap = new int[6][6];
	/**
	 * Set together with touch_x and touch_y from outside; doDraw clears it once a drop of type 1
	 * to 4 takes the touch.
	 */
	public boolean isTouch = false;
	public float touch_x, touch_y;
	/**
	 * Taps left; each tap on a drop costs one, and a tap is ignored while this is 0.
	 */
	public int dropNum = 10;
	public int score = 0;
	/**
	 * Mode 2 loads missions from arr and gives no burst rewards or score; any other value builds a
	 * random board.
	 */
	public int game_mode = 1;
	/**
	 * 1-based index into arr, read by initGame in mode 2.
	 */
	public int missionNum = 1;
	/**
	 * Bursts counted toward the next refunded drop, from 0 to 7 between rewards.
	 */
	public int explotDropNum = 0;
	/**
	 * True once the success message is sent; panduan can send it again only after setState(2)
	 * clears this.
	 */
	public boolean isDoneOk=false;
	public String[] arr;// 关卡字符窜数组
	public Resources res;// 资源文件夹对象
	// 音效相关
	private SoundPool soundPool;// 声明SoundPool的实例对象
	private HashMap<Integer, Integer> soundPoolMap; // 音效池
	/**
	 * Music volume index, read again on every play call.
	 */
	int streamVolume;

	/**
	 * Does not start a thread; the caller runs this Runnable. All bitmaps are decoded and all nine
	 * sounds queued for loading here, on the calling thread.
	 */
	public DrawRunning(SurfaceHolder surfaceHolder, Handler handler,
			Context context) {
		this.surfaceHolder = surfaceHolder;
		this.gameContext = context;
		this.mHandler = handler;
		animationDraws = new ArrayList<AnimationDraw>();
		buffers = new ArrayList<AnimationDraw>();
		res = gameContext.getResources();
		arr = res.getStringArray(R.array.mission);
		moveAnimationDraws = new ArrayList<AnimationDraw>();
		moveBuffers = new ArrayList<AnimationDraw>();
		// 音效相关
		soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 100); // 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Sound keys as used below: 1 to 3 for growing to sizes 2 to 4, 5 for a burst, 6 for a
		// piece hitting the edge, 7 for a refunded drop, 8 for running out, 9 for clearing the
		// board.
		soundPoolMap.put(1, soundPool.load(context, R.raw.bubble_grow1, 1));
		soundPoolMap.put(2, soundPool.load(context, R.raw.bubble_grow2, 1));
		soundPoolMap.put(3, soundPool.load(context, R.raw.bubble_grow3, 1));
		soundPoolMap.put(4, soundPool.load(context, R.raw.bubble_grow4, 1));

		soundPoolMap.put(5, soundPool.load(context, R.raw.bubblepop_alt, 1));
		soundPoolMap.put(6, soundPool.load(context, R.raw.bubble_splat1, 1));
		soundPoolMap.put(7, soundPool.load(context, R.raw.bonus_ding, 1));
		soundPoolMap.put(8, soundPool.load(context, R.raw.game_over, 1));
		soundPoolMap.put(9, soundPool.load(context, R.raw.huanhu, 1));

		// 一个水滴的动画图片
		oneDropBitmaps = new Bitmap[1];
		oneDropBitmaps[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.one1);

		twoDropBitmaps = new Bitmap[1];
		twoDropBitmaps[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.two1);

		threeDropBitmaps = new Bitmap[6];
		threeDropBitmaps[0] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.three1);
		threeDropBitmaps[1] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.three2);
		threeDropBitmaps[2] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.three3);
		threeDropBitmaps[3] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.three4);
		threeDropBitmaps[4] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.three5);
		threeDropBitmaps[5] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.three6);

		fourDropBitmaps = new Bitmap[6];
		fourDropBitmaps[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.four1);
		fourDropBitmaps[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.four2);
		fourDropBitmaps[2] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.four3);
		fourDropBitmaps[3] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.four4);
		fourDropBitmaps[4] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.four5);
		fourDropBitmaps[5] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.four6);

		explote = new Bitmap[4];
		explote[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.explote1);
		explote[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.explote2);
		explote[2] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.explote3);
		explote[3] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.explote4);

		up_explote = new Bitmap[4];
		up_explote[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_up1);
		up_explote[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_up2);
		up_explote[2] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_up3);
		up_explote[3] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_up4);

		down_explote = new Bitmap[4];
		down_explote[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_down1);
		down_explote[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_down2);
		down_explote[2] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_down3);
		down_explote[3] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_down4);

		left_explote = new Bitmap[4];
		left_explote[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_left1);
		left_explote[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_left2);
		left_explote[2] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_left3);
		left_explote[3] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_left4);

		right_explote = new Bitmap[4];
		right_explote[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_right1);
		right_explote[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_right2);
		right_explote[2] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_right3);
		right_explote[3] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wall_right4);

		fourDropBitmaps_test1 = new Bitmap[1];
		fourDropBitmaps_test1[0] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.three1_test);

		fourDropBitmaps_test2 = new Bitmap[1];
		fourDropBitmaps_test2[0] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.four_drop_test);

		up=new Bitmap[1];
		up[0]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.up_drop);
		
		down=new Bitmap[1];
		down[0]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.down_drop);
		
		left=new Bitmap[1];
		left[0]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.left_drop);	
		
		right=new Bitmap[1];
		right[0]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.right_drop);	
		
		// Index n shows n drops left, for n from 0 to 20.
		dropNumBitmaps=new Bitmap[21];
		dropNumBitmaps[0]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test0);
		dropNumBitmaps[1]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test1);
		dropNumBitmaps[2]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test2);
		dropNumBitmaps[3]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test3);
		dropNumBitmaps[4]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test4);
		dropNumBitmaps[5]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test5);
		dropNumBitmaps[6]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test6);
		dropNumBitmaps[7]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test7);
		dropNumBitmaps[8]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test8);
		dropNumBitmaps[9]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test9);
		dropNumBitmaps[10]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test10);
		dropNumBitmaps[11]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test11);
		dropNumBitmaps[12]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test12);
		dropNumBitmaps[13]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test13);
		dropNumBitmaps[14]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test14);
		dropNumBitmaps[15]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test15);
		dropNumBitmaps[16]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test16);
		dropNumBitmaps[17]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test17);
		dropNumBitmaps[18]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test18);
		dropNumBitmaps[19]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test19);
		dropNumBitmaps[20]=BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test20);
		
		
		
		// Set before any thread runs, so run loops until stopDrawing.
		running = true;
	}
	
	// 声音播放方法
	public void play(int sound, int uLoop) {
		// Passes the volume as both left and right level, with priority 1 and normal rate; sound
		// must be a key from 1 to 9 registered in the constructor, since an unknown key gives
		// null, which fails when unboxed to int.
		AudioManager mgr = (AudioManager) gameContext
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取手机音量
		// 播放音效时，在soundPool应该是可以复用的，因此播放之后不要写放音池中释放
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1,
				uLoop, 1);
	}

	/**
	 * The draw loop. It repeatedly draws the next step of the game on the
	 * {@link SurfaceHolder} until {@link #stopDrawing()} is called.
	 */
	@Override
	public void run() {

		// Each pass is one frame with no pause between passes; running is checked once per frame,
		// so stopDrawing takes effect after the current frame, and only then is the sound pool
		// released.
		while (this.running) {
			Canvas canvas = null;
			// Holding the surfaceHolder lock for the whole frame makes setState, which takes the
			// same lock, wait for the frame when called from another thread; calls from inside
			// doDraw re-enter it on the same thread.
			synchronized (surfaceHolder) {
				try {
					// A null dirty rectangle locks the whole surface for each frame.
					canvas = this.surfaceHolder.lockCanvas(null);
					doDraw(canvas);
				} finally {
					// do this in a finally so that if an exception is
					// thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
		// The loop has ended, so no more sounds play.
		soundPool.release();
	}

	/**
	 * Runs one frame on the draw thread; new animations are queued through the add methods instead
	 * of added directly, so they appear from the next frame and the lists being iterated are never
	 * changed under their iterators except through the iterators themselves.
	 */
	private void doDraw(Canvas canvas) {
		// Buffers are merged under the same lock the add methods take, so an add from another
		// thread is either merged now or kept for the next frame.
		synchronized (this) {
			// add the new animation draws to the current ones
			if (!buffers.isEmpty()) {
				animationDraws.addAll(buffers);
				buffers.clear();
			}
		}
		synchronized (this) {
			// add the new moveAnimation draws to the current ones
			if (!moveBuffers.isEmpty()) {
				for (int i = 0; i < moveBuffers.size(); i++) {
					moveAnimationDraws.add(moveBuffers.get(i));
				}
				moveBuffers.clear();
			}
		}
		// The count indicator and all piece handling below sit inside this check, so they are
		// skipped on any frame with no drops or splashes.
		if (!animationDraws.isEmpty()) {
			// draw all animations
			Iterator<AnimationDraw> it = animationDraws.iterator();
			while (it.hasNext()) {
				AnimationDraw bomb = it.next();
				Bitmap bitmap = bomb.nextFrame();
				if (bitmap == null) {
					// animation is finished
					it.remove();
				} else {
					canvas.drawBitmap(bitmap, bomb.getX(), bomb.getY(), null);
					if (isTouch) {
						// Hit test uses strict bounds on a 48-pixel square from the drop's corner,
						// so a drop at (68, 10) takes touches with x strictly between 68 and 116.
						if ((bomb.getX() < touch_x && bomb.getX() + 48 > touch_x)
								&& (bomb.getY() < touch_y && bomb.getY() + 48 > touch_y) && dropNum > 0) {
							if (bomb.getType() == 1) {
								isTouch = false;
								addAnimationDraw(new AnimationDraw(bomb.getX(), bomb.getY(),
										twoDropBitmaps, 200, true, 2));
								play(1, 0);
								dropNum--;
								// The cell comes from the touch point: touch (100, 70) gives
								// column (100-20)/48 = 1 and row (70-10)/48 = 1, the cell of the
								// drop drawn at (68, 58).
								gameMap[(int) (touch_x - 20) / 48][(int) (touch_y - 10) / 48] = 2;
								it.remove();
								panduan();
							} else if (bomb.getType() == 2) {
								isTouch = false;
								addAnimationDraw(new AnimationDraw(bomb.getX(), bomb.getY(),
										threeDropBitmaps, 200, true, 3));
								play(2, 0);
								dropNum--;
								gameMap[(int) (touch_x - 20) / 48][(int) (touch_y - 10) / 48] = 3;
								it.remove();
								panduan();
							} else if (bomb.getType() == 3) {
								isTouch = false;
								addAnimationDraw(new AnimationDraw(bomb.getX(), bomb.getY(),
										fourDropBitmaps, 200, true, 4));
								play(3, 0);
								dropNum--;
								gameMap[(int) (touch_x - 20) / 48][(int) (touch_y - 10) / 48] = 4;
								it.remove();
								panduan();
							} else if (bomb.getType() == 4) {
								isTouch = false;
								it.remove();
								// The burst goes to the move list and, unlike the growth branches,
								// no panduan call is made here; the result is decided later when
								// its pieces hit edges or drops, and the move-list check in
								// panduan holds the decision off until then.
								addMoveAnimationDraw(new AnimationDraw(bomb.getX(), bomb.getY(), explote, 10,
										false,5));
								play(5, 0);
								// Outside mode 2, every eighth burst refunds a drop: the counter
								// runs 1 to 8, resets to 0, and dropNum gains one before this
								// tap's own decrement below, so that tap costs nothing net.
								if (game_mode!=2) {// 非关卡模式
									explotDropNum++;
									if (explotDropNum ==8) {
										explotDropNum=0;
										dropNum++;
										play(7, 0);
									}								
									score = score + 22;
									setState(4, "");	
								}
								dropNum--;
								gameMap[(int) (touch_x - 20) / 48][(int) (touch_y - 10) / 48] = 0;
							} else // 未对水滴进行操作
							{
								// Any other type under the finger, such as a splash, leaves
								// isTouch set and only re-runs panduan.
								panduan();
							}
						}
					}
				}
				
			}
			
			
			// dropNumBitmaps has 21 entries, so counts above 20 show the last picture.
			if (dropNum>20) {
				canvas.drawBitmap(dropNumBitmaps[20],328, 0, null);
			}else {
				canvas.drawBitmap(dropNumBitmaps[dropNum],328, 0, null);
			}
				

			if (!moveAnimationDraws.isEmpty()) {
				Iterator<AnimationDraw> itm = moveAnimationDraws.iterator();
				while (itm.hasNext()) {
					AnimationDraw bomb = itm.next();
					Bitmap bitmap = bomb.nextFrame();
					if (bitmap == null) {
						// A finished burst throws four pieces placed 10 pixels off its corner in
						// each direction, then is removed.
						if (bomb.getType() == 5) {
							addMoveAnimationDraw(new AnimationDraw(bomb.getX(),
									bomb.getY() - 10, up, 10,
									true,6));
							addMoveAnimationDraw(new AnimationDraw(bomb.getX(),
									bomb.getY() + 10, down, 10,
									true,7));
							addMoveAnimationDraw(new AnimationDraw(bomb.getX() - 10,
									bomb.getY(), left, 10,
									true,8));
							addMoveAnimationDraw(new AnimationDraw(bomb.getX() + 10,
									bomb.getY(), right, 10,
									true,9));
						}
						// animation is finished
						itm.remove();
					} else {
						canvas.drawBitmap(bitmap, bomb.getX(), bomb.getY(), null);
						
						// Limits sit at or just outside the outer cells, whose rows lie at y 10 to
						// 250 and columns at x 20 to 260; a piece past one is removed, plays sound
						// 6, runs panduan and leaves a splash on the edge row or column, and
						// continue skips the drop test for it.
						if (bomb.getType()==6) {// 向上
							if (bomb.getY()<0) {
								itm.remove();
								play(6, 0);
								panduan();
								addAnimationDraw(new AnimationDraw(bomb.getX(),10,
										up_explote, 20,
										false,10));
								continue;
							}
						}else if (bomb.getType()==7) {// 向下
							if (bomb.getY()>250) {
								itm.remove();
								play(6, 0);
								panduan();
								addAnimationDraw(new AnimationDraw(bomb.getX(),250,
										down_explote, 20,
										false,10));
								continue;
							}
						}else if (bomb.getType()==8) {// 向左
							if (bomb.getX()<10) {
								itm.remove();
								play(6, 0);
								panduan();
								addAnimationDraw(new AnimationDraw(20,bomb.getY(),
										left_explote, 20,
										false,10));
								continue;
							}
						}else if (bomb.getType()==9) {// 向右
							if (bomb.getX()>260) {
								itm.remove();
								play(6, 0);
								panduan();
								addAnimationDraw(new AnimationDraw(260,bomb.getY(),
										right_explote, 20,
										false,10));
								continue;
							}
						}
						
						
						
						
						
						// A piece hits a drop when the point 24 pixels in from its corner lies
						// strictly inside the drop's 48-pixel square; the drop is removed and
						// re-added one size bigger, or at size 4 it bursts in turn, which lets
						// bursts chain across the board.
						for (int i = 0; i < animationDraws.size(); i++) {
							AnimationDraw myDrop = animationDraws.get(i);
							if (((myDrop.getType() == 1) || (myDrop.getType() == 2) || (myDrop
									.getType() == 3))
									|| myDrop.getType() == 4) {
								if (((myDrop.getX() < bomb.getX() + 24) && (myDrop
										.getX() + 48 > bomb.getX() + 24))
										&& (myDrop.getY() < bomb.getY() + 24 && myDrop
												.getY() + 48 > bomb.getY() + 24)) {
									// Stepping i back keeps the loop from skipping the element
									// that shifts into the removed slot.
									animationDraws.remove(i);
									i--;
									itm.remove();
									if (myDrop.getType() == 1) {
										play(1, 0);
										addAnimationDraw(new AnimationDraw(myDrop.getX(),
												myDrop.getY(), twoDropBitmaps, 200, true, 2));
									} else if (myDrop.getType() == 2) {
										addAnimationDraw(new AnimationDraw(myDrop.getX(),
												myDrop.getY(), threeDropBitmaps, 200, true, 3));
										play(2, 0);
									} else if (myDrop.getType() == 3) {
										addAnimationDraw(new AnimationDraw(myDrop.getX(),
												myDrop.getY(), fourDropBitmaps, 200, true, 4));
										play(3, 0);
									} else if (myDrop.getType() == 4) {
										addMoveAnimationDraw(new AnimationDraw(myDrop.getX(),
												myDrop.getY(), explote, 10, false, 5));
										// A drop at (116, 154) clears gameMap[2][3], since
										// (116-20)/48 = 2 and (154-10)/48 = 3.
										gameMap[(int) (myDrop.getX() - 20) / 48][(int) (myDrop
												.getY() - 10) / 48] = 0;
										
										if (game_mode!=2) {
											explotDropNum++;
											if (explotDropNum ==8) {
												explotDropNum=0;
												dropNum++;
												play(7, 0);
											}
											score = score + 22;
											setState(4, "");
										}
										
										play(5, 0);
									}
									panduan();
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Adds a new animation draw to the {@link DrawRunning}. It will be animated
	 * from the next frame on. This method is thread safe.
	 * 
	 * @param bomb
	 */
	public void addAnimationDraw(AnimationDraw bomb) {
		// Locks this, the same monitor doDraw holds while merging buffers.
		synchronized (this) {
			buffers.add(bomb);
		}
	}

	/**
	 * Adds a new moveAnimation draw to the {@link DrawRunning}. It will be
	 * animated from the next frame on. This method is thread safe.
	 * 
	 * @param bomb
	 */
	public void addMoveAnimationDraw(AnimationDraw bomb) {
		synchronized (this) {
			moveBuffers.add(bomb);
		}
	}

	/**
	 * Used to signal the draw loop to stop the thread.
	 */
	public void stopDrawing() {
		// running is volatile, so the draw thread sees this write at its next loop check.
		this.running = false;
	}

	/**
	 * Replaces gameMap with a new board and queues one drop animation per non-empty cell, using
	 * the same pixel layout doDraw hit-tests against.
	 */
	public void initGame() {

		gameMap = new int[6][6];
		Log.e("game_mode", "=" + game_mode);
		if (game_mode == 2) {
			// A mission is one string of seven '#'-separated parts: six rows of six digits read
			// column by column, then the drop count. Row part "100204" puts size 1 in column 0,
			// size 2 in column 3 and size 4 in column 5. A non-digit character throws
			// NumberFormatException, and fewer parts or shorter rows throw an index exception.
			String str = arr[missionNum - 1].trim();
			String[] map = str.trim().split("#");
			for (int i = 0; i < 6; i++) {
				for (int k = 0; k < 6; k++) {
					gameMap[k][i] = Integer.parseInt(map[i].substring(k, k + 1));

					if (gameMap[k][i] == 1) {
						addAnimationDraw(new AnimationDraw(48 * k + 20,
								48 * i + 10, oneDropBitmaps, 200, true, 1));
					} else if (gameMap[k][i] == 2) {
						addAnimationDraw(new AnimationDraw(48 * k + 20,
								48 * i + 10, twoDropBitmaps, 200, true, 2));
					} else if (gameMap[k][i] == 3) {
						addAnimationDraw(new AnimationDraw(48 * k + 20,
								48 * i + 10, threeDropBitmaps, 200, true, 3));
					} else if (gameMap[k][i] == 4) {
						addAnimationDraw(new AnimationDraw(48 * k + 20,
								48 * i + 10, fourDropBitmaps, 200, true, 4));
					} 

				}
			}

			// The seventh part sets the taps allowed for this mission.
			dropNum = Integer.parseInt(map[6]);
			Log.e("dropNum", "=" + dropNum);
		} else {
			for (int x = 0; x < 6; x++) {
				for (int y = 0; y < 6; y++) {
					// Math.random() * 5 truncated gives 0 to 4 with equal chance, so about one
					// cell in five starts empty.
					gameMap[x][y] = (int) (Math.random() * 5);
					if (gameMap[x][y] == 1) {
						addAnimationDraw(new AnimationDraw(48 * x + 20,
								48 * y + 10, oneDropBitmaps, 200, true, 1));
					} else if (gameMap[x][y] == 2) {
						addAnimationDraw(new AnimationDraw(48 * x + 20,
								48 * y + 10, twoDropBitmaps, 200, true, 2));
					} else if (gameMap[x][y] == 3) {
						addAnimationDraw(new AnimationDraw(48 * x + 20,
								48 * y + 10, threeDropBitmaps, 200, true, 3));
					} else if (gameMap[x][y] == 4) {
						addAnimationDraw(new AnimationDraw(48 * x + 20,
								48 * y + 10, fourDropBitmaps, 200, true, 4));
					}
				}
			}
		}
	}

	// 根据消除的情况发生对应的消息
	public void setState(int mode, CharSequence message) {
		// mode 1 sends the all-cleared message, 2 only hides the dialog, 3 sends the out-of-drops
		// message, and 4 sends the current score. Any other mode sends nothing.
		synchronized (surfaceHolder) {
			// 消息发送
			if (mode == 1) {
				// 消除所有水滴
				Message msg = mHandler.obtainMessage();// 获取消息
				// The message goes to mHandler's thread, which reads the keys; dialog, next and
				// playagain carry View visibility constants.
				Bundle b = new Bundle();
				isDoneOk=true;
				b.putInt("dialog", View.VISIBLE);
				b.putInt("next", View.VISIBLE);
				b.putInt("playagain", View.INVISIBLE);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else if (mode == 2) {
				Message msg = mHandler.obtainMessage();// 获取消息
				Bundle b = new Bundle();
				// Clearing isDoneOk lets panduan announce the next cleared board.
				isDoneOk=false;
				b.putInt("dialog", View.INVISIBLE);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else if (mode == 3) {
				Message msg = mHandler.obtainMessage();// 获取消息
				Bundle b = new Bundle();
				// Built like mode 1 but shows playagain instead of next.
				b.putString("hasCtach", "win");
				b.putInt("dialog", View.VISIBLE);
				b.putInt("next", View.INVISIBLE);
				b.putInt("playagain", View.VISIBLE);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}else if (mode == 4) {
				Message msg = mHandler.obtainMessage();// 获取消息
				Bundle b = new Bundle();
				// Sends the text "SCORE : " plus the score, for example "SCORE : 44" after two
				// bursts, and hides all three dialog parts.
				b.putString("SCORE", "SCORE : " + score);
				b.putInt("dialog", View.INVISIBLE);
				b.putInt("next", View.INVISIBLE);
				b.putInt("playagain", View.INVISIBLE);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 判断游戏是否成功
	 */
	public void panduan() {
		// Called after each board change; it reads gameMap and both move lists and sends at most
		// one result per call.
		boolean isDone = true;
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				if (gameMap[i][j] != 0) {
					isDone = false;
				}
			}
		}

		// The board is not counted as cleared while pieces are still flying, or a burst still waits
		// in moveBuffers to throw its pieces, because they may still hit drops.
		if (!moveAnimationDraws.isEmpty() || !moveBuffers.isEmpty()) {
			isDone = false;
		}

		// A cleared board counts as success even when dropNum is 0, since this branch is tested
		// first.
		if (isDone && !isDoneOk) {
			Log.e("setState1", "setState1");	
			isDoneOk=true;
			setState(1, "");// 成功
			play(9, 0);
			if (game_mode!=2) {
				// Outside mode 2, clearing the board also grants one drop.
				dropNum++;
			}
		} else if (dropNum == 0 && moveAnimationDraws.isEmpty()
				&& moveBuffers.isEmpty()) {
			// Running out is reported only when no burst or piece is in flight or queued, since
			// those can still clear the board; each call that meets these conditions sends it
			// again.
			setState(3, "");
			play(8, 0);
		}
	}
}
