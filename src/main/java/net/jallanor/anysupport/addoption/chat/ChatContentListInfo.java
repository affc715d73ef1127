package net.jallanor.anysupport.addoption.chat;

/**
 * One row of the chat content table: a message, its time, its flag and the _id of its title row.
 */
public class ChatContentListInfo {
	private int mID;
	private String mContent;
	private String mTime;
	private int mFlag;
	private int mGroupID;

	public ChatContentListInfo(int id, String content, String time, int flag, int groupID) {
		mID = id;
		mContent = content;
		mTime = time;
		mFlag = flag;
		mGroupID = groupID;
	}

	public int getID() {
		return mID;
	}

	public String getContent() {
		return mContent;
	}

	public String getTime() {
		return mTime;
	}

	public int getFlag() {
		return mFlag;
	}

	public int getGroupID() {
		return mGroupID;
	}
}
