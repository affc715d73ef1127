/*
 * Draws the messages of a single stored chat with the same four row types as the live chat, under
 * a header showing that chat's date. The host pushes the data in through two setters.
 * onActivityCreated reads the data once and draws every row, clearing any rows left from an
 * earlier pass first. Nothing is sent and no chat listener is registered. Back presses are passed
 * to the host through onReqPrevFragment.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupportMobile.R;

/**
 * Read-only view of one stored chat. setChatContentDB and setSelectedChatDate must be called
 * before onActivityCreated; a fragment the system recreates shows no messages.
 */
public class ChatListContentFragment extends Fragment implements
		OnClickListener {

	/**
	 * Host activity, cast in onAttach; throws ClassCastException if the host does not implement
	 * the interface.
	 */
	private ChatListContentFragmentListner mMainActivity;

	public interface ChatListContentFragmentListner {
		public void onReqPrevFragment();
	}

	/**
	 * Starts as an empty list, so if setChatContentDB is never called no rows are drawn and no
	 * null is dereferenced. The setter stores the caller's list reference as given.
	 */
	private ArrayList<ChatContentListInfo> mChatContentDB = new ArrayList<ChatContentListInfo>();
	/**
	 * Stays null if setSelectedChatDate is never called; TextView.setText(null) then shows empty
	 * text.
	 */
	private String mSelectedChatDate;

	/* Component */
	private LinearLayout mLayoutChatContentWindow = null;
	private ScrollView mChatScrollView = null;

	private LayoutInflater mLayoutInflater = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_chat_content, container,
				false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void setChatContentDB(ArrayList<ChatContentListInfo> chatContentDB) {
		this.mChatContentDB = chatContentDB;
	}

	public void setSelectedChatDate(String selectedChatDate) {
		this.mSelectedChatDate = selectedChatDate;
	}

	public void onBackPressed() {
		mMainActivity.onReqPrevFragment();
	}

	// order: 1 로그, 2 받은 메시지, 3 보낸 메시지, 4 상담원
	public void addChatContentTextView(String msg, String time, int order) {
		RelativeLayout messageLayout;
		TextView messageText;
		TextView messageTime;
		String chatMessage = msg;

		switch (order) {
		case TextChatManager.CHAT_LOG:
			messageLayout = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.message_row_log, null);
			messageText = (TextView) messageLayout
					.findViewById(R.id.text_chat_message);
			messageTime = (TextView) messageLayout
					.findViewById(R.id.text_chat_time);
			messageText.setText(chatMessage);
			messageTime.setText(time);
			mLayoutChatContentWindow.addView(messageLayout);
			break;
		case TextChatManager.CHAT_MESSAGE_RECEIVE:
			messageLayout = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.message_row_receive, null);
			messageText = (TextView) messageLayout
					.findViewById(R.id.text_chat_message);
			messageTime = (TextView) messageLayout
					.findViewById(R.id.text_chat_time);
			messageText.setText(chatMessage);
			messageTime.setText(time);
			mLayoutChatContentWindow.addView(messageLayout);
			break;

		case TextChatManager.CHAT_MESSAGE_SEND:
			messageLayout = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.message_row_send, null);
			messageText = (TextView) messageLayout
					.findViewById(R.id.text_chat_message);
			messageTime = (TextView) messageLayout
					.findViewById(R.id.text_chat_time);
			messageText.setText(chatMessage);
			messageTime.setText(time);
			mLayoutChatContentWindow.addView(messageLayout);
			break;
		case TextChatManager.CHAT_AGENT_MESSAGE:
			messageLayout = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.message_row_agent, null);
			messageText = (TextView) messageLayout
					.findViewById(R.id.text_chat_message);
			messageTime = (TextView) messageLayout
					.findViewById(R.id.text_chat_time);
			messageText.setText(chatMessage);
			messageTime.setText(time);
			mLayoutChatContentWindow.addView(messageLayout);
			break;
		default:
			break;
		}
		// Deferred until after layout, so the bottom row's height is known when scrolling.
		mChatScrollView.post(new Runnable() {
			@Override
			public void run() {
				mChatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (ChatListContentFragmentListner) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		TextView nowDate;

		// If onActivityCreated runs again on the same instance, the rows drawn into the container
		// from the previous pass are removed first, so entries are not doubled.
		if (mLayoutChatContentWindow != null)
			mLayoutChatContentWindow.removeAllViews();
		mLayoutInflater = LayoutInflater.from(getActivity());
		mLayoutChatContentWindow = (LinearLayout) getActivity().findViewById(
				R.id.layout_chat_window);
		mChatScrollView = (ScrollView) getActivity().findViewById(
				R.id.scroll_chat);
		nowDate = (TextView) getActivity().findViewById(R.id.dateTextView);

		nowDate.setText(mSelectedChatDate);

		// One row per stored entry, in list order, using its saved time and flag; entries with an
		// unknown flag add no row.
		for (int i = 0; i < mChatContentDB.size(); i++) {
			addChatContentTextView(mChatContentDB.get(i).getContent(),
					mChatContentDB.get(i).getTime(), mChatContentDB.get(i)
							.getFlag());
		}
		super.onActivityCreated(savedInstanceState);
	}
}
