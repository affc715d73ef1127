package net.jallanor.anysupport.addoption.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.TextChatEventListener;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartTextChatEventListener;
import net.jallanor.anysupport.ui.ChatActivity;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

/**
 * 
 * [class]
 * 텍스트 채팅(원격고객센터) 관리 
 * 
 * [description]
 * 텍스트 채팅 관련 모듈이다.
 * 
 * [requirement]
 * NativePacketSender를 생성자로 받아야한다.
 * 
 * [example]
 * TextChatManager chatManager = new TextChatManager(mNativePacketSender, context, handler);
 * 	
 */
public class TextChatManager implements NativePartTextChatEventListener {
	
	private static final String TAG = "Park";
	
	/**
	 * Incoming type 0 is shown as CHAT_MESSAGE_RECEIVE. CHAT_NORMAL_SYSTEM and CHAT_LOG share the
	 * value 1, which showSystemMessage uses.
	 */
	public static final int CHAT_NORMAL_MESSAGE = 0;
	public static final int CHAT_NORMAL_SYSTEM = 1;
	
	public static final int CHAT_LOG = 1;
	public static final int CHAT_MESSAGE_RECEIVE = 2;
	public static final int CHAT_MESSAGE_SEND = 3;
	public static final int CHAT_AGENT_MESSAGE = 4;
	
	private NativePacketSender mNativePacketSender = null;
	private TextChatEventListener mTextChatEventListener = null;
	
	private Context mContext; 
	private Handler mMainHandler;
	
	private AnySupportProperties mAnySupportProperties;
	
	private ArrayList<ChatContentListInfo> mChatContentList;
	private ChatDBAdapter mChatInfoDB;
	
	/**
	 * 
	 * [method name]
	 * TextChatManager 생성자
	 * 
	 * [description]
	 * TextChatManager를 생성한다.
	 * 넘어오는 인자는 텍스트 채팅 패킷을 송신할 NativePacketSender를 인자로 받는다.
	 * 
	 * @param nativePacketSender 텍스트 채팅 패킷을 송신할 NativePacketSender
	 * 
	 */
	public TextChatManager(NativePacketSender nativePacketSender, Context context, Handler handler){
		mNativePacketSender = nativePacketSender;
		mContext = context;
		mMainHandler = handler;
		
		mAnySupportProperties = AnySupportProperties.getInstance();;
		
		mChatContentList = new ArrayList<ChatContentListInfo>();
		mChatInfoDB = new ChatDBAdapter(mContext);
	}
	
	public void SetTextChatEventListner(TextChatEventListener listner){
		mTextChatEventListener = listner;
	}
	
	/**
	 * 
	 * [method name]
	 * 텍스트 채팅 수신
	 * 
	 * [description]
	 * 수신한 채팅 메시지 처리
	 * 일반 메시지(0)는 수신 메시지(2)로 바꿔 표시한다.
	 * @param chatType 메시지 종류
	 * @param message 메시지 내용
	 * 
	 */
	@Override
	public void onTextChat(int chatType, String message) {
		// 0 becomes 2; every other type passes through unchanged.
		int type = ((chatType==CHAT_NORMAL_MESSAGE)? CHAT_MESSAGE_RECEIVE : chatType);

		showMessage(type, message);
	}

	/**
	 * 
	 * [method name]
	 * 상담사 메시지 수신
	 * 
	 * [description]
	 * 수신한 상담사 메세지를 처리
	 * @param message 상담사가 보낸 메시지
	 * 
	 */
	@Override
	public void onAgentMessage(String message) {
		
		// Bypasses showMessage, so an agent message never opens the chat screen.
		addToChatContentList(message, CHAT_AGENT_MESSAGE);
		// Posted through mMainHandler so the toast is made on that handler's thread, not the
		// caller's.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		});

		if(mTextChatEventListener != null) {
			mTextChatEventListener.onTextChatShow(CHAT_AGENT_MESSAGE, message);
		}
	}
	
	/**
	 * 
	 * [method name]
	 * 시스템 메시지 수신
	 * 
	 * [description]
	 * 수신한 시스템 메시지를 처리
	 * @param command 시스템 명령
	 * 
	 */
	@Override
	public void onSystemMessage(int command) {
		String message = null;
		// Commands without a case are ignored and nothing is shown.
		switch (command) {
		case AnySupportProtocol.SystemMessageDefs.system_message_record_start:
			message = mContext.getResources().getString(R.string.system_message_record_start);
			break;
			
		case AnySupportProtocol.SystemMessageDefs.system_message_record_stop:
			message = mContext.getResources().getString(R.string.system_message_record_stop);
			break;
			
		case AnySupportProtocol.SystemMessageDefs.system_message_draw_stop:
			message = mContext.getResources().getString(R.string.system_message_draw_stop);
			break;
			
		case AnySupportProtocol.SystemMessageDefs.system_message_draw_start:
			message = mContext.getResources().getString(R.string.system_message_draw_start);
			break;
			
		case AnySupportProtocol.SystemMessageDefs.system_message_save_screen:
			message = mContext.getResources().getString(R.string.system_message_save_screen);
			break;
			
		case AnySupportProtocol.SystemMessageDefs.system_message_request_screencapture:
			message = mContext.getResources().getString(R.string.system_message_request_screencapture);
			break;

		default:
			break;
		}
		
		if(message != null) {			
			showSystemMessage(message);
		}
	}

	
	public void setTextChatEventListener(TextChatEventListener listner) {
		mTextChatEventListener = listner;
	}
	
