/*
 * Turns the native layer's control callbacks into device actions: protocol codes become Android
 * key or motion events, volume changes, a home intent, a wake lock or a clipboard write. Every key
 * and touch ends in inject, either directly or through injectKey, which sends a down and an up.
 * inject is the single gate for injected input: it checks the permit flag and the capture method
 * on each event. onTouchEvent and onMultiTouch share mDownTime, and onTouchEvent also keeps
 * mIsTouched, so the events of one gesture must arrive in order.
 */
package net.jallanor.anysupport.core.control;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProperties.ScreenCaptureMethod;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.network.NativePartControlEventListener;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Carries out the supporter's input. Home, volume, wake-up and the clipboard need nothing but the
 * platform and always run. Touches and keys for other apps need the device's injector: Knox's
 * RemoteInjection on the Samsung capture methods. With the add-on app, injection is that outside
 * program's, and on the other methods the device has no injector, so those events are dropped
 * there. Injected input is held back while a dialog of this app asks the customer something.
 */
public class ControlManager implements NativePartControlEventListener {

    private static final String TAG = "PARK";

    private Context mContext;
    private AnySupportProperties mAnySupportProperties;

    /**
     * True between the first button-down event and the lift in onTouchEvent; only that method
     * reads or writes it.
     */
    private boolean mIsTouched = false;
    /**
     * Uptime of the current gesture's down event, reused as the downTime of every later
     * MotionEvent in that gesture; both touch paths write it.
     */
    private long mDownTime;

    public ControlManager(Context context) {
        mContext = context;
        // The singleton is read again on every inject, so changes to the permit flag, capture
        // method or scale apply to the next event.
        mAnySupportProperties = AnySupportProperties.getInstance();
    }

