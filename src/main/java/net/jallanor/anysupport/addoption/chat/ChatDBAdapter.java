package net.jallanor.anysupport.addoption.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps one writable database open from construction until close(). It holds a title table with
 * one row per saved chat session and a content table with one row per message; a content row's
 * group_id holds the _id of its title row.
 */
public class ChatDBAdapter extends SQLiteOpenHelper {
	private static final String CID = "_id";
	private static final String ID = "_id";
	private static final String DATE = "date";
	private static final String START_TIME  = "start_time";
	private static final String STOP_TIME = "stop_time";
	private static final String CONNECT_TIME = "connect_time";
	private static final String AGENT_NAME = "agent_name";
	private static final String AGENT_PHONE = "agent_tel";
	private static final String CONTENT = "content";
	private static final String TIME = "time";
	private static final String FLAG = "flag";
	private static final String GROUP_ID = "group_id";
	private static final String TABLE_NAME = "chatTitle";
	private static final String CONTENT_TABLE_NAME = "chatContent";
	private static final String DB_NAME = "chatList.db";
	
	private static final int DB_VERSION = 2;
	
	private SQLiteDatabase db;
	
	private static final String CREATE_TABLE =
		"CREATE TABLE " + TABLE_NAME + " (" +
		ID + " integer primary key autoincrement, " +
		DATE + " text not null, " +
		START_TIME + " text not null, " +
		STOP_TIME + " text not null, " +
		CONNECT_TIME + " text not null, " +
		AGENT_NAME + " text not null, " +
		AGENT_PHONE + " text not null)";
	
	private static final String CONTENT_CREATE_TABLE =
		"CREATE TABLE " + CONTENT_TABLE_NAME + " (" +
		ID + " integer primary key autoincrement, " +
		CONTENT + " text not null, " +
		TIME + " text not null, " +
		FLAG + " integer not null, " +
		GROUP_ID + " integer not null)";

	/**
	 * SQLite only allows ADD COLUMN ... NOT NULL when the column has a non-null default, so rows
	 * that already exist get ''.
	 */
	private static final String INSERT_AGENTNAME = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + AGENT_NAME + " TEXT NOT NULL DEFAULT ''";
	private static final String INSERT_AGENT_PHONE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + AGENT_PHONE + " TEXT NOT NULL DEFAULT ''";

	/**
	 * Opening the database here runs onCreate or onUpgrade straight away, before any other method
	 * is called.
	 */
	public ChatDBAdapter (Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.db = getWritableDatabase();
	}
	
    /**
     * Closes the database handle held here, then the helper's own handle.
     */
    public synchronized void close () {
    	db.close();
        super.close();
    }
    
    @Override
    protected void finalize() throws Throwable {
    	close();
        super.finalize();
    }
	
