/*
 * Stores and reads game score rows in one SQLite table through an Android SQLiteOpenHelper.
 * Callers build the adapter with a Context and must call open() before any other method, because
 * open creates both the helper and the writable database that the queries and inserts rely on.
 * closeclose() closes the helper. The query methods return raw Cursors sorted in descending order
 * by mission number or score.
 */
package com.dravoMex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TenDropDbAdapter {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_MISSION = "missionnumber";
	public static final String KEY_PLAYER = "player";
	public static final String KEY_SCORE = "score";
	public static final String KEY_TIME = "time";
	
	
    private static final String DATABASE_NAME = "dbForTenDrop20110510.db";	
    private static final String TABLE_NAME = "tenDropScore";
    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade drops every saved
     * score row.
     */
    private static final int DATABASE_VERSION = 1;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;    
    /**
     * Holds only the cursor from the most recent query; each query call replaces it.
     */
    private Cursor mCursor;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	
        	// Column names here must match the KEY_ constants, since inserts and queries address
        	// columns by those names.
        	String sql="CREATE TABLE tenDropScore (_id integer primary key autoincrement," +
        			"score int not null, player text not null, "+
        				"missionnumber int not null,time text not null"+
        					");";
			Log.i("dbhelper:createDB=", sql);
        	db.execSQL(sql);
        	
        	
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {        
           
        	// Old rows are discarded, and onCreate then rebuilds an empty table with the current
        	// schema.
        	db.execSQL("DROP TABLE IF EXISTS tenDropScore");
            onCreate(db);          
        }
    }    
    
    
    public TenDropDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
   //opening
    public TenDropDbAdapter open() throws SQLException {
    	
    	mDbHelper = new DatabaseHelper(mCtx);
        // On first use, when the database file does not exist yet, this call runs
        // DatabaseHelper.onCreate to build the table.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    
    public void closeclose() {
    	
        mDbHelper.close();
    }
      //delete
    public boolean deleteDiary(long rowId) {

        // The row id is concatenated into the where clause. The method returns true only when at
        // least one row was removed.
        return mDb.delete(TABLE_NAME, KEY_ROWID + "=" + rowId, null) > 0;    
    }
    
    
    public void deleteTable() {
    	String sql="DROP TABLE IF EXISTS tenDropScore";    	
    	// The helper does not recreate the table here, because onCreate runs only when the
    	// database file is first made.
    	mDb.execSQL(sql);    	        
    }
    
    
    
    public Cursor getAllNotes(SQLiteDatabase sd) {
    	// Queries go through the helper's database, not through the parameter passed in.
    	SQLiteDatabase dbs= mDbHelper.getWritableDatabase();
    	String sql="select  "+
    	KEY_MISSION+" "+" from "+
    	TABLE_NAME+" order by  "+
    	KEY_MISSION+"  desc  ";
    	
      	Log.i("zy:selectDB=", sql);
      	mCursor=dbs.rawQuery(sql, null);
      		
      	return mCursor;
    	
    }
    
    public Cursor getAllUser(SQLiteDatabase sd) {
    	SQLiteDatabase dbs= mDbHelper.getWritableDatabase();
    	String sql="select t.* from(select  "+
    		KEY_MISSION+", "+KEY_ROWID+", "+KEY_PLAYER+","+KEY_TIME+","+KEY_SCORE+" "+" from "+
    				TABLE_NAME+" order by "+
    				KEY_SCORE+"  desc )t ";
      	Log.i("zy:createDB=", sql);
      	mCursor=dbs.rawQuery(sql, null);
  	   if (mCursor != null) {
          // moveToFirst returns false on an empty result, so callers must check the cursor before
          // reading columns.
          mCursor.moveToFirst();
          
          }
          
        return mCursor;
	  }
    	
	  
    public Cursor getUserDate(SQLiteDatabase sd,String player) {
    	SQLiteDatabase dbs= mDbHelper.getWritableDatabase();
    	
    	// player name is bound as a query argument
    	String sql="select t.* from(select  "+	
		KEY_ROWID+","+
		KEY_SCORE+" "+" from "+				
		       TABLE_NAME+" where "+KEY_PLAYER+
		"= ?"+" order by "+				
		KEY_SCORE+"  desc "+			
		")t ";
      	Log.i("zy:createDB=", sql);
      	// Binding the name through the argument array keeps names containing quotes from breaking
      	// the SQL.
      	mCursor=dbs.rawQuery(sql, new String[] { player });
          
      	mCursor.moveToFirst();
          
        return mCursor;
	  }
    
	
	  //saveScore
   public boolean  saveScore(int missionnumber,String  player,String  time) {
	   
	   Log.e("DBsaveScore",""+"="+missionnumber);
       ContentValues initialValues = new ContentValues();
       
      
     	initialValues.put(KEY_MISSION,missionnumber);
     	initialValues.put(KEY_PLAYER,player);
     	initialValues.put(KEY_TIME,time);
     	initialValues.put(KEY_SCORE,time);
               
       // SQLiteDatabase.insert returns -1 on failure, so the result is true only when a row was
       // actually written.
       return mDb.insert(TABLE_NAME, null, initialValues) != -1;
	   
   }
    
}
