/*
 * Lists the stored chat sessions read from ChatDBAdapter's title table. Tapping a session loads
 * its messages by id and asks the host to open the content view with that list and the session's
 * date. The delete-all button clears both the title and content tables and empties the adapter.
 * Back presses ask the host to show the settings fragment.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.addoption.chat.ChatDBAdapter;
import net.jallanor.anysupport.addoption.chat.ChatListInfo;
import net.jallanor.anysupport.addoption.chat.ListCustomAdapter;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

public class ChatListFragment extends Fragment implements OnClickListener {

	/**
	 * Host activity, cast in onAttach; it performs both fragment transitions.
	 */
	private ChatListInfoFragmentListner mMainActivity;

	public interface ChatListInfoFragmentListner {
		public void onReqChangeFragment(MainActivity.FragmentID pFragmentID);

		public void onReqChangeToChatListContentFragment(
				ArrayList<ChatContentListInfo> chatContentList,
				String selectedChatDate);
	}

	// ListCustomAdapter
	private ListCustomAdapter mChatListCustomAdapter = null;
	private ListView mChatListView = null;

	// DB
	private ChatDBAdapter mChatInfoDB;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_chat_list, container,
				false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_deleteAll:
			mChatInfoDB.deleteAllTitle();
			mChatInfoDB.deleteAllContent();
			// The adapter is emptied in place rather than reloaded from the now-empty database.
			mChatListCustomAdapter.removeAll();
			mChatListCustomAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public void onBackPressed() {
		// Change FragmentID
		mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING);
	}

	public void initChatList() {
		mChatListView = (ListView) getActivity().findViewById(R.id.chatListView);
		// Final so the item click listener can index it; the adapter was constructed with this
		// same list, so a click's position is looked up here.
		final ArrayList<ChatListInfo> chatTitleList = new ArrayList<ChatListInfo>();
		chatTitleList.addAll(mChatInfoDB.getAllTitle());

		// set custom Adapter
		mChatListCustomAdapter = new ListCustomAdapter(getActivity(),
				R.layout.row_chat_list, chatTitleList);
		mChatListView.setAdapter(mChatListCustomAdapter);

		mChatListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 은 index
				// selectedItemID는 id
				int selectedItemID = chatTitleList.get(position).getId();
				String selectedChatDate = chatTitleList.get(position).getDate();

				// Content is fetched by the session's id at click time, so it reflects the
				// database as it is at that moment.
				ArrayList<ChatContentListInfo> chatContentDB = mChatInfoDB
						.getCurrentContent(selectedItemID);

				// The host performs the transition; this list is what ChatListContentFragment will
				// draw.
				mMainActivity.onReqChangeToChatListContentFragment(
						chatContentDB, selectedChatDate);
			}

		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement ChatListInfoFragmentListner.
		mMainActivity = (ChatListInfoFragmentListner) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());

		// call ChatDBAdapter
		mChatInfoDB = new ChatDBAdapter(getActivity());

		// initialize chat list
		initChatList();

		Button deleteAll = (Button) getActivity().findViewById(
				R.id.btn_deleteAll);
		// If the activity has no view with this id, delete-all is simply not wired up.
		if (deleteAll != null) {
			deleteAll.setOnClickListener(this);
		}

		super.onActivityCreated(savedInstanceState);
	}
}
