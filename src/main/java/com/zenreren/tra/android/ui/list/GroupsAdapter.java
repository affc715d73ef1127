/*
 * Backs a list of groups with the caller's own list, showing one text row per group. Each row's
 * click listener reports that row's position and group key.
 */
package com.zenreren.tra.android.ui.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the groups dialog: one group name each. Tapping a row hands its position and group key
 * to the listener.
 */
public class GroupsAdapter extends BaseAdapter {

    public interface GroupsAdapterListener {
        void onSelectGroupsItem(int position, String nodeKey);
    }

    private Activity mActivity;
    /**
     * This is the caller's list itself, so changes to it show only after the adapter is told that
     * its data changed.
     */
    private ArrayList<GroupsItem> mItems;
    private GroupsAdapterListener mListener;

    public GroupsAdapter(Activity activity, ArrayList<GroupsItem> items, GroupsAdapterListener listener) {
        mActivity = activity;
        mItems = items;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the text and listener below are set on every bind.
        if(convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final GroupsItem item = mItems.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getGroupName());
        // Replaced on each bind, so a recycled row never reports the position or key of the item
        // it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectGroupsItem(position, item.getGroupKey());
            }
        });
        return convertView;
    }
}
