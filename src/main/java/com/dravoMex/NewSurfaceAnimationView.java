/*
 * Hosts the game's drawing surface and connects it to the screen's other views. When the surface
 * is created it builds a DrawRunning with a Handler, seeds it with the background draw, copies in
 * mode and mission, calls initGame and starts it on a new thread. The draw side posts Bundles
 * whose visibility values show or hide the end dialog, its buttons, the score and the ads, and the
 * button clicks reset that same DrawRunning. The SurfaceHolder is the lock shared with the draw
 * thread for taps and list changes. setTextView and setMyDialog must run before the surface is
 * created, since surfaceCreated and the handler use those views.
 */
package com.dravoMex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

public class NewSurfaceAnimationView extends SurfaceView {

	/**
	 * drawRunning is assigned only in surfaceCreated, so this returns null until the surface
	 * exists.
	 */
	public DrawRunning getThread(){
		return drawRunning;
	}
	private DrawRunning drawRunning;
 Resources res;

	private  Context myContext;
	/**
	 * game_mode and missionNum are copied into DrawRunning in surfaceCreated, so they must be set
	 * before the surface is created.
	 */
	public int game_mode = 1;
	public int missionNum = 1;
	/**
	 * Default width until the activity overwrites it with the screen width.
	 */
	public int my_width=480;
public  NewSurfaceAnimationView (final Context context, AttributeSet attrs){
		

		
		super(context,attrs);
		myContext = context;
		// Decoded once and reused for every reset, so each restart adds the same Bitmap back.
		final Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.newbg);
		
		getHolder().addCallback(new SurfaceHolder.Callback(){

			public void surfaceChanged(final SurfaceHolder holder, int format, int width,
					int height) {
				
				holder.setFixedSize(width, height);
			
			}

			public void surfaceCreated(SurfaceHolder holder) {
				
		
				// surfaceCreated runs on the UI thread, so this Handler posts to the main looper
				// and handleMessage may touch views.
				drawRunning = new DrawRunning(holder, new Handler() {
					public void handleMessage(Message m) {

						Log.e("dialog=",""+m.getData().getInt("dialog"));
						// Each key holds a View visibility constant passed straight through; a
						// missing key reads as 0, which is View.VISIBLE.
						myDialog.setVisibility( m.getData().getInt("dialog"));
						myNextButton.setVisibility(m.getData().getInt("next"));
						myplayAgainButton.setVisibility(m.getData().getInt("playagain"));
						// The score is updated only for a non-null, non-empty SCORE; otherwise the
						// previous text stays.
						if(m.getData().getString("SCORE") != null && !"".equals(m.getData().getString("SCORE"))){
							score.setVisibility(View.VISIBLE);
							score.setText(m.getData().getString("SCORE")+"");
						}
						mAd.setVisibility( m.getData().getInt("dialog"));
						youmi.setVisibility( m.getData().getInt("dialog"));
						// The ad fades in with the dialog, and stays hidden while the dialog is.
						if (m.getData().getInt("dialog") == View.VISIBLE) {
							setAd();
						}
						
						// Each message that shows the next button replaces its previous click
						// listener.
						if(m.getData().getInt("next") == View.VISIBLE){
							myDialog.setBackgroundResource( R.drawable.game_done_bg);
							myNextButton.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									// Reset order: clear all draws, put the background back first,
									// advance the mission (in mode 2, after the last one comes the
									// first), then initGame. isDoneOk is cleared last.
									// The draw thread walks animationDraws while it holds the holder.
									synchronized (holder) {
									drawRunning.animationDraws.clear();
									}
									drawRunning.addAnimationDraw(new AnimationDraw(0,0, background, -1,0));
									// Example: in mode 2 with arr of length 5 and missionNum 5, it
									// becomes 6, which is greater than 5, so it wraps to 1; in
									// other modes it keeps growing.
									drawRunning.missionNum += 1;
									if (drawRunning.game_mode == 2 && drawRunning.missionNum > drawRunning.arr.length) {
										drawRunning.missionNum = 1;
									}
									// Mirrored so the level label and the activity's saveScore see
									// the new mission.
									missionNum = drawRunning.missionNum;
									drawRunning.initGame();
									drawRunning.isDoneOk = false;
									myDialog.setVisibility(View.INVISIBLE);
		                            myNextButton.setVisibility(View.INVISIBLE);
		                            myplayAgainButton.setVisibility(View.INVISIBLE);
		                            youmi.setVisibility(View.INVISIBLE);
		                           mAd.requestFreshAd();
		                       	   level_View.setText("LEVEL : "+missionNum);
								}});
								}
							
						// Play again keeps the current mission in mode 2; in other modes it
						// restarts at mission 1 with dropNum 10 and explotDropNum 0.
						if(m.getData().getInt("playagain") == View.VISIBLE){
							myDialog.setBackgroundResource( R.drawable.game_end_bg);
						  myplayAgainButton.setOnClickListener(new OnClickListener(){
								public void onClick(View v) {
									// The draw thread walks animationDraws while it holds the holder.
									synchronized (holder) {
									drawRunning.animationDraws.clear();
									}
									drawRunning.addAnimationDraw(new AnimationDraw(0,0, background, -1,0));
									
									if(drawRunning.game_mode ==2){
										missionNum = drawRunning.missionNum;
									}else{
									drawRunning.missionNum = 1;
									missionNum = drawRunning.missionNum;
									drawRunning.dropNum = 10;
									drawRunning.explotDropNum = 0;
									}
									
									drawRunning.initGame();
									drawRunning.isDoneOk = false;
									myDialog.setVisibility(View.INVISIBLE);
		                            myNextButton.setVisibility(View.INVISIBLE);
		                            myplayAgainButton.setVisibility(View.INVISIBLE);
		                            youmi.setVisibility(View.INVISIBLE);
		                           mAd.requestFreshAd();
		                       	   level_View.setText("LEVEL : "+missionNum);
								}});
								}
						
						
					}
				},myContext);
				drawRunning.animationDraws.clear();

	
				drawRunning.addAnimationDraw(new AnimationDraw(0,0, background, -1,0));


