/*
 * Runs the startup checks on the splash screen and then moves the app to its intro screen. On
 * start, an unsupported OS version stops the flow at a dialog. Otherwise CheckAsyncTask loads
 * mobile info and the screen-capture method into the shared AnySupportProperties singleton off the
 * main thread. Its result starts a chain of steps: the dedicated-package check, the main-app
 * version check, the add-on version check, and, for the Samsung capture methods, Knox license
 * activation. Each step either calls the next one or shows a dialog whose buttons resume the
 * chain, finish the activity or switch fragments. License outcomes arrive through
 * InitBroadcastReceiver while the fragment is resumed, and ElmActivateLimit posts a timeout on
 * mHandler. The host activity receives capture-preparation requests, and
 * updatePrepareScreenCaptureResult is the public entry that moves on to the intro fragment.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomContextMenu;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

/**
 * Requires a host activity that implements InitFragmentListner. It keeps a single dialog handle,
 * mAnySupportCustomDialog, which each show method overwrites with the dialog it builds.
 */
public class InitFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "PARK";
    /**
     * A new task is created in each onStart and cancelled in onStop, so the whole check chain runs
     * again every time the fragment becomes visible on a supported OS.
     */
    private CheckAsyncTask mCheckAsyncTask;
    /**
     * Only ElmActivateLimit.stop sets this flag, and the receiver calls stop before handling a
     * broadcast. After the first handled license broadcast, every later one returns early for this
     * fragment instance.
     */
    private boolean mElmActivateFailed;
    /**
     * These request codes are matched in onActivityResult. DEVICE_ADMIN_REQUEST is handed to
     * AnySupportUtil.registerDeviceAdmin together with this fragment, so the admin result is
     * routed back here.
     */
    private final int DEVICE_ADMIN_REQUEST = 1;
    private final int UNSUPPORTED_MAIN_UNINSTALL_REQUEST = 2;
    private final int UNSUPPORTED_ADDON_UNINSTALL_REQUEST = 3;
    private final int RUNTIME_PERMISSION_REQUEST = 4;
    /**
     * Equal to Activity.RESULT_OK (-1). onActivityResult compares the result of every request code
     * against it, not only the device-admin one.
     */
    private final int DEVICE_ADMIN_RESULT_OK = -1;
    /**
     * Holds the most recently shown dialog. The click handlers and
     * updatePrepareScreenCaptureResult dismiss through this field, so after a new dialog is shown,
     * those calls act on the new one.
     */
    private AnySupportCustomDialogFragment mAnySupportCustomDialog;
    private AnySupportCustomContextMenu mContextMenu;
    /**
     * Fallback for getIntExtra when a broadcast carries no error code. Because it is nonzero, a
     * missing extra finishes the activity like any other failure.
     */
    private int DEFAULT_ERROR_CODE = -1;
    /**
     * Process-wide singleton shared with the async task and the receiver. Its fields
     * mScreenCaptureMethod, mControlScale and mScreenCaptureScale are read and written directly.
     */
    private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();
    /**
     * Assigned in onAttach. It is used to ask the host for capture preparation and for fragment
     * switches.
     */
    private InitFragmentListner mMainActivity;
    /**
     * One instance is registered in onResume and unregistered in onPause, so license broadcasts
     * are seen only while the fragment is resumed.
     */
    private InitBroadcastReceiver mInitBroadcastReceiver = new InitBroadcastReceiver();
    /**
     * Bound to the looper of the thread that constructs the fragment. The timeout Runnable and the
     * dialog it shows run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared license-activation timeout. checkSamsungElm arms it; onStop, or the receiver through
     * stop, removes it.
     */
    private ElmActivateLimit mElmActivateLimit = new ElmActivateLimit();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The integer resource picks the layout: 0 selects the landscape splash layout, and any
        // other value selects the portrait one.
        if (this.getResources().getInteger(R.integer.screenOrientation) == 0)
            view = inflater.inflate(R.layout.screen_splash_land, container, false);
        else
            view = inflater.inflate(R.layout.screen_splash, container, false);

        AnySupportLog.v(TAG, String.format("[Main]setOnTouchListener"));
        // The whole splash view consumes touches. A down event under a Samsung capture method
        // recomputes mControlScale from where it lands, which pairs with the tap that
        // checkCompleteAndMoveNextPage injects at decor offset 100,100.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // onTouch returns true and consumes the event, so performClick is called
                        // by hand to keep the view's click and accessibility behaviour.
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Calibration applies only to the same three Samsung methods for which
                        // checkCompleteAndMoveNextPage injects a tap.
                        if ((mAnySupportProperties.mScreenCaptureMethod ==
                                AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM) ||
                                (mAnySupportProperties.mScreenCaptureMethod ==
                                AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) ||
                                (mAnySupportProperties.mScreenCaptureMethod ==
                                AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG)) {
                            float touchX = event.getX();
                            float touchY = event.getY();
                            // Example for LOLLIPOP_SAMSUNG with mScreenCaptureScale 0.5: a tap
                            // arriving at x 50 gives 0.5*100/50 = 1.0, and one at x 200 gives
                            // 0.25.
                            if ((mAnySupportProperties.mScreenCaptureMethod ==
                                    AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) && (touchX != 100)) {
                                // The scale changes only for a single pointer whose tool type is
                                // unknown. A touch reported as finger or stylus leaves the
                                // previous mControlScale in place.
                                if (event.getPointerCount() == 1 && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN)
                                    mAnySupportProperties.mControlScale = (mAnySupportProperties.mScreenCaptureScale * 100) / touchX;
                            } else if (touchX == 100) {
                                mAnySupportProperties.mControlScale = mAnySupportProperties.mScreenCaptureScale;
                            } else {
                                mAnySupportProperties.mControlScale = 1.0;
                            }
                            AnySupportLog.v(TAG, String.format("[Main] set control scale " +
                                            "<controlScale : %f><x : %f><y : %f><screenScale : %f>",
                                    mAnySupportProperties.mControlScale, touchX, touchY,
                                    mAnySupportProperties.mScreenCaptureScale));
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                // Returning true consumes every action, including ACTION_MOVE, so no other handler
                // sees the touch.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CustomResource.setLogoImage(getActivity());
        CustomResource.setSubTitleImage(getActivity());

        // The button is searched in the activity's whole view tree. If it is absent, the menu is
        // simply not wired.
        Button btnMenu = (Button) getActivity().findViewById(R.id.btn_menu);
        if(btnMenu != null) {
            btnMenu.setOnClickListener(this);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Empty public constructor, which the framework needs in order to re-create the fragment.
     */
    public InitFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();

        // An unsupported OS ends the flow at a dialog whose only button finishes the activity, and
        // no check task is started.
        if (!AnySupportProperties.isSupportedOS()) {
            showUnSupportedDeviceDialog();
            return;
        }

        // A fresh instance is needed on each start because an AsyncTask can be executed only once.
        mCheckAsyncTask = new CheckAsyncTask();
        mCheckAsyncTask.execute();
    }

    @Override
    public void onStop() {
        // Removing the pending timeout stops it from showing a dialog after the fragment stops.
        // cancel(true) may interrupt doInBackground, and it makes onCancelled run instead of
        // onPostExecute, so the chain does not advance while stopped.
        mHandler.removeCallbacks(mElmActivateLimit);
        if (mCheckAsyncTask != null)
            mCheckAsyncTask.cancel(true);
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement InitFragmentListner.
        mMainActivity = (InitFragmentListner)activity;
    }

    @Override
    public void onPause() {
        // Balances the registration made in onResume, which always runs before onPause.
        getActivity().unregisterReceiver(mInitBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        // Both license actions are registered because checkSamsungElm may start either activateElm
        // or activateKLM.
        filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
        filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        getActivity().registerReceiver(mInitBroadcastReceiver, filter);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_menu)
            showMenu();
    }

    /*
    Override activity result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        AnySupportLog.v(TAG, String.format("[Main] onActivityResult <requestCode : %d><resultCode : %d>", requestCode, resultCode));

        switch (requestCode) {
            // Granting device admin rights continues into license activation; refusing them
            // finishes the activity.
            case DEVICE_ADMIN_REQUEST:
                if (resultCode == DEVICE_ADMIN_RESULT_OK) {
                    AnySupportLog.v(TAG, "[Main] DEVICE_ADMIN_RESULT_OK");
                    checkSamsungElm();
                } else {
                    AnySupportLog.v(TAG, "[Main] DEVICE_ADMIN_RESULT_FALE");
                    getActivity().finish();
                }
                break;

            // After either uninstall prompt, an OK result resumes at the main-app version check,
            // and any other result finishes the activity.
            case UNSUPPORTED_MAIN_UNINSTALL_REQUEST:
                if (resultCode == DEVICE_ADMIN_RESULT_OK) {
                    checkMainAppUpdate();
                } else {
                    getActivity().finish();
                }
                break;

            case UNSUPPORTED_ADDON_UNINSTALL_REQUEST:
                if (resultCode == DEVICE_ADMIN_RESULT_OK) {
                    checkMainAppUpdate();
                } else {
                    getActivity().finish();
                }
                break;

            // The overlay permission outcome is only logged; the check chain does not branch on
            // it.
            case RUNTIME_PERMISSION_REQUEST:
                if (resultCode == DEVICE_ADMIN_RESULT_OK) {
                    AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is allowd");
                } else {
                    AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; the permissions and grantResults arrays are never read.
        AnySupportLog.v(TAG, "[Main] ");
    }

    /**
     * When a dedicated package should be used and this package name differs, ignoring case, from
     * the one AnySupportProperties chooses, the chain stops at the dedicated-app dialog. Otherwise
     * it goes on to the main-app version check.
     */
    private void checkDedicatedApp() {
        if (mAnySupportProperties.checkUseOfSaumsungDediacatedApp(getActivity())) {
            String packageName = getActivity().getPackageName();
            if (!packageName.equalsIgnoreCase(mAnySupportProperties.getAppropriatePackageName(getActivity()))) {
                showDedicatedAppDialog();
                return;
            }
        }
        checkMainAppUpdate();
    }

    /**
     * Offers to uninstall the packages that checkUnsupportedApp flags. When none are flagged, it
     * goes straight to the main-app version check.
     */
    private void checkUnsupportedApp() {
        if (mAnySupportProperties.checkUnsupportedApp(getActivity())) {
            showUnsupportedAppUninstallDialog();
        } else {
            checkMainAppUpdate();
        }
    }

    /**
     * An outdated main app shows the update dialog, whose cancel button can still reach
     * checkAddonAppUpdate unless the update is forced. A current app proceeds directly.
     */
    private void checkMainAppUpdate() {
        AnySupportLog.v(TAG, "checkMainAppUpdate");
        if (!mAnySupportProperties.checkMainAppVersion(getActivity())) {
            AnySupportLog.v(TAG, "checkMainAppUpdate - showUpdateDialog");
            showUpdateDialog();
        } else {
            AnySupportLog.v(TAG, "checkMainAppUpdate -> checkAddonAppUpdate");
            checkAddonAppUpdate();
        }
    }

    /**
     * Branches on the capture method that the async task loaded. LOLLIPOP and ADDON_SERVICE may
     * need the add-on first. The three Samsung license methods start activation, either directly
     * or after device admin. DEDICATED_APP and NOT_PERMITTED go straight to capture preparation.
     */
    private void checkAddonAppUpdate() {

        switch (mAnySupportProperties.mScreenCaptureMethod) {
            case SCREEN_CAPTURE_LOLLIPOP:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP");
                // LOLLIPOP requires the add-on only when isLollipopControl holds; otherwise it
                // skips to preparation without checking the add-on.
                if (AnySupportProperties.isLollipopControl()) {
                    if (!mAnySupportProperties.checkAddonInstall(getActivity()) ||
                            !mAnySupportProperties.checkAddonAppVersion(getActivity())) {
                        AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(showAddonUpdateDialog)");
                        showAddonUpdateDialog();
                        // This break skips preparation; the add-on dialog's cancel button can
                        // still reach it.
                        break;
                    }
                }
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(prepareScreenCaptureRequest)");
                prepareScreenCaptureRequest();
                break;
            case SCREEN_CAPTURE_ADDON_SERVICE:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_ADDON_SERVICE");
                if (!mAnySupportProperties.checkAddonInstall(getActivity()) ||
                        !mAnySupportProperties.checkAddonAppVersion(getActivity())) {
                    showAddonUpdateDialog();
                } else {
                    prepareScreenCaptureRequest();
                }
                break;
            case SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP");
                prepareScreenCaptureRequest();
                break;
            // ELM_OLD first goes through the device-admin step in checkSamsungElmOld instead of
            // starting activation directly.
            case SCREEN_CAPTURE_SAMSUNG_ELM_OLD:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_ELM_OLD");
                checkSamsungElmOld();
                break;
            case SCREEN_CAPTURE_SAMSUNG_ELM:
            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_ELM");
                checkSamsungElm();
                break;
            // Not-permitted capture is still handed to prepareScreenCaptureRequest, the same as
            // the dedicated-app case.
            case SCREEN_CAPTURE_NOT_PERMITTED:
                AnySupportLog.v(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_NOT_PERMITTED");
                prepareScreenCaptureRequest();
                break;
        }
    }

    /**
     * Starts license activation and arms the timeout; the outcome arrives later through
     * InitBroadcastReceiver. ELM_OLD always calls activateElm with true. ELM and LOLLIPOP_SAMSUNG
     * call activateKLM when checkUseOfKnoxSDK holds, and activateElm with false otherwise.
     */
    private void checkSamsungElm() {
        AnySupportLog.v(TAG, "checkSamsungElm");

        if (mAnySupportProperties.mScreenCaptureMethod ==
                AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
            AnySupportUtil.activateElm(getActivity(), true);
        } else if (mAnySupportProperties.mScreenCaptureMethod ==
                AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM) {
            if (AnySupportProperties.checkUseOfKnoxSDK())
                AnySupportUtil.activateKLM(getActivity());
            else
                AnySupportUtil.activateElm(getActivity(), false);
        } else if (mAnySupportProperties.mScreenCaptureMethod ==
                AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            if (AnySupportProperties.checkUseOfKnoxSDK())
                AnySupportUtil.activateKLM(getActivity());
            else
                AnySupportUtil.activateElm(getActivity(), false);
        }
        // Armed after every activation attempt. Both stop and onStop remove every pending post of
        // this Runnable, including repeats.
        mElmActivateLimit.start();
    }

    /**
     * When registerDeviceAdmin returns true, the chain resumes only from onActivityResult with
     * DEVICE_ADMIN_REQUEST. When it returns false, activation is requested at once.
     */
    private void checkSamsungElmOld() {
        AnySupportLog.v(TAG, "checkSamsungElmOld");
        if (!AnySupportUtil.registerDeviceAdmin(this, DEVICE_ADMIN_REQUEST)) {
            AnySupportLog.v(TAG, "checkSamsungElmOld - direct request Elm");
            checkSamsungElm();
        }
    }

    /**
     * Hands capture preparation to the host activity. On tablets it also lets the orientation
     * follow the full sensor.
     */
    private void prepareScreenCaptureRequest() {
        mMainActivity.onPrepareScreenCaptureRequest();
        if (AnySupportUtil.isTablet(getContext()))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Closes whichever dialog was shown last and moves on. Both values of result lead to the same
     * path into checkCompleteAndMoveNextPage.
     */
    public void updatePrepareScreenCaptureResult(boolean result){
        if(mAnySupportCustomDialog != null)
            mAnySupportCustomDialog.dismissAllowingStateLoss();
        checkCompleteAndMoveNextPage();
    }

    /**
     * For the three Samsung methods, it injects a tap through Knox RemoteInjection, which the
     * splash touch listener uses to recompute mControlScale, and then switches to the intro
     * fragment. Other methods switch immediately.
     */
    private void checkCompleteAndMoveNextPage() {

        if (mAnySupportProperties.mScreenCaptureMethod ==
                AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM  ||
                mAnySupportProperties.mScreenCaptureMethod ==
                        AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
                mAnySupportProperties.mScreenCaptureMethod ==
                        AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            try {

                final EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(getActivity().getApplicationContext());
                final RemoteInjection remInject = edm.getRemoteInjection();
                // location is the decor view's top-left corner on screen. Adding 100 to each axis
                // places the tap at an x that the listener compares against 100.
                final Point location = AnySupportUtil.getLocationOnScreen(getActivity().getWindow().getDecorView());

                long downTime = SystemClock.uptimeMillis();
                // The down and up events share downTime, and the up event's time is set 51 ms past
                // the current uptime, which forms one short tap.
                MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, location.x + 100.0F, location.y + 100.0F, 0);
                remInject.injectPointerEvent(event, false);
                event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis() + 51, MotionEvent.ACTION_UP, location.x + 100.0F, location.y + 100.0F, 0);
                remInject.injectPointerEvent(event, false);

                AnySupportLog.v(TAG, String.format("[Main] test control scale " +
                                "<scale : %f><x : %f><y : %f>",
                        mAnySupportProperties.mControlScale,
                        location.x + 100.0F, location.y + 100.0F));
                // Blocks the calling thread for one second before the fragment switch below.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                AnySupportLog.v(TAG, "checkCompleteAndMoveNextPage : error" + e.toString());
                e.printStackTrace();
            }
        }
        mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_INTRO);
    }

    /**
     * Cannot be cancelled with back. OK finishes the activity, and the second button opens the
     * settings fragment. The same dialog is shown when the license timeout fires or when mobile
     * info fails to load, not only when the network is down.
     */
    private void showNetworkUnavailableDialog() {
        (mAnySupportCustomDialog = new AnySupportCustomDialogFragment
                .Builder()
                .setDialogMessage(getResources().getString(R.string.dialog_network_unavailable))
                .setOKButton(getResources().getString(R.string.dialog_btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .setCancelButton(getResources().getString(R.string.intro_menu_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss throws once the fragment manager has saved its state; the
                        // fallback dismisses while allowing state loss.
                        try {
                            mAnySupportCustomDialog.dismiss();
                        } catch (Exception e) {
                            mAnySupportCustomDialog.dismissAllowingStateLoss();
                        }
                        mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING);
                    }
                }).build()).setCancelable(false);

        mAnySupportCustomDialog.show(getFragmentManager(), "");
    }

    /**
     * A dead end: the only button finishes the activity, and back cannot dismiss the dialog.
     */
    private void showUnSupportedDeviceDialog() {
        (mAnySupportCustomDialog = new AnySupportCustomDialogFragment
                .Builder()
                .setDialogMessage(getResources().getString(R.string.dialog_msg_unsupported_os_version))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).build())
                .setCancelable(false);

        mAnySupportCustomDialog.show(getFragmentManager(), "");
    }

    /**
     * Same shape as the network dialog, but the settings button uses a literal label instead of a
     * string resource.
     */
    private void showMobileInfoFailDialog() {
        (mAnySupportCustomDialog = new AnySupportCustomDialogFragment
                .Builder()
                .setDialogMessage(getResources().getString(R.string.dialog_msg_connection_fail))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .setCancelButton("설정", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING);
                    }
                }).build())
                .setCancelable(false);

        mAnySupportCustomDialog.show(getFragmentManager(), "");
    }

    /**
     * OK opens the market listing for the package that AnySupportProperties chooses and finishes
     * the activity; cancel only finishes. Either way, this app goes no further after this dialog.
     */
    private void showDedicatedAppDialog() {
        (mAnySupportCustomDialog = new AnySupportCustomDialogFragment
                .Builder()
                .setDialogMessage(getResources().getString(R.string.dialog_msg_dedicated_app_confirm))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        AnySupportUtil.installAppFromMarket(getActivity(), mAnySupportProperties.getAppropriatePackageName(getActivity()));
                        getActivity().finish();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        getActivity().finish();
                    }
                }).build())
                .setCancelable(false);

        mAnySupportCustomDialog.show(getFragmentManager(), "");
    }

    /**
     * The add-on is offered for removal if installed, then the other package if installed. Neither
     * prompt is awaited, so checkMainAppUpdate runs right after the prompts are launched.
     */
    private void showUnsupportedAppUninstallDialog() {
        (mAnySupportCustomDialog = new AnySupportCustomDialogFragment
                .Builder()
                .setDialogMessage(getResources().getString(R.string.dialog_msg_unsupported_app_uninstall_confirm))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        if (mAnySupportProperties.checkAddonInstall(getActivity()))
                            uninstallUnsupportedApp(mAnySupportProperties.getAddonPackageName(),
                                    UNSUPPORTED_ADDON_UNINSTALL_REQUEST);
                        if (AnySupportUtil.checkApplicationInstall(getActivity(), mAnySupportProperties.getUnAppropriatePackageName(getActivity())))
                            uninstallUnsupportedApp(mAnySupportProperties.getUnAppropriatePackageName(getActivity()),
                                    UNSUPPORTED_MAIN_UNINSTALL_REQUEST);
                        checkMainAppUpdate();
                    }
                }).build())
                .setCancelable(false);

        mAnySupportCustomDialog.show(getFragmentManager(), "");
    }

    /**
     * OK opens this package's market listing and finishes the activity. Cancel finishes when
     * checkMainAppForceUpdate holds, and otherwise continues to the add-on check.
     */
    private void showUpdateDialog() {
        (mAnySupportCustomDialog = new AnySupportCustomDialogFragment
                .Builder()
                .setDialogMessage(getResources().getString(R.string.dialog_msg_update_confirm))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        AnySupportUtil.installAppFromMarket(getActivity(),
                                getActivity().getPackageName());
                        getActivity().finish();
                    }
                }).setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                        if (mAnySupportProperties.checkMainAppForceUpdate(getActivity()))
                            getActivity().finish();
                        else
                            checkAddonAppUpdate();
                    }
                }).build())
                .setCancelable(false);

        mAnySupportCustomDialog.show(getFragmentManager(), "");
    }

    /**
     * OK opens the add-on's market listing and dismisses the dialog without advancing the chain.
     * Cancel either finishes on a forced update or proceeds to preparation without dismissing the
     * dialog; updatePrepareScreenCaptureResult dismisses the stored dialog.
     */
    private void showAddonUpdateDialog() {
        (mAnySupportCustomDialog = new AnySupportCustomDialogFragment
                .Builder()
                .setDialogMessage(getResources().getString(R.string.dialog_msg_update_confirm))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnySupportUtil.installAppFromMarket(getActivity(),
                                mAnySupportProperties.getAddonPackageName());
                        mAnySupportCustomDialog.dismissAllowingStateLoss();
                    }
                })
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAnySupportProperties.checkAddonAppForceUpdate(getActivity())) {
                            getActivity().finish();
                        } else {
                            prepareScreenCaptureRequest();
                        }
                    }
                }).build())
                .setCancelable(false);

        mAnySupportCustomDialog.show(getFragmentManager(), "");
    }

    /**
     * Opens the system uninstall screen for packagename through a package: URI. A failure to start
     * it is logged and swallowed.
     */
    public void uninstallUnsupportedApp(String packagename, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packagename));
            // The uninstaller is launched as a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Main] uninstall Unsupported App fail <packagename : %s><error : %s>",
                    packagename, e.toString()));
        }
    }

    /**
     * Item ids are IntroFragment.MenuID ordinals, so the listener can map them back through
     * values(). The help entry is left out when CustomResource.IsSamsungLifeVer holds.
     */
    private void showMenu(){

        mContextMenu = new AnySupportCustomContextMenu(getActivity());

        if(!CustomResource.IsSamsungLifeVer())
            mContextMenu.addItem(getResources().getString(R.string.intro_menu_help),
                R.drawable.menu_help, IntroFragment.MenuID.MENU_ITEM_HELP.ordinal());

        mContextMenu.addItem(getResources().getString(R.string.intro_menu_verinfo),
                R.drawable.menu_help, IntroFragment.MenuID.MENU_ITEM_VER_INFO.ordinal());
        mContextMenu.addItem(getResources().getString(R.string.intro_menu_setting),
                R.drawable.menu_setting, IntroFragment.MenuID.MENU_ITEM_SETTING.ordinal());

        mContextMenu.setOnClickListener(new ContextMenuClickListener());
        mContextMenu.show(getFragmentManager(), "");
    }

    /**
     * Reverses the ordinal mapping from showMenu. An id outside MenuID's range throws
     * ArrayIndexOutOfBoundsException.
     */
    class ContextMenuClickListener implements AnySupportCustomContextMenu.IconContextMenuOnClickListener {
        @Override
        public void onClick(int menuId) {
            IntroFragment.MenuID id = IntroFragment.MenuID.values()[menuId];
            switch (id) {
                case MENU_ITEM_HELP:
                    // Opens the help URL from resources in whichever app handles ACTION_VIEW for
                    // it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url))));
                    break;
                case MENU_ITEM_SETTING:
                    mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING);
                    break;
                case MENU_ITEM_VER_INFO:
                    mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING_INFO);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the two AnySupportProperties lookups on a worker thread, then starts the check chain on
     * the main thread in onPostExecute.
     */
    public class CheckAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Cancelling here means doInBackground sees isCancelled, and onCancelled runs instead
            // of onPostExecute, so only the network dialog appears.
            if (!AnySupportUtil.isNetWorkAvailable(getActivity())) {
                cancel(true);
                showNetworkUnavailableDialog();
                return;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            if (!isCancelled()) {
                // Only getMobileInfo's result decides success; getScreenCaptureMethod is called
                // for its effect and its return value is ignored.
                boolean result = mAnySupportProperties.getMobileInfo(getActivity());
                mAnySupportProperties.getScreenCaptureMethod(getActivity());
                return result;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AnySupportLog.v(TAG, String.format("[Main] CheckAsyncTask - onPostExecute"));
            // Guards against a cancel that lands after the background work has finished.
            if (!isCancelled()) {

                // A failed info lookup reuses the network-unavailable dialog.
                if (!result) {
                    showNetworkUnavailableDialog();
                    return;
                }

                // With mUseSamsungDediacatedApp set, the dedicated-package check runs first. Both
                // branches reach checkMainAppUpdate when no dialog intervenes.
                if (mAnySupportProperties.mUseSamsungDediacatedApp)
                    checkDedicatedApp();
                else
                    checkMainAppUpdate();
            }
        }
    }

    /**
     * Two-minute (120000 ms) limit on waiting for a license broadcast. If it fires first, the
     * network dialog is shown; if a broadcast arrives first, stop cancels it.
     */
    public class ElmActivateLimit implements Runnable {

        private final int ELM_ACTIVATE_LIMITE = 120000;

        public void start() {
            mHandler.postDelayed(this, ELM_ACTIVATE_LIMITE);
        }

        public void stop() {
            // The flag is set before the callback is removed, so once one broadcast is handled,
            // the receiver ignores any later one.
            mElmActivateFailed = true;
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Runs on mHandler's looper. It does not set mElmActivateFailed, so a broadcast that
            // arrives after the timeout is still handled.
            showNetworkUnavailableDialog();
        }
    }

    /*
   receiver for the knox ELM
   */
    public class InitBroadcastReceiver extends BroadcastReceiver {

        /**
         * Both actions are handled the same way, except for the extra key. Error code 0 continues
         * to capture preparation, and any other value, including the default of -1 when the extra
         * is missing, finishes the activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // The registered filter admits only the two license actions, so action is non-null
            // here.
            String action = intent.getAction();
            AnySupportLog.v(TAG, String.format("[Main] InitFragment <action : %s>", action));

            if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {

                if (mElmActivateFailed)
                    return;

                // Cancels the timeout before the error code is read, so success and failure both
                // end the wait.
                mElmActivateLimit.stop();
                int errorcode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                if (errorcode == 0) {
                    prepareScreenCaptureRequest();
                } else {
                    AnySupportLog.v(TAG, String.format("[Main] Samsung Klm Result <errorCode : %d>", errorcode));
                    getActivity().finish();
                }
            } else if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {

                if (mElmActivateFailed)
                    return;

                mElmActivateLimit.stop();
                int errorcode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                if (errorcode == 0) {
                    prepareScreenCaptureRequest();
                } else {
                    AnySupportLog.v(TAG, String.format("[Main] Samsung Elm Result <errorCode : %d>", errorcode));
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Callbacks the host activity provides. onPrepareScreenCaptureRequest starts capture
     * preparation, and onReqChangeFragment swaps the visible fragment.
     */
    public interface InitFragmentListner {
        void onPrepareScreenCaptureRequest();
        void onReqChangeFragment(MainActivity.FragmentID id);
    }
}