    @Override
    public void onSystemKeyEvent(int keyCode) {
        AnySupportLog.v(TAG, String.format("[Control] system key <keyCode : %d>", keyCode));

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Codes not listed here are ignored without a log.
        switch (keyCode) {
            case AnySupportProtocol.SystemEventDefs.SYSTEMEVENT_HOME:
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                // Needed because mContext is not guaranteed to be an Activity, and starting an
                // activity from another context requires a new task.
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Home goes through startActivity, not inject, so it works even while injected
                // input is blocked or no injector exists.
                mContext.startActivity(home);
                break;
            case AnySupportProtocol.SystemEventDefs.SYSTEMEVENT_BACK:
                injectKey(KeyEvent.KEYCODE_BACK, 0);
                break;
            case AnySupportProtocol.SystemEventDefs.SYSTEMEVENT_MENU:
                injectKey(KeyEvent.KEYCODE_MENU, 0);
                break;
            case AnySupportProtocol.SystemEventDefs.SYSTEMEVENT_VOLUME_UP:
                // USE_DEFAULT_STREAM_TYPE lets the system pick the stream active at that moment,
                // and FLAG_SHOW_UI shows the volume panel.
                audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
                break;
            case AnySupportProtocol.SystemEventDefs.SYSTEMEVENT_VOLUME_DOWN:
                audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
                break;
            case AnySupportProtocol.SystemEventDefs.SYSTEMEVENT_HOME_LONG:
                injectKey(KeyEvent.KEYCODE_APP_SWITCH, 0);
                break;
            case AnySupportProtocol.SystemEventDefs.SYSTEMEVENT_WAKEUP:
                // Also used by DialogActivity while it blocks the supporter's input.
                PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on, and the one-second timeout releases
                // the lock by itself, so no release call is needed.
                powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "anysupport:wakeup").acquire(1000);
                break;
        }
    }

    @Override
    public void onKeyEvent(String strCode) {
        // This constructor builds a single ACTION_MULTIPLE event that carries the whole string,
        // not a down/up pair per character.
        inject(new KeyEvent(SystemClock.uptimeMillis(), strCode, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
    }

    @Override
    public void onCuttextPasteEvent(int agentID) {
        // agentID is not used; the paste inserts whatever the clipboard already holds.
        injectKey(KeyEvent.KEYCODE_PASTE, 0);
    }

    @Override
    public void onKeyEventCapital(int keyCode) {
        // Shift is set on both the down and the up, so KEYCODE_A arrives as a capital A.
        injectKey(keyCode, KeyEvent.META_SHIFT_ON);
    }

    @Override
    public void onKeyDownUpEvent(int keyCode) {
        injectKey(keyCode, 0);
    }

    @Override
    public void onInputTextPasteEvent(String strInput) {
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is written before the paste key so the paste inserts strInput; this write is
        // not gated by the permit flag, only the key is.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", strInput));
        injectKey(KeyEvent.KEYCODE_PASTE, 0);
    }

    /**
     * isKeyUp is true while the supporter's button is down: the first such event is the touch
     * down, the following ones moves, and false lifts it.
     */
    @Override
    public void onTouchEvent(boolean isKeyUp, short x, short y) {
        // A lift with no touch in progress is dropped, so repeated lifts produce no stray
        // ACTION_UP.
        if (!isKeyUp && !mIsTouched) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_UP;
        if (isKeyUp) {
            // For the sequence true, true, false this yields DOWN (setting mDownTime), then MOVE,
            // then UP.
            action = mIsTouched ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN;
            if (!mIsTouched) {
                mDownTime = now;
            }
        }
        // The state is updated before inject, so it follows the supporter's button even when the
        // event itself is dropped.
        mIsTouched = isKeyUp;

        // Coordinates are divided by mControlScale; with a scale of 0.5, x = 300 becomes 600.0.
        inject(MotionEvent.obtain(mDownTime, now, action,
                (float) (x / mAnySupportProperties.mControlScale), (float) (y / mAnySupportProperties.mControlScale), 0));
    }

    @Override
    public void onKeyEventLong(int keyCode) {
        long now = SystemClock.uptimeMillis();
        inject(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        // A repeat down with repeatCount 1 and FLAG_LONG_PRESS between the plain down and the up
        // makes receivers treat the key as held.
        inject(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 1, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS));
        inject(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
    }

    @Override
    public void onScreenControl(int direction) {
        // Other direction values are ignored.
        switch (direction) {
            case AnySupportProtocol.ScreenControlType.SCREEN_CONTROL_EXPANSION:
                injectKey(KeyEvent.KEYCODE_ZOOM_IN, 0);
                break;
            case AnySupportProtocol.ScreenControlType.SCREEN_CONTROL_REDUCTION:
                injectKey(KeyEvent.KEYCODE_ZOOM_OUT, 0);
                break;
            case AnySupportProtocol.ScreenControlType.SCREEN_CONTROL_LEFT:
                injectKey(KeyEvent.KEYCODE_DPAD_LEFT, 0);
                break;
            case AnySupportProtocol.ScreenControlType.SCREEN_CONTROL_RIGHT:
                injectKey(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
                break;
        }
    }

    /**
     * NativePartTranceiver passes the action, the pointer count (one or two), then x and y of each
     * pointer, in place of the interface's parameter names.
     */
    @Override
    public void onMultiTouch(int action, int pointCount, int x1, int y1, int x2, int y2) {
        // Any count other than 2 is treated as one pointer, and x2 and y2 are then ignored.
        int pointerCount = (pointCount == 2) ? 2 : 1;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN resets the gesture time; pointer-down, move and up events keep it.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }

        // Coordinates are used as received, without the mControlScale division that onTouchEvent
        // applies.
        int[][] points = {{x1, y1}, {x2, y2}};
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids are fixed by slot, so the first pair is always pointer 0 and the second pointer
            // 1.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        inject(MotionEvent.obtain(mDownTime, now, action, pointerCount, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void injectKey(int keyCode, int metaState) {
        long now = SystemClock.uptimeMillis();
        // Both events share downTime now; the up re-reads the clock for its own event time.
        inject(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
        inject(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0, metaState));
    }

    private void inject(InputEvent event) {
        // Read through get() on each event, so a change made on another thread takes effect
        // immediately; an up can be dropped after its down went through.
        if (!mAnySupportProperties.mIsPermitAgentInput.get()) {
            return;
        }

        ScreenCaptureMethod method = mAnySupportProperties.mScreenCaptureMethod;
        boolean injected = false;
        if (method == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM || method == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD
                || method == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            RemoteInjection remoteInjection = EnterpriseDeviceManager.getInstance(mContext).getRemoteInjection();
            // A non-motion event is cast to KeyEvent, which holds for every caller in this class.
            injected = (event instanceof MotionEvent) ? remoteInjection.injectPointerEvent((MotionEvent) event, false)
                    : remoteInjection.injectKeyEvent((KeyEvent) event, false);
        }
        // A failed or skipped injection is only logged; callers get no result and nothing is
        // retried.
        if (!injected) {
            AnySupportLog.v(TAG, String.format("[Control] not injected <method : %s><event : %s>", method, event));
        }
    }
}
