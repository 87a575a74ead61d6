/*
 * Hosts the game screen: a MyTenDropsSurferView whose thread runs the game, plus two banner ad
 * views. onCreate connects the view to its text views and to the first ad view, and onPause and
 * onResume pause and unpause the view's thread. When the activity is destroyed, the thread's
 * current score is stored under the name "first" and the Entry screen is started again.
 * RetryingAdListener asks the ad views for new ads when requests fail.
 */
package com.dravoMex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.util.Calendar;

public class MyTenDrops extends Activity 
{
	private MyTenDropsSurferView myTenDropsView;
	private MyTenDropsSurferView.TenDropsThread mTenDropsThread;
	private TextView highScore;
	public AdManager adm;
	public AdView ad;
    com.wiyun.ad.AdView adWiyun;       
	private TenDropDbAdapter tenDropDbHelper;

	/**
	 * Must run after setContentView, because ad_container comes from the inflated layout; it adds
	 * the second ad view there at full width and requests its first ad.
	 */
	private void initAdContainer() 
	{        
		LinearLayout container = (LinearLayout) findViewById(R.id.ad_container);
		adWiyun = new com.wiyun.ad.AdView(this);    
		adWiyun.setResId("YOUR_RES_ID");    
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		container.addView(adWiyun, layoutParams);      adWiyun.setRefreshInterval(30);    
		adWiyun.requestAd();
	}

	/**
	 * Opens a new adapter on each call and closes it after a single write, which saves the
	 * thread's myScore with the given name and "1".
	 */
	public void saveScore(String userName)
	{
		tenDropDbHelper = new TenDropDbAdapter(this);
		tenDropDbHelper.open();
		Calendar calendar = Calendar.getInstance();
		String time = calendar.get(Calendar.YEAR) + "\u9a9e\ufffd" + calendar.get(Calendar.WEEK_OF_YEAR)
		+ "\u93c8\ufffd" + calendar.get(Calendar.DATE)+"\u93c3\ufffd" + calendar.get(Calendar.HOUR_OF_DAY)
		+"\u93c3\ufffd" + calendar.get(Calendar.MINUTE)+"\u9352\ufffd";
		tenDropDbHelper.saveScore(mTenDropsThread.myScore,  userName, "1");
		tenDropDbHelper.closeclose();
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener(){
		public void onFocusChange(View v, boolean hasFocus){
			Log.e("OnonFocusChange", "="+v+hasFocus);
		}
	};  

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.d("onCreate", "onCreate");
		setContentView(R.layout.my_ten_drops);
		myTenDropsView = (MyTenDropsSurferView) findViewById(R.id.tenDropsView);
		myTenDropsView.setTextView((TextView) findViewById(R.id.text));
		myTenDropsView.setScoreTextView((TextView) findViewById(R.id.score));
		myTenDropsView.setClearTextView((TextView) findViewById(R.id.clear));
		// The thread can only be read after findViewById has supplied the view.
		mTenDropsThread = myTenDropsView.getThread();
		myTenDropsView.setOnFocusChangeListener(focusListener);
		ad = (AdView) findViewById(R.id.ad);
		myTenDropsView.setTextView((TextView) findViewById(R.id.text),ad);
		myTenDropsView.setAd();
		ad.setAdListener(new RetryingAdListener());  
		initAdContainer();  
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d("active.onPause","=active.onPause");
		myTenDropsView.getThread().pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reads the thread from the view again instead of using the field, so it unpauses
		// whichever thread the view holds at that moment.
		mTenDropsThread = myTenDropsView.getThread();
		mTenDropsThread.unpause();
		Log.d("active.onResume","=active.onResume");
	}
	@Override
	protected void onDestroy()
	{
		saveScore("first");
		super.onDestroy();
		Intent intent = new Intent();
		intent.setClass(this, Entry.class);
		startActivity(intent);
		Log.d("active.onDestroy","=active.onDestroy");
	}

	/**
	 * After a failed first request, both ad views are asked again; after a failed refresh, only
	 * the second view retries. When an ad arrives, the request interval is set to 30 and the game
	 * view's setAd is called; when a refreshed ad arrives, another one is requested right away.
	 */
	private class RetryingAdListener extends SimpleAdListener
	{       
		@Override
		public void onFailedToReceiveAd(AdView adView){
			super.onFailedToReceiveAd(adView);
			Log.d("ad", "="+ad);
            ad.requestFreshAd();
            adWiyun.requestAd();  
			Log.d("Lunar", "onFailedToReceiveAd");		
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView){
			super.onFailedToReceiveRefreshedAd(adView);      
			adWiyun.requestAd(); 
			Log.d("Lunar", "onFailedToReceiveRefreshedAd");		
		}

		@Override
		public void onReceiveAd(AdView adView) {
			super.onReceiveAd(adView);
			Log.d("Lunar", "onReceiveAd");	
			ad.setRequestInterval(30);
			myTenDropsView.setAd();
		}
		@Override
		public void onReceiveRefreshedAd(AdView adView) {
			super.onReceiveRefreshedAd(adView);
			Log.d("Lunar", "onReceiveRefreshedAd");	
			ad.requestFreshAd(); 
			myTenDropsView.setAd();
		}
	}
}
