package com.zenreren.tra.android.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zenreren.tra.R;
import com.zenreren.tra.android.ui.fragment.LoginFragment;
import com.zenreren.tra.android.ui.list.GroupsAdapter;
import com.zenreren.tra.android.ui.list.GroupsItem;

import java.util.ArrayList;

public class TRAGroupsDialogFragment extends DialogFragment implements GroupsAdapter.GroupsAdapterListener{

    private GroupsAdapter groupsAdapter;
    private ListView groupListView;
    private ArrayList<GroupsItem> groupsData;
    private GroupsDialogListener loginFragment;

    public void setListener(LoginFragment frag){
        this.loginFragment = frag;
    }

    @Override
    public void onSelectGroupsItem(int position, String nodeKey) {
        // A dialog the system recreated (rotation) has no listener set: the login screen shown now
        // takes the pick. Within the splash shown before it, the dialog stays open. The dialog
        // closes only after the listener has handled it.
        if(loginFragment == null) {
            Fragment shown = getParentFragmentManager().findFragmentById(R.id.layout_parent);
            if(!(shown instanceof GroupsDialogListener))
                return;
            loginFragment = (GroupsDialogListener) shown;
        }
        loginFragment.onSetGroupsItem(position, nodeKey);
        TRAGroupsDialogFragment.this.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature must run before the layout is inflated into the dialog window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.tra_dialog_groups_list,container);

        groupListView = view.findViewById(R.id.email_domain_listview);
        setGroupsSetting();

        return view;
    }

    /**
     * Must be called before the dialog is shown. The groups go into the arguments, so that a dialog
     * the system recreates (rotation) still has them when setGroupsSetting reads them.
     */
    public void setGroupsData(ArrayList<GroupsItem> allData) {
        Bundle args = new Bundle();
        args.putSerializable("groupsData", allData);
        setArguments(args);
    }

    @SuppressWarnings("unchecked")
    private void setGroupsSetting() {
        groupsData = (ArrayList<GroupsItem>) getArguments().getSerializable("groupsData");
        groupsAdapter = new GroupsAdapter(
                getActivity(),
                groupsData,
                this
        );
        groupListView.setAdapter(groupsAdapter);
    }
    public interface GroupsDialogListener{
        void onSetGroupsItem(int position, String nodeKey);
    }
}