				// Carries over the values the activity set on this view before the surface
				// existed.
				drawRunning.missionNum = missionNum;
				drawRunning.game_mode = game_mode;
				// level_View comes from setTextView; without that call this throws
				// NullPointerException.
				level_View.setText("LEVEL : "+missionNum);
				drawRunning.initGame();
		
				// A new thread is started on every surface creation; it reports back only through
				// the Handler above.
				new Thread(drawRunning).start();
				
			
				}
				
			

			

			public void surfaceDestroyed(SurfaceHolder holder) {
				
				drawRunning.stopDrawing();
				drawRunning.animationDraws.clear();
				// The empty block returns only once the draw thread has released the holder, so no
				// frame is mid-draw when the process is killed.
				synchronized (holder) {
				}
				// leaving the game surface ends the whole process
				android.os.Process.killProcess(android.os.Process.myPid());
			
				
			}
			
			
			
		});
	
	
	
		this.setOnTouchListener(
				new OnTouchListener(){
					
					
               public boolean onTouch(View v, MotionEvent event) {
            	
            	 // Only ACTION_DOWN is stored. The coordinates and isTouch are written together
            	 // under the lock, so the draw thread never sees a half-updated tap.
            	 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
            		    // The draw thread reads the tap while it holds the holder, through a whole frame.
            		    synchronized (getHolder()) {
            		    drawRunning.touch_x = event.getX();
                     	drawRunning.touch_y = event.getY();
                     	
                    
                     	drawRunning.isTouch = true;
            		    }
                     	Log.e("event.getX()=",""+event.getX());
                     	Log.e("event.getY()=",""+event.getY());
                       }

            	// Returning true consumes every touch event, including moves and ups, which are
            	// otherwise ignored.
            	return true;

               }

					  
                 });
	
	}

	/**
	 * Fades the ad from transparent to opaque over 400 ms with an accelerating curve; fillAfter
	 * keeps it fully opaque after the animation ends.
	 */
	public void setAd() {
		mAd.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(400);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		mAd.startAnimation(anim);
	}

	/**
	 * GONE also removes the ad from layout, unlike INVISIBLE.
	 */
	public void setNoAd() {
		mAd.setVisibility(View.GONE);
	}

	private AdView mAd;
	private net.youmi.android.AdView youmi;
	private  TextView level_View;
	private  TextView score;
	private  RelativeLayout myDialog;
 
private  ImageButton myNextButton,myplayAgainButton;
	/**
	 * Stores the views used by the handler and surfaceCreated, shows the ad, level and score
	 * views, and attaches the retrying listener.
	 */
	public void setTextView(AdView adlayout,TextView level,net.youmi.android.AdView youmi_in,TextView score_in) {
		mAd = adlayout;
		youmi =youmi_in;
		mAd.setVisibility(View.VISIBLE);
		level_View = level;
		level_View.setVisibility(View.VISIBLE);
		score = score_in;
		score.setVisibility(View.VISIBLE);
		mAd.setAdListener(new RetryingAdListener());
	
	}
		
		/**
		 * The dialog and both buttons are shown, hidden and given click listeners by the handler
		 * in surfaceCreated.
		 */
		public void setMyDialog(RelativeLayout dialog,ImageButton next,ImageButton playAgain) {
			myDialog = dialog;
			myNextButton = next;
			myplayAgainButton = playAgain;
		
		}

	/**
	 * On either failure it requests a new ad at once; on success it fades the ad in, and after a
	 * refreshed ad it immediately asks for another.
	 */
	private class RetryingAdListener extends SimpleAdListener {
		@Override
		public void onFailedToReceiveAd(AdView adView) {
			super.onFailedToReceiveAd(adView);
			
			Log.d("ad","="+mAd);
			mAd.requestFreshAd();
			Log.d("Lunar", "onFailedToReceiveAd");
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView) {
			super.onFailedToReceiveRefreshedAd(adView);
			mAd.requestFreshAd();
			Log.d("Lunar", "onFailedToReceiveRefreshedAd");
		}

		@Override
		public void onReceiveAd(AdView adView) {
			super.onReceiveAd(adView);
			Log.d("Lunar", "onReceiveAd");
			setAd();
			mAd.setRequestInterval(60);
		}

		@Override
		public void onReceiveRefreshedAd(AdView adView) {
			super.onReceiveRefreshedAd(adView);
			Log.d("Lunar", "onReceiveRefreshedAd");
			setAd();
			mAd.requestFreshAd();
		}
	}
}
