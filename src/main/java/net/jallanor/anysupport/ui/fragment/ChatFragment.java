/*
 * Live text-chat screen, drawn as inflated rows appended to a LinearLayout inside a ScrollView;
 * one of four row layouts is chosen by message type. On creation it replays the history held by
 * the shared TextChatManager, reached through the AnySupportProperties singleton. While resumed,
 * it registers itself as that manager's TextChatEventListener, so new messages arrive through
 * onTextChatShow and are posted to mMainHandler before any view is touched. The send button draws
 * the user's message locally, sends it through the manager, and adds it to the manager's history.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jallanor.anysupport.addoption.TextChatEventListener;
import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class ChatFragment extends Fragment implements OnClickListener,
		TextChatEventListener {
	/**
	 * Host activity, cast in onAttach; onBackPressed asks it to switch back to the main fragment.
	 */
	private ChatFragmentListner mMainActivity;

	public interface ChatFragmentListner {
		public void onReqChangeFragment(MainActivity.FragmentID pFragmentID);
	}

	private static final String TAG = "PARK";

	/* Component */
	private LinearLayout mLayoutChatContentWindow = null;
	private ScrollView mChatScrollView = null;

	private LayoutInflater mLayoutInflater = null;

	private EditText mEditChatInput = null;
	private Button mButtonSend = null;

	/**
	 * The manager is read from this singleton's mTextChatManager field on each use, so it is not
	 * cached in this fragment.
	 */
	private AnySupportProperties mAnySupportProperties = AnySupportProperties
			.getInstance();

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the fragment; onTextChatShow posts to it.
	 */
	private Handler mMainHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.screen_chat, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mMainActivity = (ChatFragmentListner) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		TextView nowDate;

		mLayoutInflater = LayoutInflater.from(getActivity());
		mLayoutChatContentWindow = (LinearLayout) getActivity().findViewById(
				R.id.layout_chat_window);
		mChatScrollView = (ScrollView) getActivity().findViewById(
				R.id.scroll_chat);

		mEditChatInput = (EditText) getActivity().findViewById(R.id.chat_edit);

		nowDate = (TextView) getActivity().findViewById(R.id.dateTextView);
		mButtonSend = (Button) getActivity().findViewById(R.id.button_send);

		nowDate.setText(getChatDate());

		// Empty input is ignored. When there is no manager, the text is neither drawn nor sent,
		// and it stays in the edit box.
		mButtonSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userMessage = mEditChatInput.getText().toString();
				if (userMessage.isEmpty())
					return;

				if (mAnySupportProperties.mTextChatManager != null) {
					// 3: 보낸 메시지
					addChatTextView(userMessage, TextChatManager.CHAT_MESSAGE_SEND);
					mAnySupportProperties.mTextChatManager.sendTextMessage(
							userMessage, TextChatManager.CHAT_NORMAL_MESSAGE);
					// Storing the message in the manager's list is what lets loadPrevChat show it
					// again when this fragment is rebuilt.
					mAnySupportProperties.mTextChatManager.addToChatContentList(
							userMessage, TextChatManager.CHAT_MESSAGE_SEND);
					mEditChatInput.setText("");
				}
			}
		});

		// 이전 컨텐츠 불러오기
		loadPrevChat();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void onBackPressed() {
		mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_MAIN);
	}

	@Override
	public void onResume() {
		// Registration lasts from onResume to onPause, so messages that arrive while the fragment
		// is paused are not drawn by it.
		mAnySupportProperties.mTextChatManager.setTextChatEventListener(this);		
		super.onResume();
	}

	@Override
	public void onPause() {
		mAnySupportProperties.mTextChatManager.setTextChatEventListener(null);
		super.onPause();
	}
	
	/**
	 * Walks the view tree recursively. Every view that is not an EditText, containers included,
	 * gets a touch listener that hides the keyboard on ACTION_DOWN and calls performClick on
	 * ACTION_UP; the children of each ViewGroup are then visited the same way.
	 */
	public void hideKeypadWhenClickOutsideOfEditText(View view) {

		if (!(view instanceof EditText) && view != mEditChatInput) {
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						hideSoftKeyboard();
						break;
					case MotionEvent.ACTION_UP:
						v.performClick();
						break;
					}
					// Returning true skips the view's own onTouchEvent. The performClick call on
					// ACTION_UP is what still fires the view's click listeners.
					return true;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				hideKeypadWhenClickOutsideOfEditText(innerView);
			}
		}
	}
	
	/**
	 * getCurrentFocus() returns null when nothing has focus. That exception, like any other here,
	 * is logged at verbose level and otherwise ignored.
	 */
	private void hideSoftKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			AnySupportLog.v(TAG,
					String.format("[Main] hideSoftKeyboard <error : %s>",
							e.toString()));
		}
	}
	
	/**
	 * 현재 일자 반환
	 */
	private String getChatDate() {
		// Four-digit year followed by month and day separated by dots, formatted in the default
		// locale; shown once in the date header.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",
				Locale.getDefault());
		Date toDay = new Date();
		return sdf.format(toDay);
	}

	/**
	 * 24-hour clock with seconds, for example "14:05:09"; used to stamp rows drawn live.
	 */
	public String getChatTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss",
				Locale.getDefault());
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Each stored entry is replayed with its saved time and flag rather than the current time, so
	 * the rows match what was shown originally.
	 */
	private void loadPrevChat() {
		for (ChatContentListInfo content : mAnySupportProperties.mTextChatManager
				.getChatContentList()) {
			addChatTextView(content.getContent(), content.getTime(),
					content.getFlag());
		}
	}

	/**
	 * Overload for live messages that stamps the row with getChatTime().
	 */
	public void addChatTextView(String messsage, int order) {
		addChatTextView(messsage, getChatTime(), order);
	}

	// order: 1 로그, 2 받은 메시지, 3 보낸 메시지, 4 상담원
	private void addChatTextView(String msg, String time, int order) {
		// The order codes come from TextChatManager. An unknown code adds no row, but the scroll
		// below still runs.
		RelativeLayout messageLayout;
		TextView messageText;
		TextView messageTime;
		String chatMessage = msg;
		switch (order) {
		case TextChatManager.CHAT_LOG:
			// A throwaway RelativeLayout is passed as parent with attachToRoot false, so the row's
			// root layout_ attributes are resolved without attaching it there; it is then added to
			// the chat window.
			messageLayout = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.message_row_log, new RelativeLayout(getActivity()),
					false);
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
					R.layout.message_row_receive, new RelativeLayout(
							getActivity()), false);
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
					R.layout.message_row_send, new RelativeLayout(getActivity()),
					false);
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
					R.layout.message_row_agent, new RelativeLayout(getActivity()),
					false);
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

		// Posting defers the scroll until after the next layout pass, so the newly added row's
		// height is counted when scrolling to the bottom.
		mChatScrollView.post(new Runnable() {
			@Override
			public void run() {
				mChatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onTextChatShow(final int type, final String message) {
		// Hands the update to mMainHandler, so addChatTextView, which changes views, runs on that
		// handler's thread whichever thread calls this listener.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				addChatTextView(message, type);
			}
		});

	}
}