	@Override
	public void onCreate (SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CONTENT_CREATE_TABLE);
	}

	/**
	 * Only old version 1 or lower gets the agent columns. Those columns are already in
	 * CREATE_TABLE, so a fresh install at version 2 never passes through here.
	 */
	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case DB_VERSION:
			break;
		default:
			if (oldVersion <= 1) { // add agent columns to old title table
				db.execSQL(INSERT_AGENTNAME);
				db.execSQL(INSERT_AGENT_PHONE);
			}
		}
		return;
	}
	
	/**
	 * Drops both tables and creates them again empty, on the same handle.
	 */
	public void dropTables () {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE_NAME);
        onCreate(this.db);
	}
	
	public boolean insertTitle (String date, String startTime, String stopTime, String ConnectTime, String agentName, String agentPhone) {
		ContentValues cv = new ContentValues();
		cv.put(DATE, date);
		cv.put(START_TIME, startTime);
		cv.put(STOP_TIME, stopTime);
		cv.put(CONNECT_TIME, ConnectTime);
		cv.put(AGENT_NAME, agentName);
		cv.put(AGENT_PHONE, agentPhone);
		// insert returns -1 on failure, so false means no row was added.
		return db.insert(TABLE_NAME, null, cv)!=-1;
	}

	/**
	 * Returns titles oldest first, because _id autoincrements and the result is sorted by it. An
	 * empty table gives an empty list.
	 */
	public ArrayList<ChatListInfo> getAllTitle () {
		ArrayList<ChatListInfo> titleList = new ArrayList<ChatListInfo>();
		Cursor c = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		if (c.moveToFirst()) {
			int indexId = c.getColumnIndex(ID);
			int indexDate = c.getColumnIndex(DATE);
			int indexStartTime = c.getColumnIndex(START_TIME);
			int indexStopTime = c.getColumnIndex(STOP_TIME);
			int indexConnectTime = c.getColumnIndex(CONNECT_TIME);
			int indexAgentName = c.getColumnIndex(AGENT_NAME);
			int indexAgentPhone = c.getColumnIndex(AGENT_PHONE);
			do {
				int id = c.getInt(indexId);
				String date = c.getString(indexDate);
				String startTime = c.getString(indexStartTime);
				String stopTime = c.getString(indexStopTime);
				String connectTime = c.getString(indexConnectTime);
				String agentName = c.getString(indexAgentName);
				String agentPhone = c.getString(indexAgentPhone);
				ChatListInfo info = new ChatListInfo(id, date, startTime, stopTime, connectTime, agentName, agentPhone);
				titleList.add(info);
			} while (c.moveToNext());
		}
		c.close();
		return titleList;
	}
	
	/**
	 * Reads the row with the highest _id, which is the most recently inserted title. Assumes the
	 * table holds at least one row. The getTitle* methods below read the same row.
	 */
	public int getTitleID() {
		Cursor c = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null,  "_id ASC");
		int id = 0;
		c.moveToLast();
		id = c.getInt(c.getColumnIndex(ID));
		c.close();
		return id;
	}
	
	public String getTitleDate() {
		Cursor c = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null,  "_id ASC");
		String date = "";
		c.moveToLast();
		date = c.getString(c.getColumnIndex(DATE));
		c.close();
		return date;
	}

	public String getTitleStartTime() {
		Cursor c = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		String startTime = "";
		c.moveToLast();
		startTime = c.getString(c.getColumnIndex(START_TIME));
		c.close();
		return startTime;
	}

	public String getTitleAgentName() {
		Cursor c = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		String agentName = "";
		c.moveToLast();
		agentName = c.getString(c.getColumnIndex(AGENT_NAME));
		c.close();
		return agentName;
	}

	public String getTitleAgentPhone() {
		Cursor c = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		String agentPhone = "";
		c.moveToLast();
		agentPhone = c.getString(c.getColumnIndex(AGENT_PHONE));
		c.close();
		return agentPhone;
	}

	/**
	 * Matches the row by _id and returns true only if a row changed.
	 */
	public boolean updateTitle (ChatListInfo info) {
		ContentValues cv = new ContentValues();
        cv.put(DATE, info.getDate());
        cv.put(START_TIME, info.getStartTime());
        cv.put(STOP_TIME, info.getStopTime());
        cv.put(CONNECT_TIME, info.getTime());
		cv.put(AGENT_NAME, info.getAgentName());
		cv.put(AGENT_PHONE, info.getAgentPhone());
        String[] params = {Integer.toString(info.getId())};
        int result = db.update(TABLE_NAME, cv, ID + "=?", params);
        return result>0;
	}
	
	public boolean deleteTitle (int id) {
		String[] params = {Integer.toString(id)};
        int result = db.delete(TABLE_NAME, ID + "=?", params);
        return result>0;
	}
	
	public boolean deleteAllTitle () {
		int result = db.delete(TABLE_NAME, null, null);
		return result>0;
	}
	
	/**
	 * Removes the oldest title and every content row whose group_id equals its _id, then returns
	 * that id. Assumes at least one title exists.
	 */
	public int deleteFirstTitleNContent() {
		Cursor c = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		int deleteId = 0;
		c.moveToFirst();
		deleteId = c.getInt(c.getColumnIndex(ID));
		c.close();
		deleteTitle(deleteId);
		deleteContent(deleteId);
		return deleteId;
	}
	
	public int getCount () {
        Cursor c = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        int count = c.getCount();
        c.close();
        return count;
    }
	
	/**
	 * Attaches the message to the latest title, so the title row has to be inserted first.
	 */
	public boolean insertContent (String content, String time, int flag) {
		ContentValues cv = new ContentValues();
		cv.put(CONTENT, content);
		cv.put(TIME, time);
		cv.put(FLAG, flag);
		cv.put(GROUP_ID, getTitleID());
		return db.insert(CONTENT_TABLE_NAME, null, cv) != -1;
	}

	/**
	 * Each row gets the latest title's _id, which is queried again for every element. The result
	 * of each insert is not checked, and the method returns true in every case, including an empty
	 * list.
	 */
	public boolean insertAllContent (ArrayList<ChatContentListInfo> list) {
		for(int i=0; i<list.size();i++) {
			ContentValues cv = new ContentValues();
			cv.put(CONTENT, list.get(i).getContent());
			cv.put(TIME, list.get(i).getTime());
			cv.put(FLAG, list.get(i).getFlag());
			cv.put(GROUP_ID, getTitleID());
			db.insert(CONTENT_TABLE_NAME, null, cv);
		}
		return true;
	}

	public ArrayList<ChatContentListInfo> getAllContent () {
		ArrayList<ChatContentListInfo> contentList = new ArrayList<ChatContentListInfo>();
		Cursor c = db.query(CONTENT_TABLE_NAME, new String[]{ID, CONTENT, TIME, FLAG, GROUP_ID}, null, null, null, null, "_id ASC");
		if(c.moveToFirst()) {
			int indexId = c.getColumnIndex(ID);
			int indexContent = c.getColumnIndex(CONTENT);
			int indexTime = c.getColumnIndex(TIME);
			int indexFlag = c.getColumnIndex(FLAG);
			int indexGroupID = c.getColumnIndex(GROUP_ID);
			do { 
				int id = c.getInt(indexId);
				String content = c.getString(indexContent);
				String time = c.getString(indexTime);
				int flag = c.getInt(indexFlag);
				int groupID = c.getInt(indexGroupID);
				ChatContentListInfo info = new ChatContentListInfo(id, content, time, flag, groupID);
				contentList.add(info);
			} while(c.moveToNext());
		}
		c.close();
		return contentList;
	}

	/**
	 * Messages of one session, in insertion order.
	 */
	public ArrayList<ChatContentListInfo> getCurrentContent(int titleId) {
		ArrayList<ChatContentListInfo> contentList = new ArrayList<ChatContentListInfo>();
		String[] params = {Integer.toString(titleId)};
		Cursor c = db.query(CONTENT_TABLE_NAME, new String[]{ID, CONTENT, TIME, FLAG, GROUP_ID}, GROUP_ID + "=?" , params, null, null, "_id ASC");
		if(c.moveToFirst()){
			int index_Id = c.getColumnIndex(ID);
			int index_Content = c.getColumnIndex(CONTENT);
			int index_Time = c.getColumnIndex(TIME);
			int index_Flag = c.getColumnIndex(FLAG);
			int index_GroupID = c.getColumnIndex(GROUP_ID);
			do {
				int id = c.getInt(index_Id);
				String content = c.getString(index_Content);
				String time = c.getString(index_Time);
				int flag = c.getInt(index_Flag);
				int groupID = c.getInt(index_GroupID);
				ChatContentListInfo info = new ChatContentListInfo(id, content, time, flag, groupID);
				contentList.add(info);
			} while (c.moveToNext());
		}
		c.close();
		return contentList;
	}
	
	public boolean updateContent(ChatContentListInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(CONTENT, info.getContent());
        cv.put(TIME, info.getTime());
        cv.put(FLAG, info.getFlag());
        cv.put(GROUP_ID, info.getGroupID());
        String[] params = {Integer.toString(info.getID())};
        int result = db.update(CONTENT_TABLE_NAME, cv, ID + "=?", params);
        return result>0;
	}
	
	/**
	 * Deletes by group_id, so the argument is a title _id.
	 */
	public boolean deleteContent (int groupId){
		String[] params = {Integer.toString(groupId)};
		int result = db.delete(CONTENT_TABLE_NAME, GROUP_ID + "=?", params);
		return result>0;
	}
	
	public boolean deleteAllContent () {
		int result = db.delete(CONTENT_TABLE_NAME, null, null);
		return result>0;
	}
}
