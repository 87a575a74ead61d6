package com.dravoMex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.youmi.android.AdManager;

/**
 * Mode menu. Challenge mode starts mission 1 directly, while puzzle mode picks from a list of 100
 * missions. Missions up to missionNum, as read from the database, can be started.
 */
public class ChoiceModeActivity extends Activity {

	private ImageButton tiaozhan;
	private ImageButton jiemi;
	int mission = 1;
	/**
	 * Static so the static EfficientAdapter can read it. A value of 0 leaves every row locked.
	 */
	static int missionNum = 0;
	private static final int DIALOG_LIST = 1;
	private static String[] DATA;
	static final int REQUEST_CODE = 1;
	private SQLiteDatabase mDb;
	private Cursor mDiaryCursor;
	private TenDropDbAdapter tenDropDbHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.choice_mode);
		
		findButton();
		setButtonListener();

		// Labels run from "1-1" to "1-100". The list length follows DATA.length.
		DATA = new String[100];
		for(int i=1; i<=100; i++){
			DATA[i-1] = "1" + "-" + i;
		}
		
	}

	private void findButton(){
		tiaozhan = (ImageButton)findViewById(R.id.tiaozhan_game);
		jiemi = (ImageButton)findViewById(R.id.jiemi_game);
		
		tiaozhan.setBackgroundResource(R.drawable.challenge);
		jiemi.setBackgroundResource(R.drawable.puzzle);
	}
	
	private void setButtonListener(){
		tiaozhan.setOnTouchListener(tiaozhanListener);
		jiemi.setOnTouchListener(jiemiListener);
	}
	
	/**
	 * Returning false leaves the touch to the button's normal handling. DOWN shows the pressed
	 * image, and UP restores it and starts the game.
	 */
	private View.OnTouchListener tiaozhanListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.challenge2);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.challenge);
				Intent intent = new Intent();
				intent.setClass(ChoiceModeActivity.this, NewTenDropActivity.class);
				intent.putExtra("gameMode", "1");
				intent.putExtra("missionNum", "1");
				startActivityForResult(intent, REQUEST_CODE);
			}
			return false;
		}
	};	
	
	private View.OnTouchListener jiemiListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.puzzle2);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.puzzle);
				removeDialog(DIALOG_LIST);
				showDialog(DIALOG_LIST);
			}
			return false;
		}
	};
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// The list is removed before each showDialog, so this runs each time it is shown. The
		// database is opened, read and closed here, before the adapter is built.
		tenDropDbHelper = new TenDropDbAdapter(this);
		tenDropDbHelper.open();

		// This must run before the adapter and click handler are created, because both read
		// missionNum.
		PrepareData();		
		tenDropDbHelper.closeclose();
		
		switch(id)
		{
		case DIALOG_LIST:
			dialog = new AlertDialog.Builder(this)
			.setAdapter(new EfficientAdapter(this), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only unlocked missions can be started
					if(which+1<= missionNum){
						Intent intent = new Intent();
						intent.setClass(ChoiceModeActivity.this, NewTenDropActivity.class);
						intent.putExtra("gameMode", "2");
						// The row index is zero-based and missions are one-based, so row 0 starts
						// mission "1". Extras are passed as strings.
						intent.putExtra("missionNum", (which+1) + "");
						startActivityForResult(intent, REQUEST_CODE);
						
					}else{
						Toast.makeText(ChoiceModeActivity.this,
								"\u7035\u901b\u7b09\u74a7\u51e4\u7d1d\u7487\u5cf0\u539b\u7039\u5c7e\u579a" + missionNum,
								Toast.LENGTH_LONG).show();
					}
				}
			}).create();
		}
		
		return dialog;
	}
	
	/**
	 * Takes the first column of the first row as the number of unlocked missions.
	 */
	private void PrepareData()
	{
		mDiaryCursor = tenDropDbHelper.getAllNotes(mDb);
		Log.d("mDiaryCursor", "=" + mDiaryCursor);
		Log.d("mDiaryCursor", "=" + mDiaryCursor.getColumnCount());
		// No cursor or no columns means nothing is unlocked.
		if(mDiaryCursor!=null&&mDiaryCursor.getColumnCount()>0){
			mDiaryCursor.moveToFirst();  
			missionNum=mDiaryCursor.getInt(0);  
		}else{
			missionNum = 0;
		}
		mDiaryCursor.close();
	}
	
	
	
	
	/**
	 * Static, so it holds no activity reference and reads DATA and missionNum through the statics.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap mLockedIcon;
		private Bitmap mUnlockedIcon;    
		
		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			// Icons bound to the rows.
			mLockedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock24);
			mUnlockedIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.explote3);
			
		}
		
		
		/**
		 * The number of items in the list is the number of entries in DATA.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return DATA.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is sufficient to get at the data.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

				// Creates a ViewHolder and store references to the two children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.text.setText(DATA[position]);
			// Rows at index missionNum and beyond get the lock24 bitmap. With missionNum 3, rows
			// 0–2 (missions 1–3) show mUnlockedIcon.
			holder.icon.setImageBitmap(position >= missionNum ? mLockedIcon : mUnlockedIcon);

			return convertView;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
	
	
	
	static {
		
		// Runs once when the class loads, before any onCreate.
		AdManager.init("YOUR_APP_ID","YOUR_APP_SECRET",30,false);
		
	}	

}
