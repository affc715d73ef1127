/*
 * Shows one confirmation dialog over a transparent, full-screen window and reports the user's
 * answer to the shared AnySupportProperties managers. onCreate reads the dialog type and its data
 * from the launching Intent, blocks agent input through mIsPermitAgentInput, and passes the type
 * to showAnySupportCustomDialog, which calls the matching show method. Each show method builds a
 * non-cancelable dialog fragment. Its buttons send the choice to mAddOptionManager or
 * mFileTransferManager, dismiss the fragment and finish the activity, and onDestroy then turns
 * agent input back on. The screen-capture-consent type shows no fragment: it starts the system
 * MediaProjection prompt and forwards that result from onActivityResult.
 */
package net.jallanor.anysupport.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupportMobile.R;

/**
 * 다양한 타입의 선택 창 다이얼로그를 보여 주는 역할을 한다.
 */
public class DialogActivity extends FragmentActivity {

    /**
     * Request code for the system screen-capture consent screen; the same value is matched in
     * onActivityResult and passed to finishActivity in clear() and before each new launch.
     */
    private final int ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE = 100;

    /**
     * Shared singleton, fetched in the constructor, that holds the managers receiving every dialog
     * result and the agent-input flag.
     */
    private AnySupportProperties mAnySupportProperties;
    /**
     * Set only by the freeze, capture-request, invite and customer-agreement dialogs;
     * onUserLeaveHint checks it for null before cancelling.
     */
    private AnySupportCustomDialogFragment mAnySupportCustomDialog;
    /**
     * Set only by the file-transfer dialogs (send, receive, create, delete, rename); otherwise
     * null.
     */
    private AnySupportFiletransferDialogFragment mAnySupportFiletransferDialog;

    /**
     * Intent extras are copied into fields because the button listeners read them after onCreate
     * has returned.
     */
    private int mAgentID;
    /**
     * Number of items in the request; a value above 1 adds an "include all" checkbox to the send
     * and receive dialogs.
     */
    private int mFileCount;
    private String mFileName1;
    /**
     * Read only by the rename dialog, which uses it as the second name in its message.
     */
    private String mFileName2;
    /**
     * Compared against CusAgreeType in showCusAgreeDialog and passed back unchanged with the
     * user's answer.
     */
    private int mCusAgreeType;

    public DialogActivity() {
        // The singleton is fetched at construction, so it is already set when onCreate registers
        // this activity.
        mAnySupportProperties = AnySupportProperties.getInstance();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The title and status bar are removed before super.onCreate, so these window features are
        // set before any content is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Colour 0 is fully transparent, so only the dialog fragment is visible over whatever
        // screen was underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        super.onCreate(savedInstanceState);

        // Registers this activity in the shared list; onDestroy removes it.
        mAnySupportProperties.addActivity(this);

        Intent intent = getIntent();
        // A missing extra gives 0, and a value that matches no case in the switch shows no dialog
        // at all.
        int nDialogType = intent.getIntExtra("dialogType", 0);
        // Defaults to -1 when the sender gave no agent ID; it is later passed back unchanged in
        // the capture result and the dialog callbacks.
        mAgentID = intent.getIntExtra("agentID", -1);
        mFileCount = intent.getIntExtra("fileCount", 0);
        // Either name may be null if the extra is absent; it is then formatted into the message as
        // is.
        mFileName1 = intent.getStringExtra("fileName1");
        mFileName2 = intent.getStringExtra("fileName2");
        mCusAgreeType = intent.getIntExtra("cusAgreeType", 0);

        // Agent input stays blocked while the dialog is up; onDestroy sets the flag back to true
        // however the activity ends.
        mAnySupportProperties.mIsPermitAgentInput.set(false);

        showAnySupportCustomDialog(nDialogType, mAgentID);
    }

