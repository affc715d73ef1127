/*
 * Stores chat sessions in a local SQLite database with two tables: one title row per session
 * (date, start and stop time, connection time, agent name and phone) and one content row per
 * message, tied to its title through group_id. The constructor opens a writable handle in db, and
 * every query and write below uses it until close. getTitleID and the other newest-title getters,
 * and both content inserts, resolve "the current session" as the title row with the largest _id,
 * so a session's title must be inserted before its messages. onUpgrade adds the agent columns to
 * databases created at version 1.
 */
package net.jallanor.anysupport.addoption.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ChatDBAdapter extends SQLiteOpenHelper {
	private static final String CID = "_id";
	/**
	 * Both tables use this key name; for content rows it is the message's own key, while the
	 * owning title's key lives in GROUP_ID.
	 */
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
	
	/**
	 * Raising this number makes the helper call onUpgrade with the version stored on the device.
	 */
	private static final int DB_VERSION = 2;
	
	/**
	 * Opened once in the constructor and shared by every method; it stays open until close.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Fresh installs get the agent columns here, while version-1 databases receive them through
	 * the ALTER statements in onUpgrade.
	 */
	private static final String CREATE_TABLE =
		"CREATE TABLE " + TABLE_NAME + " (" +
		ID + " integer primary key autoincrement, " +
		DATE + " text not null, " +
		START_TIME + " text not null, " +
		STOP_TIME + " text not null, " +
		CONNECT_TIME + " text not null, " +
		AGENT_NAME + " text not null, " +
		AGENT_PHONE + " text not null)";
	
	/**
	 * group_id holds the _id of a title row; nothing in the schema links the tables, so removing a
	 * title leaves its messages until deleteContent is called with the same id.
	 */
	private static final String CONTENT_CREATE_TABLE =
		"CREATE TABLE " + CONTENT_TABLE_NAME + " (" +
		ID + " integer primary key autoincrement, " +
		CONTENT + " text not null, " +
		TIME + " text not null, " +
		FLAG + " integer not null, " +
		GROUP_ID + " integer not null)";

	/**
	 * SQLite only allows adding a NOT NULL column when a non-null default is given, so existing
	 * title rows get an empty string in both new columns.
	 */
	private static final String INSERT_AGENTNAME = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + AGENT_NAME + " TEXT NOT NULL DEFAULT ''";
	private static final String INSERT_AGENT_PHONE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + AGENT_PHONE + " TEXT NOT NULL DEFAULT ''";

	public ChatDBAdapter (Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// The first open runs onCreate or onUpgrade, so schema work happens inside this
		// constructor.
		this.db = getWritableDatabase();
	}
	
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
		// Runs only when the database file does not exist yet, creating both tables together.
		db.execSQL(CREATE_TABLE);
		db.execSQL(CONTENT_CREATE_TABLE);
	}

	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		// A stored version equal to DB_VERSION does nothing; any other value reaches default,
		// which acts only for 1 or lower. Example: a version-1 file opened at version 2 gets
		// agent_name and agent_tel added, both set to ''.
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
	 * Wipes all saved history, then rebuilds both empty tables through onCreate on the shared
	 * handle.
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
		// SQLiteDatabase.insert returns -1 on failure, such as a null argument hitting a NOT NULL
		// column, so true means a row was added.
		return db.insert(TABLE_NAME, null, cv)!=-1;
	}

	public ArrayList<ChatListInfo> getAllTitle () {
		ArrayList<ChatListInfo> titleList = new ArrayList<ChatListInfo>();
		// Builds one ChatListInfo per title in _id order; an empty table skips the loop and
		// returns an empty list.
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		if (cursor.moveToFirst()) {
			int indexId = cursor.getColumnIndex(ID);
			int indexDate = cursor.getColumnIndex(DATE);
			int indexStartTime = cursor.getColumnIndex(START_TIME);
			int indexStopTime = cursor.getColumnIndex(STOP_TIME);
			int indexConnectTime = cursor.getColumnIndex(CONNECT_TIME);
			int indexAgentName = cursor.getColumnIndex(AGENT_NAME);
			int indexAgentPhone = cursor.getColumnIndex(AGENT_PHONE);
			do {
				int id = cursor.getInt(indexId);
				String date = cursor.getString(indexDate);
				String startTime = cursor.getString(indexStartTime);
				String stopTime = cursor.getString(indexStopTime);
				String connectTime = cursor.getString(indexConnectTime);
				String agentName = cursor.getString(indexAgentName);
				String agentPhone = cursor.getString(indexAgentPhone);
				ChatListInfo info = new ChatListInfo(id, date, startTime, stopTime, connectTime, agentName, agentPhone);
				titleList.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return titleList;
	}
	
	/**
	 * Rows come back in ascending _id, so the last one is the newest title. The table must hold at
	 * least one title, because on an empty table the cursor has no row to read.
	 */
	public int getTitleID() {
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null,  "_id ASC");
		int id = 0;
		cursor.moveToLast();
		id = cursor.getInt(cursor.getColumnIndex(ID));
		cursor.close();
		return id;
	}
	
	/**
	 * Same pattern as getTitleID: one column read from the newest title row, with the same
	 * non-empty precondition.
	 */
	public String getTitleDate() {
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null,  "_id ASC");
		String date = "";
		cursor.moveToLast();
		date = cursor.getString(cursor.getColumnIndex(DATE));
		cursor.close();
		return date;
	}

	public String getTitleStartTime() {
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		String startTime = "";
		cursor.moveToLast();
		startTime = cursor.getString(cursor.getColumnIndex(START_TIME));
		cursor.close();
		return startTime;
	}

	public String getTitleAgentName() {
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		String agentName = "";
		cursor.moveToLast();
		agentName = cursor.getString(cursor.getColumnIndex(AGENT_NAME));
		cursor.close();
		return agentName;
	}

	public String getTitleAgentPhone() {
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		String agentPhone = "";
		cursor.moveToLast();
		agentPhone = cursor.getString(cursor.getColumnIndex(AGENT_PHONE));
		cursor.close();
		return agentPhone;
	}

	/**
	 * Matches the row by info.getId(); false means no title with that id exists. The
	 * connection-time column is filled from info.getTime().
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
	
	/**
	 * Removes only the title row; its messages stay until deleteContent is called with the same
	 * id.
	 */
	public boolean deleteTitle (int id) {
		String[] params = {Integer.toString(id)};
        int result = db.delete(TABLE_NAME, ID + "=?", params);
        return result>0;
	}
	
	/**
	 * Returns false on an already empty table, since the delete count is then 0.
	 */
	public boolean deleteAllTitle () {
		int result = db.delete(TABLE_NAME, null, null);
		return result>0;
	}
	
	/**
	 * Removes the oldest session, the title with the smallest _id, together with its messages, and
	 * returns that id. The table must not be empty.
	 */
	public int deleteFirstTitleNContent() {
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
		int deleteId = 0;
		cursor.moveToFirst();
		deleteId = cursor.getInt(cursor.getColumnIndex(ID));
		cursor.close();
		deleteTitle(deleteId);
		deleteContent(deleteId);
		return deleteId;
	}
	
	/**
	 * Counts title rows, one per saved session.
	 */
	public int getCount () {
        Cursor cursor = db.query(TABLE_NAME, new String[]{ID, DATE, START_TIME, STOP_TIME, CONNECT_TIME, AGENT_NAME, AGENT_PHONE}, null, null, null, null, "_id ASC");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
	
	/**
	 * Attaches the message to the newest title by reading its id at insert time, so the session's
	 * title row must already exist.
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
	 * Each item is tagged with the newest title's id, looked up once per item. Insert results are
	 * not checked, so the method returns true whatever happens, including for an empty list.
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

	/**
	 * Returns messages from every session in insertion order; callers group them with each item's
	 * group id.
	 */
	public ArrayList<ChatContentListInfo> getAllContent () {
		ArrayList<ChatContentListInfo> contentList = new ArrayList<ChatContentListInfo>();
		Cursor cursor = db.query(CONTENT_TABLE_NAME, new String[]{ID, CONTENT, TIME, FLAG, GROUP_ID}, null, null, null, null, "_id ASC");
		if(cursor.moveToFirst()) {
			int indexId = cursor.getColumnIndex(ID);
			int indexContent = cursor.getColumnIndex(CONTENT);
			int indexTime = cursor.getColumnIndex(TIME);
			int indexFlag = cursor.getColumnIndex(FLAG);
			int indexGroupID = cursor.getColumnIndex(GROUP_ID);
			do { 
				int id = cursor.getInt(indexId);
				String content = cursor.getString(indexContent);
				String time = cursor.getString(indexTime);
				int flag = cursor.getInt(indexFlag);
				int groupID = cursor.getInt(indexGroupID);
				ChatContentListInfo info = new ChatContentListInfo(id, content, time, flag, groupID);
				contentList.add(info);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return contentList;
	}

	/**
	 * Selects the messages of one session by matching group_id to the given title id, in the order
	 * they were stored.
	 */
	public ArrayList<ChatContentListInfo> getCurrentContent(int titleId) {
		ArrayList<ChatContentListInfo> contentList = new ArrayList<ChatContentListInfo>();
		String[] params = {Integer.toString(titleId)};
		Cursor cursor = db.query(CONTENT_TABLE_NAME, new String[]{ID, CONTENT, TIME, FLAG, GROUP_ID}, GROUP_ID + "=?" , params, null, null, "_id ASC");
		if(cursor.moveToFirst()){
			int index_Id = cursor.getColumnIndex(ID);
			int index_Content = cursor.getColumnIndex(CONTENT);
			int index_Time = cursor.getColumnIndex(TIME);
			int index_Flag = cursor.getColumnIndex(FLAG);
			int index_GroupID = cursor.getColumnIndex(GROUP_ID);
			do {
				int id = cursor.getInt(index_Id);
				String content = cursor.getString(index_Content);
				String time = cursor.getString(index_Time);
				int flag = cursor.getInt(index_Flag);
				int groupID = cursor.getInt(index_GroupID);
				ChatContentListInfo info = new ChatContentListInfo(id, content, time, flag, groupID);
				contentList.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contentList;
	}
	
	/**
	 * Matches on the message's own id; because group_id is rewritten too, this can move a message
	 * to another session.
	 */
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
	 * The argument is a title id: every message of that session is removed, and the result is
	 * false if it had none.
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
