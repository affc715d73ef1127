/*
 * Keeps a persistent list of package names in one SQLite table, with insert, sorted read,
 * delete-by-name and delete-all operations. The constructor opens one writable connection, and
 * every method reuses it, so callers create an instance, make their calls and then call close.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AccessAppDBAdapter extends SQLiteOpenHelper{
	private static final String DB_NAME = "accessibleApp.db";
	private static final String TABLE_NAME = "appList";
	
	private static final int VERSION = 1;
	
	private static final String ID = "_id";
	private static final String PACKAGE_NAME = "package_name";

	/**
	 * Package names are not declared unique, so inserting the same name twice stores two rows, and
	 * deleteApp removes both because it matches by name.
	 */
	private static final String CREATE_TABLE =
		"CREATE TABLE " + TABLE_NAME + " (" +
		ID + " integer primary key autoincrement, " +
		PACKAGE_NAME + " text not null " + ")";
	
	private SQLiteDatabase db;
	
	public AccessAppDBAdapter(Context context){
		super(context, DB_NAME, null, VERSION);
		// Opening the database here runs onCreate on first use, so the table exists before any
		// other method runs.
		db = this.getWritableDatabase();
	}

	@Override
	public synchronized void close() {
		db.close();
		super.close();
	}

	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change discards every stored row rather than migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void dropTables(){
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	public boolean insertApp(String packageName){
		ContentValues cv = new ContentValues();
		cv.put(PACKAGE_NAME, packageName);
		
		long result = db.insert(TABLE_NAME, null, cv);
		// SQLiteDatabase.insert returns -1 when the row could not be written.
		return (result != -1);
	}
	
	 public ArrayList<String> getAllApp()
	  {
	    ArrayList<String> appList = new ArrayList<String>();
	    
	    // Rows are ordered by package name, so the list comes back alphabetical; an empty table
	    // gives an empty list because moveToFirst returns false.
	    Cursor cursor = db.query(TABLE_NAME, new String[] {
	    	PACKAGE_NAME }, 
	    	null, null, null, null, PACKAGE_NAME + " ASC");

	    if (cursor.moveToFirst())
	    {
	      int indexPackageName = cursor.getColumnIndex(PACKAGE_NAME);
	      do
	      {
	        String packageName = cursor.getString(indexPackageName);
	        
	        appList.add(packageName);
	      } while (cursor.moveToNext());
	    }
	    
	    cursor.close();

	    return appList;
	  }

	 public boolean deleteApp(String name){
		 String[] params = {name};
		 int result = db.delete(TABLE_NAME, PACKAGE_NAME + "=?", params);
		 
		 return (result > 0);
	 }
	 
	 public boolean deleteAllApp(){	
		 int result = db.delete(TABLE_NAME, null, null);
		 return (result > 0);
	 }
}