    /**
     * Closes the capture consent screen started with ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE, if it
     * is still running.
     */
    public void clear() {
        finishActivity(ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy on every exit path (button, leave hint or capture result), so
        // agent input is always restored when this activity goes away.
        mAnySupportProperties.mIsPermitAgentInput.set(true);
        mAnySupportProperties.removeActivity(this);
    }

    /**
     * When the user leaves with Home or a similar action, the open dialog's cancel button is
     * clicked for them. Its listener reports a refusal (false, 0 or ACK_REJECT) and finishes the
     * activity, so the other side still gets an answer.
     */
    @Override
    protected void onUserLeaveHint() {
        if (mAnySupportCustomDialog != null) {
            mAnySupportCustomDialog.performCancelClick();
        }

        if (mAnySupportFiletransferDialog != null) {
            mAnySupportFiletransferDialog.performCancelClick();
        }
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        // Only the capture consent result is handled here. The raw resultCode and data go to
        // mAddOptionManager with the stored agent ID, then the activity finishes; other request
        // codes go straight to super.
        if (requestCode == ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE) {
            mAnySupportProperties.mAddOptionManager.onScreenCaptureLollipopRequest(resultCode, data, mAgentID);

            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 사용자에게 화면 선택 창을 보여 주기 위해 다이얼로그 타입을 분류하여 호출한다.
     *
     * @param type    다이얼로그 타입
     * @param agentID Agent ID
     */
    public void showAnySupportCustomDialog(int type, int agentID) {
        // Maps the protocol dialog constant to its show method. The Lollipop capture case is
        // handled inline because it launches a system screen rather than a fragment.
        switch (type) {
            case AnySupportProtocol.DIALOG_SCREEN_FREEZE_ENABLE:
                showScreenFreezeEnableDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_SCREEN_CAPTURE_REQUEST:
                showScreenCaptureRequestDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_SCREEN_CAPTURE_LOLLIPOP_REQUEST:
                {
                    // MEDIA_PROJECTION_SERVICE returns the platform MediaProjectionManager, which
                    // builds the consent Intent.
                    MediaProjectionManager mediaProjectionManager =
                            (MediaProjectionManager) getSystemService(
                                    Context.MEDIA_PROJECTION_SERVICE);

                    // Closes any earlier consent screen started with the same request code before
                    // launching a new one, so at most one is pending.
                    finishActivity(ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE);

                    Intent captureIntent =
                            mediaProjectionManager.createScreenCaptureIntent();

                    // The answer comes back in onActivityResult. No dialog field is set on this
                    // path, so onUserLeaveHint has nothing to cancel.
                    startActivityForResult(captureIntent, ACTIVITY_FOR_RESULT_LOLLIPOP_CAPTURE);
                }
                break;
            case AnySupportProtocol.DIALOG_SEND_FILE:
                showAskSendFileDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_SEND_DIRECTORY:
                showAskSendDirectoryDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_RECEIVE_FILE:
                showAskReceiveFileDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_RECEIVE_DIRECTORY:
                showAskReceiveDirectoryDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_CREATE_DIRECTORY:
                showAskCreateDirectoryDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_DELETE_FILE:
                showAskDeleteFileDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_DELETE_DIRECTORY:
                showAskDeleteDirectoryDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_RENAME_FILE:
                showAskRenameDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_INVITE_AGENT:
                showInviteAgentDialog(agentID);
                break;
            case AnySupportProtocol.DIALOG_CUS_AGREE:
                showCusAgreeDialog(agentID);
                break;
        }
    }

    /**
     * 화면 정지 해제 요청 다이얼로그
     * <br>타입 : 0<br>
     */
    public void showScreenFreezeEnableDialog(final int agentID) {
        // OK reports true and cancel reports false to onScreenFreezeEnableDialogResult. Both then
        // dismiss with state loss allowed, so dismissal does not throw if the activity has already
        // saved its state, and both finish the activity.
        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder()
                .setDialogMessage(getResources().getString(R.string.dailog_ask_screenfreezeoff))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAnySupportProperties.mAddOptionManager.onScreenFreezeEnableDialogResult(true, agentID);

                        mAnySupportCustomDialog.dismissAllowingStateLoss();

                        finish();
                    }
                }).setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAnySupportProperties.mAddOptionManager.onScreenFreezeEnableDialogResult(false, agentID);

                        mAnySupportCustomDialog.dismissAllowingStateLoss();

                        finish();
                    }
                })
                .build();

        // With cancelable false, Back and outside touches do not close the dialog, so it ends only
        // through a button or onUserLeaveHint, and both report a result.
        mAnySupportCustomDialog.setCancelable(false);

        // The empty tag is never used to look the fragment up; the field reference is used
        // instead.
        mAnySupportCustomDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 상담원 화면 캡처 요청 다이얼로그
     * <br>타입 : 1<br>
     */
    public void showScreenCaptureRequestDialog(final int agentID) {
        // Three outcomes are passed to onScreenCaptureRequestResult as integers: continue gives 1,
        // once gives 2 and reject gives 0. The message text is chosen by getScreenShotGuideMessage
        // from the device manufacturer.
        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder()
                .setDialogMessage(getScreenShotGuideMessage())
                .setOKButton(getResources().getString(R.string.dialog_request_capture_continue),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                mAnySupportProperties.mAddOptionManager.onScreenCaptureRequestResult(1, agentID);

                                mAnySupportCustomDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setNeutralButton(getResources().getString(R.string.dialog_request_capture_once),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                mAnySupportProperties.mAddOptionManager.onScreenCaptureRequestResult(2, agentID);

                                mAnySupportCustomDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(getResources().getString(R.string.dialog_reject), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAnySupportProperties.mAddOptionManager.onScreenCaptureRequestResult(0, agentID);

                        mAnySupportCustomDialog.dismissAllowingStateLoss();

                        finish();
                    }
                })
                .build();

        mAnySupportCustomDialog.setCancelable(false);

        mAnySupportCustomDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 파일 전송 요청 다이얼로그
     * <br>타입 : 3<br>
     */
    public void showAskSendFileDialog(final int agentID) {
        // The checkbox is shown only when more than one file is involved. For example, mFileCount
        // 3 shows the include text formatted with 3, while mFileCount 1 shows no checkbox.
        boolean hasCheckButton = false;
        String checkMessage = "";

        if (mFileCount > 1) {
            hasCheckButton = true;
            checkMessage = String.format(getResources().getString(R.string.dailog_transfer_text_include1), mFileCount);
        }

        String dialogMessage = String.format(
                getResources().getString(R.string.dailog_transfer_send_message_file),
                mFileName1);

        mAnySupportFiletransferDialog =
                new AnySupportFiletransferDialogFragment.Builder()
                        .setDialogMessage(dialogMessage)
                        .setCheckButton(hasCheckButton, checkMessage)
                        .setOKButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The count sent on OK is mFileCount when the checkbox is ticked,
                                // otherwise 1. With mFileCount 3, ticked gives 3 and unticked
                                // gives 1.
                                mAnySupportProperties.mFileTransferManager.onAskSendFileResult(true, mAnySupportFiletransferDialog.isChecked(), mAnySupportFiletransferDialog.isChecked() ? mFileCount : 1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel always reports a count of 0 but still passes the current
                                // checkbox state.
                                mAnySupportProperties.mFileTransferManager.onAskSendFileResult(false, mAnySupportFiletransferDialog.isChecked(), 0);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        })
                        .build();

        mAnySupportFiletransferDialog.setCancelable(false);

        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 폴더 전송 요청 다이얼로그
     * <br>타입 : 4<br>
     */
    public void showAskSendDirectoryDialog(final int agentID) {
        // Same checkbox rule as the file case but with the folder wording (include2). The message
        // is formatted from mFileName1.
        boolean hasCheckButton = false;
        String checkMessage = "";

        if (mFileCount > 1) {
            hasCheckButton = true;
            checkMessage = String.format(getResources().getString(R.string.dailog_transfer_text_include2), mFileCount);
        }

        String requestMessage = String.format(
                getResources().getString(R.string.dailog_transfer_send_message_folder),
                mFileName1);

        mAnySupportFiletransferDialog =
                new AnySupportFiletransferDialogFragment.Builder()
                        .setDialogMessage(requestMessage)
                        .setCheckButton(hasCheckButton, checkMessage)
                        .setOKButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same count rule as for files: mFileCount if the box is ticked,
                                // otherwise 1.
                                mAnySupportProperties.mFileTransferManager.onAskSendDirectoryResult(true, mAnySupportFiletransferDialog.isChecked(), mAnySupportFiletransferDialog.isChecked() ? mFileCount : 1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskSendDirectoryResult(false, mAnySupportFiletransferDialog.isChecked(), 0);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        })
                        .build();

        mAnySupportFiletransferDialog.setCancelable(false);

        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 파일 수신 요청 다이얼로그
     * <br>타입 : 5<br>
     */
    public void showAskReceiveFileDialog(final int agentID) {
        // Receive-file version of the send dialog, with the same checkbox rule and the same 1 /
        // mFileCount / 0 counts.
        boolean hasCheckButton = false;
        String checkMessage = "";

        if (mFileCount > 1) {
            hasCheckButton = true;
            checkMessage = String.format(getResources().getString(R.string.dailog_transfer_text_include1), mFileCount);
        }

        String requestMessage = String.format(
                getResources().getString(R.string.dailog_transfer_receiver_message_file),
                mFileName1);

        mAnySupportFiletransferDialog =
                new AnySupportFiletransferDialogFragment.Builder()
                        .setDialogMessage(requestMessage)
                        .setCheckButton(hasCheckButton, checkMessage)
                        .setOKButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskReceiveFileResult(true, mAnySupportFiletransferDialog.isChecked(), mAnySupportFiletransferDialog.isChecked() ? mFileCount : 1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskReceiveFileResult(false, mAnySupportFiletransferDialog.isChecked(), 0);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        })
                        .build();

        mAnySupportFiletransferDialog.setCancelable(false);

        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 폴더 수신 요청 다이얼로그
     * <br>타입 : 6<br>
     */
    public void showAskReceiveDirectoryDialog(final int agentID) {
        // Receive-folder version, with the same checkbox rule and counts as the other transfer
        // dialogs.
        boolean hasCheckButton = false;
        String checkMessage = "";

        if (mFileCount > 1) {
            hasCheckButton = true;
            checkMessage = String.format(getResources().getString(R.string.dailog_transfer_text_include2), mFileCount);
        }

        String requestMessage = String.format(
                getResources().getString(R.string.dailog_transfer_receiver_message_folder),
                mFileName1);

        mAnySupportFiletransferDialog =
                new AnySupportFiletransferDialogFragment.Builder()
                        .setDialogMessage(requestMessage)
                        .setCheckButton(hasCheckButton, checkMessage)
                        .setOKButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskReceiveDirectoryResult(true, mAnySupportFiletransferDialog.isChecked(), mAnySupportFiletransferDialog.isChecked() ? mFileCount : 1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskReceiveDirectoryResult(false, mAnySupportFiletransferDialog.isChecked(), 0);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        })
                        .build();

        mAnySupportFiletransferDialog.setCancelable(false);

        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 폴더 생성 요청 다이얼로그
     * <br>타입 : 7<br>
     */
    public void showAskCreateDirectoryDialog(final int agentID) {
        // Single-item request, so there is no checkbox. Both buttons pass mFileName1 back with the
        // yes or no answer.
        String requestMessage = String.format(
                getResources().getString(R.string.dailog_transfer_create_folder_message),
                mFileName1);

        mAnySupportFiletransferDialog =
                new AnySupportFiletransferDialogFragment.Builder()
                        .setDialogMessage(requestMessage)
                        .setCheckButton(false, "")
                        .setOKButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskCreateDirectoryResult(true, mFileName1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskCreateDirectoryResult(false, mFileName1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        })
                        .build();

        mAnySupportFiletransferDialog.setCancelable(false);

        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 파일 삭제 요청 다이얼로그
     * <br>타입 : 8<br>
     */
    public void showAskDeleteFileDialog(final int agentID) {
        // Same single-item pattern for deleting a file: no checkbox, and mFileName1 is returned
        // with the answer.
        String requestMessage = String.format(
                getResources().getString(R.string.dailog_transfer_delete_file_message),
                mFileName1);

        mAnySupportFiletransferDialog =
                new AnySupportFiletransferDialogFragment.Builder()
                        .setDialogMessage(requestMessage)
                        .setCheckButton(false, "")
                        .setOKButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskDeleteFileResult(true, mFileName1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskDeleteFileResult(false, mFileName1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        })
                        .build();

        mAnySupportFiletransferDialog.setCancelable(false);

        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 폴더 삭제 요청 다이얼로그
     * <br>타입 : 9<br>
     */
    public void showAskDeleteDirectoryDialog(final int agentID) {
        // Same single-item pattern for deleting a folder.
        String requestMessage = String.format(
                getResources().getString(R.string.dailog_transfer_delete_folder_message),
                mFileName1);
        mAnySupportFiletransferDialog =
                new AnySupportFiletransferDialogFragment.Builder()
                        .setDialogMessage(requestMessage)
                        .setCheckButton(false, "")
                        .setOKButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskDeleteDirectoryResult(true, mFileName1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskDeleteDirectoryResult(false, mFileName1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        })
                        .build();

        mAnySupportFiletransferDialog.setCancelable(false);

        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 파일 이름 변경 요청 다이얼로그
     * <br>타입 : 10<br>
     */
    public void showAskRenameDialog(final int agentID) {
        // The message argument is built by plain concatenation: first name, "old" label, second
        // name, "new" label. For example, names a.txt and b.txt give a.txt + old label + b.txt +
        // new label. Only mFileName1 is passed back in the result.
        String name = mFileName1
                + getResources().getString(R.string.dialog_transfer_rename_old)
                + mFileName2
                + getResources().getString(R.string.dialog_transfer_rename_new);
        String requestMessage = String.format(
                getResources().getString(R.string.dailog_transfer_rename_file_message),
                name);
        mAnySupportFiletransferDialog =
                new AnySupportFiletransferDialogFragment.Builder()
                        .setDialogMessage(requestMessage)
                        .setCheckButton(false, "")
                        .setOKButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskRenameResult(true, mFileName1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        }).setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAnySupportProperties.mFileTransferManager.onAskRenameResult(false, mFileName1);

                                mAnySupportFiletransferDialog.dismissAllowingStateLoss();

                                finish();
                            }
                        })
                        .build();

        mAnySupportFiletransferDialog.setCancelable(false);

        mAnySupportFiletransferDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 상담원 초대 요청 다이얼로그
     * <br>타입 : 11<br>
     */
    public void showInviteAgentDialog(final int agentID) {
        // Invite answers go to onInviteAgentDialogResult as true or false, together with the agent
        // ID.
        mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder()
                .setDialogMessage(getResources().getString(R.string.screen_invite_message))
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAnySupportProperties.mAddOptionManager.onInviteAgentDialogResult(true, agentID);

                        mAnySupportCustomDialog.dismissAllowingStateLoss();

                        finish();
                    }
                }).setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAnySupportProperties.mAddOptionManager.onInviteAgentDialogResult(false, agentID);

                        mAnySupportCustomDialog.dismissAllowingStateLoss();

                        finish();
                    }
                })
                .build();

        mAnySupportCustomDialog.setCancelable(false);

        mAnySupportCustomDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 고객 동의 요청 다이얼로그 (동의 타입 1 : 화면 레코딩)
     * <br>타입 : 12<br>
     */
    public void showCusAgreeDialog(final int agentID) {
        // Only ASK_SCREEN_RECODING has a message; any other agreement type shows the dialog with
        // an empty message.
        String dialogMsg = "";

        if (mCusAgreeType == AnySupportProtocol.CusAgreeType.ASK_SCREEN_RECODING) {
            dialogMsg = getResources().getString(R.string.dailog_ask_screenrecoding);
        }

        mAnySupportCustomDialog =  new AnySupportCustomDialogFragment.Builder()
                .setDialogMessage(dialogMsg)
                .setOKButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The answer is sent as ACK_ACCEPT or ACK_REJECT, together with the agent
                        // ID and the agreement type from the Intent.
                        mAnySupportProperties.mAddOptionManager.onServerResponseCusAgreeResult(agentID, mCusAgreeType, AnySupportProtocol.CusResponseTypeDefs.ACK_ACCEPT);

                        mAnySupportCustomDialog.dismissAllowingStateLoss();

                        finish();
                    }
                }).setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAnySupportProperties.mAddOptionManager.onServerResponseCusAgreeResult(agentID, mCusAgreeType, AnySupportProtocol.CusResponseTypeDefs.ACK_REJECT);

                        mAnySupportCustomDialog.dismissAllowingStateLoss();

                        finish();
                    }
                })
                .build();

        mAnySupportCustomDialog.setCancelable(false);

        mAnySupportCustomDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Chooses the capture hint by exact, case-sensitive manufacturer string. Only "samsung" gets
     * the home-key text; every other maker, listed or not, gets the volume-key text.
     */
    private String getScreenShotGuideMessage() {
        String message;

        String phoneMaker = AnySupportProperties.getManufacturer();

        if (phoneMaker.equals("samsung")) {
            message = getResources().getString(R.string.agent_request_capture_home);
        } else if (phoneMaker.equals("PANTECH")) {
            message = getResources().getString(R.string.agent_request_capture_volume);
        } else if (phoneMaker.equals("LGE")) {
            message = getResources().getString(R.string.agent_request_capture_volume);
        } else if (phoneMaker.equals("KTTech")) {
            message = getResources().getString(R.string.agent_request_capture_volume);
        } else {
            message = getResources().getString(R.string.agent_request_capture_volume);

        }

        return message;
    }

    /**
     * Sends a wake-up system key event through mControlManager, and does nothing if that manager
     * is not set.
     */
    private void turnOnScreen() {
        if (mAnySupportProperties.mControlManager != null) {
            mAnySupportProperties.mControlManager.onSystemKeyEvent(AnySupportProtocol.SystemEventDefs.SYSTEMEVENT_WAKEUP);
        }
    }
}