	/**
	 * 
	 * [method name]
	 * 텍스트 채팅 송신
	 * 
	 * [description]
	 * 텍스트 채팅 패킷을 송신한다.
	 * 채팅 타입에 따라 일반 채팅 메시지 패킷 / 채팅 제어 시스템 메시지 패킷을 송신한다.
	 * @param message 송신할 메시지
	 * @param chatType 송신할 메시지 종류
	 * 
	 */
	public void sendTextMessage(String message, int chatType) {
		// NativePacket을 생성하고 MessageType설정
		NativePartPacket nativePartPacket = new NativePartPacket(-1);
		// chatType is cast to byte, so only its low 8 bits are sent.
		nativePartPacket.setChatPacket(message, (byte)chatType);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}
	
	public void showSystemMessage(String message) {
		showMessage(CHAT_LOG, message);
	}
	
	public ArrayList<ChatContentListInfo> getChatContentList(){
		return mChatContentList;
	}
	
	public void addToChatContentList(String message, int aFlag) {
		ChatContentListInfo chatContent = new ChatContentListInfo(0, message, getChatTime(), aFlag, 0);
		mChatContentList.add(chatContent);
	}
	
	/**
	 * Starts the session's message list afresh; the title row is written only when saving chats is
	 * turned on. Exceptions are logged and swallowed.
	 */
	public void saveChatStart() {
		mChatContentList.clear();
		if(mAnySupportProperties.getSaveChat(mContext)) {
			try {
				String date = getChatDate();
				String startTime = getChatTime();
				String agentName = mAnySupportProperties.mAgentName;
				// Placeholders that saveChatEnd overwrites.
				String stopTime = "00:00:00";
				String agentPhone = mAnySupportProperties.mAgentPhone;
				String connectTime = "00:00:00";
				
				if (agentName == null) agentName = "관리자";
				if (agentPhone == null) agentPhone = "";

				// At most one title is removed per call. With 101 rows: delete to 100, insert to
				// 101, so history stays at 101 sessions.
				if (mChatInfoDB.getCount() > 100) {
					mChatInfoDB.deleteFirstTitleNContent();
				}
				mChatInfoDB.insertTitle(date, startTime, stopTime, connectTime, agentName, agentPhone);

				showSystemMessage(mContext.getResources().getString(R.string.system_message_start));
			} catch(Exception e) {
                AnySupportLog.e(TAG, "saveChatStart exception : " + e);
			}
		}
	}
	
	/**
	 * Updates whichever title row is newest, so it relies on saveChatStart having inserted this
	 * session's row. The session's messages, collected in memory, are written at this point.
	 */
	public void saveChatEnd() {
		if(mAnySupportProperties.getSaveChat(mContext)) {
			try {
				String connectionTime = ConnectingTimeToString();
				ChatListInfo updateInfo = new ChatListInfo(mChatInfoDB.getTitleID(), mChatInfoDB.getTitleDate(), 
						mChatInfoDB.getTitleStartTime(), getChatTime(), connectionTime, 
						mChatInfoDB.getTitleAgentName(), mChatInfoDB.getTitleAgentPhone());
				mChatInfoDB.updateTitle(updateInfo);
				mChatInfoDB.insertAllContent(mChatContentList);
			} catch (Exception e) {
                AnySupportLog.e(TAG, "saveChatEnd exception : " + e);
			}
		}
	}
	
	
	/**
	 * Every message is kept in memory first. With no listener, only a received message closes all
	 * activities and opens the chat screen.
	 */
	private void showMessage(int messageType, String message) {
		addToChatContentList(message, messageType);
		if (mTextChatEventListener != null) {
			mTextChatEventListener.onTextChatShow(messageType, message);
		} else if (messageType == CHAT_MESSAGE_RECEIVE){
			mAnySupportProperties.finishAllActivity();
			if (CustomResource.isLinkMeMineVer()){
				Intent intent = new Intent(mContext, ChatActivity.class);
				// NEW_TASK is required when mContext is not an Activity. CLEAR_TOP with SINGLE_TOP
				// reuses a chat screen already on the stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
						Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("fragmentID", MainActivity.FragmentID.FRAGMENT_CHAT.ordinal());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
						Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}
	}
	
	private String getChatDate() {
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		Date toDay = new Date();
		return dataFormat.format(toDay);
	}
	
	private String getChatTime() {
		Calendar cal = Calendar.getInstance();
		// 24-hour clock, for example 14:05:09.
		SimpleDateFormat dateFormat = new SimpleDateFormat ("HH:mm:ss", Locale.getDefault());
		return dateFormat.format(cal.getTime());
	}
	
	public String ConnectingTimeToString(){
		long hourGap, minuteGap, secondGap;
		// Holds total seconds at this point, not hours. For example, 3725000 ms gives 3725 s,
		// which formats as 01:02:05.
		hourGap = (mAnySupportProperties.mConnectionEndTime - mAnySupportProperties.mConnectionStartTime)/1000;
		secondGap = hourGap%60;
		minuteGap = hourGap/60%60;
		hourGap = hourGap/60/60;
		// Capped at 99 so the hour stays two digits.
		if(hourGap > 99) hourGap = 99;
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hourGap, minuteGap, secondGap);
	}
}
