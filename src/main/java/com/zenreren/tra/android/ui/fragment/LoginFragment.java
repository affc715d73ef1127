/*
 * Runs the login screen: it fills the account field from stored preferences, checks that account
 * and password are both non-empty, and hands them to the host activity through
 * LoginFragmentListener. The host reports back through onLoginResult, which opens a group picker;
 * picking a group stores the account and group key and starts MainActivity. On resume, if remember
 * is on, a group key is stored and the splash-pass flag is set, it shows a wait progress and
 * launches MainActivity after 2000 ms unless cancelled. Focus and text listeners switch the guide
 * text, clear icons, error text and field borders.
 */
package com.zenreren.tra.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenreren.tra.R;
import com.zenreren.tra.agent.MainActivity;
import com.zenreren.tra.android.data.TRAProperties;
import com.zenreren.tra.android.ui.PreActivity;
import com.zenreren.tra.android.ui.dialog.TRAGroupsDialogFragment;
import com.zenreren.tra.android.ui.dialog.TRAOBDialogFragment;
import com.zenreren.tra.android.ui.list.GroupsItem;
import com.zenreren.tra.android.ui.progress.ApiProgress;
import com.zenreren.tra.android.util.TRAPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click, focus and group-dialog listener itself, so every such callback lands in this one
 * object.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, TRAGroupsDialogFragment.GroupsDialogListener {

    /**
     * The host activity must implement this; onAttach casts it without checking, so a host that
     * does not throws ClassCastException on attach.
     */
    public interface LoginFragmentListener {
        void onReqChangeFragment(PreActivity.FragmentID name);
        void onReqTRALogin(String email, String password);
        void onReqExit();
    }

    /**
     * Reached from the groups dialog, whose listener is set in onLoginResult. It saves whatever
     * account text is in idEdit at pick time along with the chosen key, so the next resume can
     * prefill and auto-run with them.
     */
    @Override
    public void onSetGroupsItem(int idx, String key) {
        traPref.put("PREF_LOGIN_ACCOUNT", idEdit.getText().toString());
        traPref.put("PREF_LOGIN_GROUP", key );
        startMainActivity(key);
    }

    private TRAGroupsDialogFragment groupsDialog;
    private RelativeLayout idEditLayout;
    private RelativeLayout pwEditLayout;
    private TextView loginBtn;
    private EditText idEdit;
    private EditText pwEdit;
    private TextView forgotAccountTv;
    private TextView createAccountTv;
    private LoginFragmentListener mListener;
    private TextView idEditGuide; // input textview
    private TextView pwEditGuide; // input textview
    private ImageView idEditRemoveView;
    private ImageView pwEditRemoveView;
    /**
     * Mirrors PREF_AUTO_LOGIN; reread in onCreateView and onResume and flipped by the checkbox
     * click, which writes it back at once.
     */
    private boolean sharedValueRememberAccount;
    private ImageView rememberAccount;
    private TextView idErrorTw;
    private TextView pwErrorTw;
    private TextWatcher idTextWatcherInput;
    private TextWatcher pwTextWatcherInput;
    private ApiProgress apiProgress;
    private TRAProperties mTRAProperties;
    private ApiProgress autoRunWaitProgress;
    private TRAOBDialogFragment mTRAOBDialogFragment;
    private Handler mHandler;
    private TRAPreference traPref;
    /**
     * Sent to MainActivity as FLAG_AUTO_RUN and changed only by setAutoRun, so it must be set
     * before a launch to take effect.
     */
    private boolean isAutoRun = false;

    public LoginFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (LoginFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_login_tra, container, false);

        idEditLayout 		= view.findViewById(R.id.idEditLayout);
        pwEditLayout 		= view.findViewById(R.id.pwEditLayout);
        loginBtn 			= view.findViewById(R.id.loginBtn);
        pwEdit 				= view.findViewById(R.id.pwEdit);
        idEdit 				= view.findViewById(R.id.idEdit);
        idEditGuide 		= view.findViewById(R.id.idEditGuide);
        pwEditGuide 		= view.findViewById(R.id.pwEditGuide);
        idErrorTw 			= view.findViewById(R.id.text_view_id_edit_error);
        pwErrorTw 			= view.findViewById(R.id.text_view_pw_edit_error);
        idEditRemoveView 	= view.findViewById(R.id.login_id_text_remove_img);
        pwEditRemoveView 	= view.findViewById(R.id.login_pw_text_remove_img);
        forgotAccountTv 	= view.findViewById(R.id.forget_account_tv);
        createAccountTv	 	= view.findViewById(R.id.create_account_tv);
        rememberAccount 	= view.findViewById(R.id.checkBox);
        // Only the clear icons get click listeners here; the other listeners and text watchers are
        // attached in onActivityCreated.
        idEditRemoveView.setOnClickListener(this);
        pwEditRemoveView.setOnClickListener(this);

        apiProgress = new ApiProgress(getActivity(),getResources().getString(R.string.default_text), View.GONE);

        // A second progress used only during the delayed auto-run; its cancel button clicks come
        // to this fragment's onClick.
        autoRunWaitProgress = new ApiProgress(getActivity(),getResources().getString(R.string.default_autorun_wait_text), View.GONE);
        autoRunWaitProgress.setCancelButtonListener(this);

        traPref 		= new TRAPreference(getActivity());
        mTRAProperties = TRAProperties.getInstance();
        mHandler = new Handler();

        // The flag must be read before setRememberAccount, which only draws the icon from the
        // field and does not read preferences.
        sharedValueRememberAccount = traPref.getValue("PREF_AUTO_LOGIN", false);
        setRememberAccount();
        // Text watchers are not attached yet at this point, so prefilling the account here does
        // not touch the guide or clear icon.
        setAccountByPref();

        return view;
    }

    /**
     * The nodeKey argument is the group key. It is either picked from the groups dialog or read from
     * PREF_LOGIN_GROUP. FLAG_AUTO_RUN carries whatever setAutoRun last set, which is false by
     * default.
     */
    public void startMainActivity(String nodeKey) {

        // The wait progress is dismissed on every launch, including manual login where it was
        // never shown.
        if(autoRunWaitProgress != null)
            autoRunWaitProgress.dismiss();

        Intent intentMain = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK with CLEAR_TOP starts MainActivity on a fresh task path and drops any copy of
        // it already above in the stack.
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMain.putExtra("nodeKey",nodeKey);
        intentMain.putExtra("FLAG_AUTO_RUN", isAutoRun);
        startActivity(intentMain);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        loginBtn.setOnClickListener(this);
        forgotAccountTv.setOnClickListener(this);
        createAccountTv.setOnClickListener(this);
        rememberAccount.setOnClickListener(this);

        idEdit.setOnFocusChangeListener(this);
        pwEdit.setOnFocusChangeListener(this);

        initTextWatcher();
        idEdit.addTextChangedListener(idTextWatcherInput);
        pwEdit.addTextChangedListener(pwTextWatcherInput);

        // When an account was prefilled from preferences, the cursor goes straight to the
        // password.
        if(!idEdit.getText().toString().equals("")) {
            pwEdit.requestFocus();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The password is never kept: each return to this screen empties it.
        pwEdit.setText("");
        sharedValueRememberAccount= traPref.getValue("PREF_AUTO_LOGIN", false);
        setRememberAccount();
        setAccountByPref();
        final String nodeKey = traPref.getValue("PREF_LOGIN_GROUP", "");
        if(!nodeKey.equals("")) {
            // Example: group "k" stored, remember on, splash-pass true: the flag is cleared, the
            // wait progress shows, and 2000 ms later startMainActivity("k") runs. With remember
            // off the flag is still cleared, so a later resume never auto-runs; with no stored
            // group the flag is left as is.
            if(sharedValueRememberAccount && mTRAProperties.getIsPassSplash()) {
                mTRAProperties.setIsPassSplash(false);
                autoRunWaitProgress.show();
                // The delayed launch can be dropped by the cancel button or by onDestroyView, both
                // of which clear every callback on mHandler.
                mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        startMainActivity(nodeKey);
                    }
                }, 2000);
            } else {
                mTRAProperties.setIsPassSplash(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null); // a pending auto-run needs this screen's activity
    }

    /**
     * Read only when startMainActivity builds its intent, so calling it after the launch has no
     * effect on that launch.
     */
    public void setAutoRun(boolean isRun)
    {
        isAutoRun = isRun;
    }

    public void setRememberAccount() {
        if(sharedValueRememberAccount) {
            rememberAccount.setImageResource(R.drawable.remember_checked);
        } else {
            rememberAccount.setImageResource(R.drawable.remember_unchecked);
        }
    }

    /**
     * Any exception while reading or setting the account is swallowed and the field keeps its old
     * text.
     */
    public  void setAccountByPref() {
        try {
            String account = traPref.getValue("PREF_LOGIN_ACCOUNT", "");
            idEdit.setText(account);
            if(!account.equals("")) {
                // On resume the watcher is attached, so setText shows the clear icon; this hides
                // it again until the field gains focus.
                idEditRemoveView.setVisibility(View.GONE);
            }
        } catch(Exception ex) {}
    }

    /**
     * Fragment has no back-key callback of its own, so this runs only when its owner calls it; it
     * asks the host to exit.
     */
    public void onBackPressed() {
        mListener.onReqExit();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v == null) return;
        try {
            switch(v.getId()) {
                case R.id.idEdit :
                    if(hasFocus) {
                        // The clear icon appears on focus only when the field has text; an empty
                        // field keeps it hidden.
                        if(!idEdit.getText().toString().equals("") && idEdit.getText().toString().length() > 0)
                            idEditRemoveView.setVisibility(View.VISIBLE);
                        idEdit.setBackgroundResource(R.drawable.login_input_border_selected);
                        idEditLayout.setBackgroundResource(R.drawable.login_input_border_selected);
                    } else {
                        // Losing focus always hides the clear icon and returns both the field and
                        // its layout to the unselected border.
                        idEditRemoveView.setVisibility(View.GONE);
                        idEdit.setBackgroundResource(R.drawable.login_input_border);
                        idEditLayout.setBackgroundResource(R.drawable.login_input_border);
                    }
                    break;

                case R.id.pwEdit :
                    if(hasFocus) {
                        if(!pwEdit.getText().toString().equals("") && pwEdit.getText().toString().length() > 0)
                            pwEditRemoveView.setVisibility(View.VISIBLE);
                        pwEdit.setBackgroundResource(R.drawable.login_input_border_selected);
                        pwEditLayout.setBackgroundResource(R.drawable.login_input_border_selected);
                    } else {
                        pwEditRemoveView.setVisibility(View.GONE);
                        pwEdit.setBackgroundResource(R.drawable.login_input_border);
                        pwEditLayout.setBackgroundResource(R.drawable.login_input_border);
                    }
                    break;
            } // end switch ---------------------------------
        } catch(Exception ex) {}
    }

    @Override
    public void onClick(View v) {
        if(v == null) return;
        try {

            switch(v.getId()) {
                case R.id.loginBtn :
                    // Both fields are checked independently so both errors can show at once; when
                    // both are empty, pwEdit requests focus last and ends up focused.
                    boolean isSuccess = true;

                    String emailString = idEdit.getText().toString();
                    String pwString = pwEdit.getText().toString();

                    if(emailString.equals("")) {
                        idErrorTw.setText(getResources().getString(R.string.login_email_no_input_error));
                        idErrorTw.setVisibility(View.VISIBLE);
                        idEdit.requestFocus();
                        isSuccess = false;
                    }
                    if(pwString.equals("")) {
                        pwErrorTw.setText(getResources().getString(R.string.login_password_no_input_error));
                        pwErrorTw.setVisibility(View.VISIBLE);
                        pwEdit.requestFocus();
                        isSuccess = false;
                    }

                    if(isSuccess) {
                        // The progress stays up until onLoginResult dismisses it; nothing here
                        // times it out.
                        if(apiProgress != null) {
                            apiProgress.show();
                        }
                        // The host performs the actual login and is expected to answer with
                        // onLoginResult.
                        mListener.onReqTRALogin(emailString, pwString);
                    }
                    break; // end loginBtn --------------------------------------------
                case R.id.login_id_text_remove_img :
                    // Emptying the text also fires the watcher, which brings back the guide text.
                    idEdit.setText("");
                    idEditRemoveView.setVisibility(View.GONE);
                    break;
                case R.id.login_pw_text_remove_img :
                    pwEdit.setText("");
                    pwEditRemoveView.setVisibility(View.GONE);
                    break;
                case R.id.checkBox :
                    // The toggle is saved right away, so it survives even if no login follows.
                    sharedValueRememberAccount = !sharedValueRememberAccount;
                    traPref.put("PREF_AUTO_LOGIN", sharedValueRememberAccount);
                    setRememberAccount();
                    break;
                case R.id.api_cancelButton :
                    mHandler.removeCallbacksAndMessages(null); // the pending auto-run
                    if(autoRunWaitProgress != null)
                        autoRunWaitProgress.dismiss();
                    break;
            }
        } catch(Exception ex) {

        }
    }

    /**
     * Must run before the watchers are added in onActivityCreated, or null watchers would be
     * registered.
     */
    private void initTextWatcher() {
        idTextWatcherInput = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field itself rather than s; an empty field shows the guide, and typing
                // hides both the guide and any earlier error, which returns only on the next
                // failed submit.
                if (idEdit.getText().toString().length() == 0) {
                    idEditGuide.setVisibility(View.VISIBLE);
                    idEditRemoveView.setVisibility(View.GONE);
                } else {
                    idEditGuide.setVisibility(View.GONE);
                    idErrorTw.setVisibility(View.GONE);
                    idEditRemoveView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };

        pwTextWatcherInput = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same rule as the account watcher, applied to the password field and its own
                // guide, error and clear icon.
                if (pwEdit.getText().toString().length() == 0) {
                    pwEditGuide.setVisibility(View.VISIBLE);
                    pwEditRemoveView.setVisibility(View.GONE);
                } else {
                    pwEditGuide.setVisibility(View.GONE);
                    pwErrorTw.setVisibility(View.GONE);
                    pwEditRemoveView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    /**
     * Any earlier failure dialog is dismissed first so only one is ever shown; it is not
     * cancelable, so only its OK button closes it.
     */
    private void showLoginFailureDialog() {
        if(mTRAOBDialogFragment != null) {
            mTRAOBDialogFragment.dismiss();
            mTRAOBDialogFragment = null;
        }
        mTRAOBDialogFragment = new TRAOBDialogFragment();
        mTRAOBDialogFragment.setCancelable(false);
        mTRAOBDialogFragment.setTitleText(getResources().getString(R.string.dialog_title_default));
        mTRAOBDialogFragment.setMessageText(getResources().getString(R.string.login_fail_text));
        mTRAOBDialogFragment.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTRAOBDialogFragment.dismiss();
            }
        });
        mTRAOBDialogFragment.show(getFragmentManager(), "");
    }

    /**
     * A zero code, or a nonzero code with no groups, shows the failure dialog. Example: code 1
     * with [{"name":"A","magenturl":"k"}] yields one item named A with key k, and picking it
     * stores and launches with "k".
     */
    public void onLoginResult(int code, JSONArray groups) {

        if(apiProgress != null)
            apiProgress.dismiss();

        if(code != 0) {
            if(groups == null || groups.length() == 0) {
                showLoginFailureDialog();
                return;
            }
            ArrayList<GroupsItem> groupsItem = new ArrayList<GroupsItem>();

            // An entry missing name or magenturl throws inside the try and is skipped; if every
            // entry fails, the dialog still opens with an empty list.
            for(int i =0; i < groups.length(); i++) {
                try {
                    JSONObject json = groups.getJSONObject(i);
                    GroupsItem tempItem =  new GroupsItem();
                    tempItem.setGroupName(json.getString("name"));
                    tempItem.setGroupKey(json.getString("magenturl"));
                    groupsItem.add(tempItem);
                } catch(Exception ex) {

                }
            }

            groupsDialog = new TRAGroupsDialogFragment();
            // Registering this fragment as listener is what routes the user's pick to
            // onSetGroupsItem.
            groupsDialog.setListener(this);

            groupsDialog.setGroupsData(groupsItem);
            groupsDialog.show(getFragmentManager(), "GroupList");
        } else {
            showLoginFailureDialog();
        }

    }
}
