/*
 * Shows saved chat sessions in a list, one row per title with its date, "start time (connection
 * time)" and a delete button. The adapter keeps the caller's list object, so removing an item here
 * also removes it from that list. A delete removes the title row and its messages from the
 * database before dropping the item and redrawing.
 */
package net.jallanor.anysupport.addoption.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.R;

public class ListCustomAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	
	private Context mContext;
	private int mRowResourceID;
	private ArrayList<ChatListInfo> mChatListItem;

	public ListCustomAdapter(Context context, int rowResourceId, ArrayList<ChatListInfo> chatListItem) {
		this.mContext = context;
		this.mRowResourceID = rowResourceId;
		this.mChatListItem = chatListItem;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Reassigned on every getView call; each inflated row keeps its own holder in its tag, so
	 * findViewById runs once per row.
	 */
	private ViewHolder mviewerHolder;
	
	private class ViewHolder {
		TextView date;
		TextView time;
		Button deleteButton;
	}
	
	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(mRowResourceID, null);
			mviewerHolder = new ViewHolder();
			mviewerHolder.date = (TextView)convertView.findViewById(R.id.row_chat_date);
			mviewerHolder.time = (TextView)convertView.findViewById(R.id.row_chat_time);
			mviewerHolder.deleteButton = (Button)convertView.findViewById(R.id.btn_chat_delete);
			convertView.setTag(mviewerHolder);
		} else { 
			mviewerHolder = (ViewHolder) convertView.getTag();
		}
		// Set again on every call because a recycled row would otherwise keep the listener, and
		// captured position, of the item it showed before.
		mviewerHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatDBAdapter db = new ChatDBAdapter(mContext);
				db.deleteTitle(mChatListItem.get(position).getId());
				db.deleteContent(mChatListItem.get(position).getId());
				mChatListItem.remove(position);
				notifyDataSetChanged();
			}
			
		});
		String date = mChatListItem.get(position).getDate();
		// Example: start time 14:03:10 and connection time 00:12:05 give "14:03:10 (00:12:05)".
		String time = mChatListItem.get(position).getStartTime() + " (" + mChatListItem.get(position).getTime() + ")";
		mviewerHolder.date.setText(date);
		mviewerHolder.time.setText(time);
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return mChatListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void removeAll() {
		// Empties the list without notifyDataSetChanged, so the caller must refresh the view
		// itself.
		mChatListItem.removeAll(mChatListItem);
	}

}
