/*
 * Connects the native packet channel, the FileTransfer engine, the agreement dialog, chat and
 * notifications for file transfer. A start request from the native side is answered with a
 * FILE_TRANSFER_REQUEST_RESULT packet and a fresh command socket connection, and the command
 * thread starts only after a connect result reports success. Requests for user agreement become
 * DialogActivity launches; the user's answers come back through the onAsk*Result methods, which
 * pass send and receive answers to the data socket and create, delete and rename answers to the
 * command socket. Messages go to the chat view and to agent 1 as system-message packets, and
 * transfer events drive notifications.
 */
package net.jallanor.anysupport.filetransfer;

import android.content.Context;
import android.content.Intent;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.core.AnySupportProtocol.ftCommand;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartFileTransferListener;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportNotificationManager;
import net.jallanor.anysupportMobile.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferManager implements NativePartFileTransferListener, FileTransferListener {

	private final static String TAG = "PARK";
	/**
	 * Fixed agent ID used for every dialog and system-message packet here; onFileTransferStart
	 * instead replies to the agentId it is given.
	 */
	private final short FIRST_AGENT_ID = 1;

	private FileTransfer mFileTransfer;
	private NativePacketSender mNativePacketSender;
	private Context mContext;
	private AnySupportProperties mAnySupportProperties;
	private TextChatManager mTextChatManager;

	public FileTransferManager(Context context, NativePacketSender nativePacketSender, TextChatManager textChatManager) {
		mContext = context;
		mNativePacketSender = nativePacketSender;
		mTextChatManager = textChatManager;
		// FileTransfer is built with this manager, which implements FileTransferListener.
		mFileTransfer = new FileTransfer(this);
		mAnySupportProperties = AnySupportProperties.getInstance();

	}

	private void showDialog(int type, int fileCount, int agentID, String firstFileName, String secondFileName) {

		// All other activities are finished before the dialog starts; NO_HISTORY and
		// EXCLUDE_FROM_RECENTS keep the dialog out of the back stack and the recent list once the
		// user leaves it.
		mAnySupportProperties.finishAllActivity();

		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("dialogType", type);
		// agentID is put as an int, so it must be read with getIntExtra.
		intent.putExtra("agentID", agentID);
		intent.putExtra("fileCount", fileCount);
		intent.putExtra("fileName1", firstFileName);
		intent.putExtra("fileName2", secondFileName);

		mContext.startActivity(intent);


	}

	@Override
	public void onFileTransferStart(int agentId) {

		NativePartPacket nativePartPacket = new NativePartPacket(agentId);
		// Replies to the requesting agent with result value 1 before reconnecting.
		nativePartPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.FILE_TRANSFER_REQUEST_RESULT, (byte) 1);

		mNativePacketSender.putNativePartPacket(nativePartPacket);

		// Any running command thread is stopped before a new connection, so only one connection
		// attempt runs at a time.
		mFileTransfer.stopCommandThread();
		mFileTransfer.connectCommandSocketThread();
	}

	public void start() {
		// Both threads are stopped first, so start can be called again to reconnect from a clean
		// state.
		stop();
		mFileTransfer.connectCommandSocketThread();
	}

	public void stop() {
		mFileTransfer.stopCommandThread();
		mFileTransfer.stopDataThread();
	}

	/**
	 * The four send and receive answers all go to the data socket with permit, passAgreement and
	 * count passed on unchanged.
	 */
	public void onAskSendFileResult(boolean permit, boolean passAgreement, int count) {
		//data socket.
		mFileTransfer.notifyUserAgreementForDataSocket(permit, passAgreement, count);
	}

	public void onAskSendDirectoryResult(boolean permit, boolean passAgreement, int count) {
		//data socket.
		mFileTransfer.notifyUserAgreementForDataSocket(permit, passAgreement, count);
	}

	public void onAskReceiveFileResult(boolean permit, boolean passAgreement, int count) {
		//data socket.
		mFileTransfer.notifyUserAgreementForDataSocket(permit, passAgreement, count);
	}

	public void onAskReceiveDirectoryResult(boolean permit, boolean passAgreement, int count) {
		//data socket.
		mFileTransfer.notifyUserAgreementForDataSocket(permit, passAgreement, count);
	}

	/**
	 * For create, delete and rename answers, only permit is passed on; the name arguments are not
	 * used.
	 */
	public void onAskCreateDirectoryResult(boolean permit, String directoryName) {
		mFileTransfer.notifyUserAgreementForCommandSocket(permit);
	}

	public void onAskDeleteFileResult(boolean permit, String fileName) {
		mFileTransfer.notifyUserAgreementForCommandSocket(permit);
	}

	public void onAskDeleteDirectoryResult(boolean permit, String directoryName) {
		mFileTransfer.notifyUserAgreementForCommandSocket(permit);
	}

	public void onAskRenameResult(boolean permit, String oldName) {
		mFileTransfer.notifyUserAgreementForCommandSocket(permit);
	}

	@Override
	public void onCommandSocketConnectResult(boolean successfulConnected) {
		// 명령채널 접속 성공후 명령채널 쓰레드 시작. 
		if (successfulConnected) {
			mFileTransfer.startCommandThread();
		}

	}

	/**
	 * Losing either the command or the data socket closes the dialog activity.
	 */
	@Override
	public void onCommandSocketDisconnected() {
		mAnySupportProperties.finishDialogActivity();
	}

	@Override
	public void onDataSocketDisconnected() {
		mAnySupportProperties.finishDialogActivity();
	}



	@Override
	public void onAskUserAgreement(int type, int fileCount, String firstFileName) {
		// The second name becomes an empty string, so the dialog gets "" for fileName2 instead of
		// null.
		onAskUserAgreement(type, fileCount, firstFileName, "");
	}	

	// maps the agreement request type to the dialog type shown to the user
	@Override
	public void onAskUserAgreement(int type, int fileCount, String firstFileName, String secondFileName) {
		switch (type) {
		case ftCommand.nFTD_CreateDirectory:
			showDialog(AnySupportProtocol.DIALOG_CREATE_DIRECTORY, fileCount, FIRST_AGENT_ID, firstFileName, secondFileName);
			break;
		case ftCommand.nFTD_Rename:
			showDialog(AnySupportProtocol.DIALOG_RENAME_FILE, fileCount, FIRST_AGENT_ID, firstFileName, secondFileName);
			break;
		case ftCommand.nFTD_DeleteDirectory:
			showDialog(AnySupportProtocol.DIALOG_DELETE_DIRECTORY, fileCount, FIRST_AGENT_ID, firstFileName, secondFileName);
			break;
		case ftCommand.nFTD_DeleteFile:
			showDialog(AnySupportProtocol.DIALOG_DELETE_FILE, fileCount, FIRST_AGENT_ID, firstFileName, secondFileName);
			break;
		case AnySupportProtocol.FILE_COMMAND_FOLDER_TRANSFER_RECEIVE:
			showDialog(AnySupportProtocol.DIALOG_RECEIVE_DIRECTORY, fileCount, FIRST_AGENT_ID, firstFileName, secondFileName);

			break;
		case AnySupportProtocol.FILE_COMMAND_FOLDER_TRANSFER_SEND:
			showDialog(AnySupportProtocol.DIALOG_SEND_DIRECTORY, fileCount, FIRST_AGENT_ID, firstFileName, secondFileName);

			break;
		case ftCommand.nFTD_FileTransfer:
			showDialog(AnySupportProtocol.DIALOG_RECEIVE_FILE, fileCount, FIRST_AGENT_ID, firstFileName, secondFileName);

			break;
		case ftCommand.nFTD_FileTransferReq:
			showDialog(AnySupportProtocol.DIALOG_SEND_FILE, fileCount, FIRST_AGENT_ID, firstFileName, secondFileName);

			break;

		// Other request types show no dialog.
		default:
			break;
		}
	}



	/*
	 *  type
	 *  7 = File downloading
	 *  8 = File uploading
	 *  10 = Delete Directory
	 *  11 = Delete File
	 *  12 = Make Directory
	 *  13 = Add Directory
	 *  14 = Rename
	 * */
	@Override
	public void onShowMessage(int type, String firstMessage) {
		// Passes an empty second message; only the rename case uses it.
		onShowMessage(type, firstMessage, "");

	}

	@Override
	public void onShowMessage(int type, String firstMessage, String secondMessage) {
		String text = "";

		// An unmatched type leaves the text empty and the JSON as "{}", yet both are still shown
		// and sent.
		JSONObject jsonObjectData = new JSONObject();

		try {
			switch (type) {
			// For a download of "a.txt" the JSON becomes {"filename":"a.txt"} and the text is the
			// localized download string filled with "a.txt".
			case AnySupportProtocol.SystemMessageDefs.system_message_file_down :
				text = String.format(mContext.getResources().getString(R.string.system_message_file_down), firstMessage);
				jsonObjectData.put("filename", firstMessage);
				break;
			case AnySupportProtocol.SystemMessageDefs.system_message_file_up :
				text = String.format(mContext.getResources().getString(R.string.system_message_file_up), firstMessage);
				jsonObjectData.put("filename", firstMessage);
				break;
			case AnySupportProtocol.SystemMessageDefs.system_message_remove_folder :
				text = String.format(mContext.getResources().getString(R.string.system_message_remove_folder), firstMessage);
				jsonObjectData.put("DirectoryName", firstMessage);
				break;
			case AnySupportProtocol.SystemMessageDefs.system_message_remove_file :
				text = String.format(mContext.getResources().getString(R.string.system_message_remove_file), firstMessage);
				jsonObjectData.put("deleteFileName", firstMessage);
				break;
			case AnySupportProtocol.SystemMessageDefs.system_message_create_folder :
				text = String.format(mContext.getResources().getString(R.string.system_message_create_folder), firstMessage);
				jsonObjectData.put("name", firstMessage);
				break;
			case AnySupportProtocol.SystemMessageDefs.system_message_add_folder1 :
				text = String.format(mContext.getResources().getString(R.string.system_message_add_folder1), firstMessage);
				jsonObjectData.put("name", firstMessage);
				break;
			case AnySupportProtocol.SystemMessageDefs.system_message_change_name1 :
				text = String.format(mContext.getResources().getString(R.string.system_message_change_name1), firstMessage, secondMessage);
				jsonObjectData.put("renameOld", firstMessage);
				jsonObjectData.put("renameNew", secondMessage);
				break;
			default :
				break;
			}

		} catch (JSONException e) {
			// A JSON error ends the method before anything is shown in chat or sent.
			AnySupportLog.v(TAG, String.format("[FileTansfer] Show Message <command : %d><error : %s>", type, e.toString()));
			return;
		}
		// The message is shown in chat first and then sent to agent 1 as a system-message packet
		// carrying the type code and the JSON.
		mTextChatManager.showSystemMessage(text);

		NativePartPacket nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
		nativePartPacket.setSystemMessagePacket(type, jsonObjectData.toString());
		mNativePacketSender.putNativePartPacket(nativePartPacket);

	}

	@Override
	public void onFiletransferStart(String firstFileName, boolean isSend, int fileCount) {
		// Each notification callback does nothing when CustomResource.isBluebirdVer() is true; on
		// start, any earlier transfer notification is dismissed before a new progress notification
		// is shown.
		if (!CustomResource.isBluebirdVer()) {
			AnySupportNotificationManager.dismissFiletransferNotification(mContext);
			AnySupportNotificationManager.showFiletransferProgressNotification(mContext, firstFileName, isSend, fileCount);
		}
	}

	@Override
	public void onFiletransferProgress(int progress, boolean isSend) {
		if (!CustomResource.isBluebirdVer()) {
			AnySupportNotificationManager.updateFiletransferProgressNotification(mContext, progress, isSend);
		}

	}

	@Override
	public void onFiletransferEnd(String firstFileName, String targetFolder, boolean isSend) {
		if (!CustomResource.isBluebirdVer()) {
			AnySupportNotificationManager.completeFiletransferProgressNotification (mContext, firstFileName, targetFolder, isSend);
		}

	}

	@Override
	public void onFiletransferFail(boolean isSend) {
		if (!CustomResource.isBluebirdVer()) {
			AnySupportNotificationManager.failedFiletransferProgressNotification(mContext, isSend);
		}
	}

	@Override
	public void onFiletransferCancel(boolean isSend) {
		if (!CustomResource.isBluebirdVer()) {
			AnySupportNotificationManager.canceledFiletransferProgressNotification(mContext, isSend);
		}

	}

}
