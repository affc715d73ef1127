package com.zenreren.tra.agent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenreren.tra.R;
import com.zenreren.tra.android.service.TRAMainService;

import java.lang.ref.WeakReference;

/**
 * The agent screen, opened after a group is picked (extras nodeKey and FLAG_AUTO_RUN). It
 * registers with TRAMainService, starts and stops the agent for its group (mesh connected and
 * disconnected; by itself in auto-run), hands remote-control requests to the service and shows
 * what the service answers.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private String mNodeKey;
    private boolean isAutoRun = false;
    private boolean isRunning = false;

    private TextView mStatusText;
    private TextView mRunButton;

    private Messenger mServiceMessenger;
    private Messenger mMainMessenger;
    private TRAServiceConnection mTRAServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tra_screen_agent);

        mNodeKey = getIntent().getStringExtra("nodeKey");
        isAutoRun = getIntent().getBooleanExtra("FLAG_AUTO_RUN", false);

        ((TextView) findViewById(R.id.agent_group_text)).setText(mNodeKey);
        mStatusText = findViewById(R.id.agent_status_text);
        mRunButton = findViewById(R.id.agent_run_button);
        mRunButton.setOnClickListener(this);

        mMainMessenger = new Messenger(new MainMessageHandler(this));
        mTRAServiceConnection = new TRAServiceConnection();
        bindService(new Intent(this, TRAMainService.class), mTRAServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The agent keeps running: while it does, the service brings this screen back.
        if(mServiceMessenger != null) {
            Message message = Message.obtain(null, 2);
            message.replyTo = mMainMessenger;
            message.arg1 = 1;
            sendToServiceMessenger(message);
            unbindService(mTRAServiceConnection);
        }
    }

    @Override
    public void onClick(View v) {
        setRunning(!isRunning);
    }

    private void setRunning(boolean run) {
        isRunning = run;
        sendToServiceMessenger(Message.obtain(null, run ? 3 : 4)); // mesh connected / disconnected
        mRunButton.setText(run ? R.string.tra_agent_stop : R.string.tra_agent_start);
        mStatusText.setText(run ? getString(R.string.tra_agent_running) : "");
    }

    /**
     * A supporter's request to control this device, as the group's mesh hands it on.
     */
    public void requestRemoteControl(String serverIP, int serverPort, int matchingNumber) {
        Message message = Message.obtain(null, 5);
        Bundle bundle = new Bundle();
        bundle.putString("serverIP", serverIP);
        bundle.putInt("serverPort", serverPort);
        bundle.putInt("matchingNumber", matchingNumber);
        message.setData(bundle);
        sendToServiceMessenger(message);
    }

    private void HandleMainMessage(Message msg) {
        switch(msg.what) {
            case 7:
                Log.d("PARK", "MainActivity MSG_REQ_NOT_SAMSUNG_INIT.");
                mStatusText.setText(R.string.tra_not_samsung_init);
                break;
            default:
                break;
        }
    }

    private static class MainMessageHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MainMessageHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity != null) {
                activity.HandleMainMessage(msg);
            }
        }
    }

    private class TRAServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceMessenger = new Messenger(service);
            // register this screen as the service's active activity
            Message message = Message.obtain(null, 1);
            message.replyTo = mMainMessenger;
            message.arg1 = 1;
            sendToServiceMessenger(message);
            if(isAutoRun) {
                setRunning(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mServiceMessenger = null;
        }
    }

    private void sendToServiceMessenger(Message message) {
        if(mServiceMessenger == null) {
            return;
        }
        try {
            mServiceMessenger.send(message);
        } catch (Exception e) {
            Log.d("PARK", "[MainActivity]sendToServiceMessenger exception : " + e.toString());
        }
    }
}
