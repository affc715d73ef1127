/*
 * Holds one saved chat session as values set once by the constructor and then only read, since no
 * setter exists.
 */
package net.jallanor.anysupport.addoption.chat;

/**
 * One row of the chat title table: a saved chat session.
 */
public class ChatListInfo {
	/**
	 * The title row's _id, the value that ChatContentListInfo keeps as its group id.
	 */
	private int mId;
	private String mDate;
	private String mStartTime;
	private String mStopTime;
	private String mTime;
	private String mAgentName;
	private String mAgentPhone;

	/**
	 * Stores each argument as given, with no check, so any string may be null.
	 */
	public ChatListInfo(int id, String date, String startTime, String stopTime, String time, String agentName, String agentPhone) {
		mId = id;
		mDate = date;
		mStartTime = startTime;
		mStopTime = stopTime;
		mTime = time;
		mAgentName = agentName;
		mAgentPhone = agentPhone;
	}

	public int getId() {
		return mId;
	}

	public String getDate() {
		return mDate;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public String getStopTime() {
		return mStopTime;
	}

	/**
	 * The connection time of the session.
	 */
	public String getTime() {
		return mTime;
	}

	public String getAgentName() {
		return mAgentName;
	}

	public String getAgentPhone() {
		return mAgentPhone;
	}
}
