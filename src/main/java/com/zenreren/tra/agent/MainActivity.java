/*
 * Runs the agent's mesh link on one background thread per link and keeps every piece of shared
 * state on the main thread: the link thread only posts to mHandler, which also receives the
 * service's replies. mMeshSocket is the link's identity: it is set before the thread starts and
 * cleared only by that thread's own end post, so a stale post is dropped. The service is reached
 * through Messenger messages with what codes 1 to 5. Messages sent before the binding completes
 * are dropped, which is why auto-run waits for onServiceConnected.
 */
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
import com.zenreren.tra.android.util.TRAPreference;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The agent screen, opened after a group is picked (extras nodeKey and FLAG_AUTO_RUN). It
 * registers with TRAMainService, starts and stops the agent for its group (by itself in auto-run),
 * hands remote-control requests to the service and shows what the service answers.
 *
 * <p>The agent links this device, for its group, to the group's mesh server at the setting
 * PREF_MESH_ADDRESS (host:port, default R.string.tra_mesh_address): it sends the line
 * "agent GROUPKEY" and keeps the link; each line "remote HOST PORT NUMBER" that comes is a
 * supporter's request. Mesh connected goes to the service once the link is up, mesh disconnected
 * when stop closes it or it ends.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private String mNodeKey;
    private boolean isAutoRun = false;
    /**
     * True only between a link's connected post and its end post, so a link that never connected
     * sends no disconnected message.
     */
    private boolean isRunning = false;
    /**
     * Non-null from linkMesh until its thread's end post runs; the button uses it to choose
     * between linking and closing.
     */
    private Socket mMeshSocket;
    /**
     * Serves as both the reply target for the service and the queue that link threads post to, so
     * all of it runs on the main thread.
     */
    private Handler mHandler;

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

        // Created in onCreate, so it is bound to the main looper; it holds the activity only
        // weakly.
        mHandler = new MainMessageHandler(this);
        mMainMessenger = new Messenger(mHandler);
        mTRAServiceConnection = new TRAServiceConnection();
        // mServiceMessenger stays null until onServiceConnected, and sendToServiceMessenger drops
        // anything sent before then.
        bindService(new Intent(this, TRAMainService.class), mTRAServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The agent keeps running: while it does, the service brings this screen back.
        if(mServiceMessenger != null) {
            // Like registration, but with what 2; it carries the same replyTo and arg1 1.
            Message message = Message.obtain(null, 2);
            message.replyTo = mMainMessenger;
            message.arg1 = 1;
            sendToServiceMessenger(message);
            unbindService(mTRAServiceConnection);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap while still connecting also takes the else branch, because the socket is stored
        // before the thread starts.
        if(mMeshSocket == null) {
            linkMesh();
        } else {
            close(mMeshSocket); // the link's thread reports that it ended
        }
    }

    private void linkMesh() {
        // The value must be host:port; without a colon, address[1] is missing, and the thread's
        // catch logs the error and ends the link.
        final String[] address = new TRAPreference(this).getValue("PREF_MESH_ADDRESS",
                getString(R.string.tra_mesh_address)).split(":");
        final Socket socket = new Socket();
        // Stored before the thread starts, so a second tap closes this socket instead of opening
        // another one.
        mMeshSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ten seconds to connect; no read timeout is set, so readLine waits until a
                    // line arrives, the socket is closed, or the link drops.
                    socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 10000);
                    socket.getOutputStream().write(("agent " + mNodeKey + "\n").getBytes(StandardCharsets.UTF_8));
                    // Reported as connected only after the agent line is written.
                    postMesh(socket, true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while((line = in.readLine()) != null) {
                        // For example, "remote h 5900 12" splits into four words and becomes
                        // requestRemoteControl("h", 5900, 12); other lines are skipped.
                        final String[] words = line.split(" ");
                        if(words.length == 4 && words[0].equals("remote")) {
                            // Runs on the main thread, where the service messenger is used.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestRemoteControl(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.d("PARK", "[MainActivity]mesh link : " + e.toString());
                }
                // Reached after an error or end of stream; the socket may already be closed by the
                // button.
                close(socket);
                postMesh(socket, false);
            }
        }).start();
    }

    private void postMesh(final Socket socket, final boolean linked) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ignores posts from a socket that is no longer the current link.
                if(mMeshSocket != socket) {
                    return;
                }
                if(!linked) {
                    mMeshSocket = null;
                }
                // A link that failed before connecting clears mMeshSocket but sends no message 4,
                // because isRunning is still false.
                if(linked || isRunning) {
                    setRunning(linked);
                }
            }
        });
    }

    /**
     * Close errors are ignored; the caller only needs the socket to stop.
     */
    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
        }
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
        // Sent as what 5 without replyTo; the bundle keys are the names the service reads.
        Message message = Message.obtain(null, 5);
        Bundle bundle = new Bundle();
        bundle.putString("serverIP", serverIP);
        bundle.putInt("serverPort", serverPort);
        bundle.putInt("matchingNumber", matchingNumber);
        message.setData(bundle);
        sendToServiceMessenger(message);
    }

    /**
     * Runs on the main thread through MainMessageHandler; codes other than 7 are ignored.
     */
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
            // Starting here ensures that message 3 reaches a bound service; the null check keeps a
            // reconnect from opening a second link.
            if(isAutoRun && mMeshSocket == null) {
                linkMesh();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Later sends are dropped until the service connects again.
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
