package com.zenreren.tra.android.restful;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenreren.tra.R;
import com.zenreren.tra.android.observer.RestCommandObserver;
import com.zenreren.tra.android.util.TRAPreference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Client of the second app's REST server. The host it is created for stands for the base URL in
 * the setting PREF_REST_URL (default R.string.tra_rest_url). Each call runs on its own thread and
 * its answer goes to the registered observer on the main thread.
 */
public class Api {

    private static final String GROUP_INFO_PATH = "/tra/api/groups";
    private static final int TIMEOUT = 10000;

    private static Api sInstance;

    private final String mHost;
    private Handler mMainHandler;
    private RestCommandObserver mObserver;

    private Api(String host) {
        mHost = host;
    }

    public static synchronized Api getInstance(String host) {
        if(sInstance == null) {
            sInstance = new Api(host);
        }
        return sInstance;
    }

    /**
     * The flag is the fix for dropped responses of the asynchronous client this call is named
     * after; HttpURLConnection has nothing to set for it.
     */
    public void createAsyncHttpClint(boolean fixNoHttpResponseException) {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void registerRestObserver(RestCommandObserver observer) {
        mObserver = observer;
    }

    /**
     * Posts account and password. The server answers {"result":n,"groups":[{"name","magenturl"}]}:
     * that gives 1234 with arg1 = result and obj = the groups (null when absent). A call that
     * fails or an answer that is not such JSON gives 1235.
     */
    public void GetGroupInfoAPI(Context context, final String username, final String password) {
        final String url = new TRAPreference(context).getValue("PREF_REST_URL",
                context.getString(R.string.tra_rest_url)) + GROUP_INFO_PATH;
        Log.d("PARK", "Api GetGroupInfoAPI " + mHost + " : " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                short command = 1235;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String form = "account=" + URLEncoder.encode(username, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(form.getBytes("UTF-8"));
                    os.close();
                    body = read(conn.getInputStream());
                    conn.disconnect();

                    JSONObject json = new JSONObject(body);
                    msg.arg1 = json.getInt("result");
                    msg.obj = json.optJSONArray("groups");
                    command = 1234;
                } catch(Exception e) {
                    Log.e("PARK", "Api GetGroupInfoAPI exception : " + e);
                    body = e.toString();
                }
                answer(command, body, msg);
            }
        }).start();
    }

    private void answer(final short command, final String body, final Message msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mObserver.restUpdate(command, body, msg);
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
