/*
 * Runs the game full screen around NewSurfaceAnimationView. In onCreate it passes any gameMode and
 * missionNum extras and the screen width to the view before its surface is created, then hands
 * over the level, score and ad views and the end-of-game dialog, and adds a second ad view in
 * code. MediaPlayer helpers loop or stop background music. On destroy in mode 2 the reached
 * mission is saved through TenDropDbAdapter.
 */
package com.dravoMex;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.util.Calendar;

import net.youmi.android.AdManager;

public class NewTenDropActivity extends Activity{
	private NewSurfaceAnimationView newSurface;
	private  DisplayMetrics dm;
	private DrawRunning drawRunning;
	private TenDropDbAdapter tenDropDbHelper;
	private TextView level_view;
	
	
	/**
	 * Only logs focus changes; it has no effect on the game.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean state) {
			Log.e("OnonFocusChange","="+v+state);
			
		}};
	
	
	 public AdView ad;
	
		com.wiyun.ad.AdView adWiyun;
static {
		// The static block runs once when the class loads, so the ad manager is set up before any
		// onCreate.
		AdManager.init("YOUMI_APP_ID", "YOUMI_APP_SECRET", 30, false); //传入appKey和appSecret就可以开启广告条
	}
	/**
	 * Needs setContentView to have run so ad_container exists. The ad view fills the width,
	 * refreshes every 30, and requests its first ad at once.
	 */
	private void initAdContainer() {
		LinearLayout container = (LinearLayout) findViewById(R.id.ad_container);
		adWiyun = new com.wiyun.ad.AdView(NewTenDropActivity.this);
		adWiyun.setResId("WIYUN_RES_ID");
		container.addView(adWiyun, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		adWiyun.setRefreshInterval(30);
		adWiyun.requestAd();
	}
		/**
		 * Opens a new adapter on each call, saves the view's current missionNum under userName
		 * with "1", and closes it.
		 */
		public void saveScore(String userName) {
			tenDropDbHelper= new TenDropDbAdapter(this);
			tenDropDbHelper.open();
			Calendar c = Calendar.getInstance(); 
			String scoreTime = c.get(Calendar.YEAR)+"\u9a9e\ufffd"+c.get(Calendar.WEEK_OF_YEAR)+"\u93c8\ufffd"+c.get(Calendar.DAY_OF_MONTH)+
		    "\u93c3\ufffd"+c.get(Calendar.HOUR_OF_DAY)+"\u93c3\ufffd"+c.get(Calendar.MINUTE)+"\u9352\ufffd";
			Log.e("endSave","="+newSurface.missionNum);
			tenDropDbHelper.saveScore(newSurface.missionNum, userName, "1");
			tenDropDbHelper.closeclose();
			
		}
	MediaPlayer  bgSound;
	/**播放背景音乐*/
	public void PlayBgSound() {
		// Calling while already playing does nothing, so the track is not restarted; looping is
		// set before start.
		if (!bgSound.isPlaying()) {
			bgSound.setLooping(true);
			bgSound.start();
		}
		bgSound.getDuration();
		Log.e("bgSound.getDuration()=", ""+bgSound.getDuration());
	}
	
	/**停止背景音乐*/
	public void StopBgSound() {
		// A stopped MediaPlayer must be prepared again before start works.
		if (bgSound.isPlaying()) {
			bgSound.stop();
		}
	}
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		

		setContentView(R.layout.new_ten_drops);
		newSurface= (NewSurfaceAnimationView) findViewById(R.id.newTenDropsView);
      Bundle bundle =  this.getIntent().getExtras();
      // Extras apply only when gameMode is present and not the text "null". Example: gameMode "2"
      // and missionNum "3" give mode 2, mission 3. Non-numeric text throws NumberFormatException.
      if(bundle != null && !("null".equals(bundle.getString("gameMode")) || bundle.getString("gameMode")==null))
      {
    	  newSurface.game_mode = Integer.parseInt(bundle.getString("gameMode"));
    	  newSurface.missionNum = Integer.parseInt(bundle.getString("missionNum"));
    	  
      }
		dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		newSurface.my_width = dm.widthPixels;
		// The surface is not created yet here, so this may still be null; onResume reads it again.
		drawRunning = newSurface.getThread();
		
		
		newSurface.setOnFocusChangeListener(focusListener);

//Admob广告部分加载
		com.admob.android.ads.AdManager.setPublisherId("ADMOB_PUBLISHER_ID");

		ad = (AdView) this.findViewById(R.id.admobad);
		level_view = (TextView) findViewById(R.id.level);
		// Both setup calls happen in onCreate, before the surface is created, as surfaceCreated
		// requires.
		newSurface.setTextView(
				ad,
				level_view,
				(net.youmi.android.AdView) findViewById(R.id.youmi_in_game),
				(TextView) findViewById(R.id.score)
				);
			newSurface.setAd();
			newSurface.setMyDialog((RelativeLayout) findViewById(R.id.done_game),
					(ImageButton) findViewById(R.id.next_Button),
					(ImageButton) findViewById(R.id.playAgagin_Button));
			initAdContainer();
	}
	@Override  
	protected void onResume() {  
	super.onResume();
	drawRunning = newSurface.getThread();
	Log.d("active.onResume", "=active.onResume");
	}  
	
	@Override
	protected void onDestroy() {
		// Only mode 2 saves progress, under the name "first", before the activity is torn down.
		if(newSurface.game_mode ==2){
		this.saveScore("first");
		
		}
		super.onDestroy();
	}
	
	
	
	}
