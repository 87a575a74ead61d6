/*
 * Shows the start screen. On creation it opens the score database, reads a score from the first
 * row that getAllNotes returns, shows it in the high-score view, and then closes the adapter. Two
 * image buttons start ChoiceModeActivity or Market. A static initializer sets up the ad manager
 * once, when the class loads.
 */
package com.dravoMex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import net.youmi.android.AdManager;

public class Entry extends Activity {
	private ImageButton enterGame;
	private ImageButton moreButton;
	private TextView highScore;
	private TenDropDbAdapter tenDropDbHelper;
	private Cursor mDiaryCursor;
	private SQLiteDatabase mDb;
	int	score;

/**
 * Runs once per class load, before any Entry instance is created, so the ad manager is ready
 * before onCreate runs.
 */
static
{
    AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false, "1.1.1");
}

	private View.OnClickListener enter_game = new View.OnClickListener(){
		public void onClick(View v){		
			Intent intent = new Intent();
			intent.setClass(Entry.this, ChoiceModeActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener more = new View.OnClickListener(){
		public void onClick(View v){		
			Intent intent = new Intent();
			intent.setClass(Entry.this, Market.class);
			startActivity(intent);
		}
	};
		/**
		 * Stores a row first, then takes column 0 of the first row as the score; the loop only
		 * logs the remaining rows, so rows holding 5, 3, 9 give a score of 5.
		 */
		private void PrepareData(){
		tenDropDbHelper.saveScore(1, "begin", "1");
		mDiaryCursor = tenDropDbHelper.getAllNotes(mDb); 
		Log.d("mDiaryCursor", "="+mDiaryCursor);
		Log.d("mDiaryCursor", "="+mDiaryCursor.getColumnCount());
		if (mDiaryCursor!=null&&mDiaryCursor.getColumnCount()>0)
		{
			mDiaryCursor.moveToFirst();
			score = mDiaryCursor.getInt(0);
			while(!mDiaryCursor.isLast())
			{
				mDiaryCursor.moveToNext();
				Log.d("missionNUm", mDiaryCursor.getInt(0)+"");
			}			
		}else{
			score = 0;
		}
		startManagingCursor(mDiaryCursor);
	}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// The adapter has to be open before PrepareData reads from it, and it is closed only after the
	// score has been put into highScore.
	tenDropDbHelper = new TenDropDbAdapter(this);
	tenDropDbHelper.open();
	setContentView(R.layout.main);
	// findButton must come before setButtonListener and setText, since both use the views it looks
	// up.
	findButton();
	setButtonListener();
	PrepareData();
	highScore.setText(score+"");
	tenDropDbHelper.closeclose();
}

	private void findButton() {
		enterGame = (ImageButton) findViewById(R.id.entry_game);
		moreButton = (ImageButton) findViewById(R.id.more_game);
		highScore = (TextView) findViewById(R.id.high_score);
	}

	private void setButtonListener() {
		enterGame.setOnClickListener(enter_game);
		moreButton.setOnClickListener(more);
	}
}
