/*
 * Serves a remote peer's file-management requests over two encrypted JBlastSock connections: a
 * command socket for directory operations and queries, and a data socket for listings and
 * whole-file uploads and downloads. Each connection has its own thread that reads a one-byte
 * command, reads that command's length-prefixed UTF-16LE arguments, acts on local storage through
 * DataList, and writes a status reply. Both threads share mDirectoryDataList as the current
 * directory. Destructive or transferring operations block on an agreement object until the UI
 * answers through a notifyUserAgreement method, unless passAgreement is already set. The command
 * socket is connected first; the data socket is opened later, when the peer sends
 * nFTD_OpenDataConnection on the command socket.
 */
package net.jallanor.anysupport.filetransfer;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.core.AnySupportProtocol.ftCommand;
import net.jallanor.anysupport.network.blastsock.JBlastSock;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Owns one CommandThread and at most one DataThread; all peer requests arrive on those threads,
 * while the notify and start/stop methods are called from outside them.
 */
public class FileTransfer {
	
	private static final String TAG = "PARK";
	
	/**
	 * Used both as the starting current directory and as the separator inserted when a
	 * peer-supplied relative name is joined onto the current path.
	 */
	private static final String DEVICEROOTFOLDER = "/";
	/**
	 * Backslashes in peer-supplied paths are turned into '/' before local use.
	 */
	private static final String WINDOW_FILE_SEPARATOR = "\\";
	/**
	 * Evaluated once at class load; commandChangeDirectory jumps straight to this path when the
	 * peer sends exactly this string, ignoring case.
	 */
	private static final String FTROOTFOLDER = Environment.getExternalStorageDirectory().toString();
	/**
	 * Charset for every path and name on both sockets, so the peer's 2-byte length prefixes count
	 * bytes in this encoding: a 3-character name such as "abc" is 6 bytes.
	 */
	private String 				UTF16LE = "UTF-16LE"; 
	/**
	 * Chunk size for both file reads when sending and socket reads when receiving.
	 */
	private static final int    FILE_BUFFER_SIZE = 4096;
	/**
	 * Progress is reported on a 0 to 50 scale: with 5,000 of 10,000 bytes moved, 50 * 5000 / 10000
	 * = 25.
	 */
	private static final int    FILE_PERCENT_STEP = 50;

	private FileTransferListener 			 mFileTransferListener;
	private CommandThread     				 mCommandThread;
	private DataThread                       mDataThread;
	/**
	 * Current directory shared by both socket threads; every relative name from either socket is
	 * joined onto its path, so a change on one socket affects the other.
	 */
	private DataList                         mDirectoryDataList;
	/**
	 * Monitor the command thread waits on while the UI asks the user;
	 * notifyUserAgreementForCommandSocket fills it in and wakes the waiter.
	 */
	private CommandSocketUserAgreement       mCommandSocketUserAgreement;
	/**
	 * Monitor the data thread waits on; it also carries the skip-asking flag and the remaining
	 * count that reducePassAgreementCount consumes.
	 */
	private DataSocketUserAgreement          mDataSocketUserAgreement;
	private AnySupportProperties			 mAnySupportProperties;

	/**
	 * Builds both threads unstarted, so nothing touches the network until
	 * connectCommandSocketThread, and starts browsing at "/".
	 */
	public FileTransfer(FileTransferListener listener) {
		this.mFileTransferListener = listener;
		mAnySupportProperties = AnySupportProperties.getInstance();
		mCommandThread = new CommandThread();
		mDataThread = new DataThread();
		mDirectoryDataList = new DataList();
		mCommandSocketUserAgreement = new CommandSocketUserAgreement();
		mDataSocketUserAgreement = new DataSocketUserAgreement();
		// On the build variant flagged by CustomResource, no consent is asked for either socket
		// from the start.
		if(CustomResource.isBluebirdVer()) {
			mCommandSocketUserAgreement.passAgreement = true;
			mDataSocketUserAgreement.passAgreement = true;
		}
		mDirectoryDataList.setPath(DEVICEROOTFOLDER);
	}
	
	/**
	 * Connects on a new background thread because socket creation and key exchange block; the
	 * outcome is only delivered through onCommandSocketConnectResult.
	 */
	public void connectCommandSocketThread() {
		new Thread(new Runnable()	{
			@Override
			public void run() {
				// If this fails, mCommandSocket may be left unset, so starting the thread
				// afterwards makes its first read throw and report a disconnect at once.
				boolean result = mCommandThread.connectSocket(mAnySupportProperties.mAp2pIP, mAnySupportProperties.mAp2pPort, mAnySupportProperties.mServerNum);
				mFileTransferListener.onCommandSocketConnectResult(result);
			}
		}).start();
	}

	/**
	 * Turns off consent prompts for sessions without the permission-check right, then starts the
	 * thread that reads from the socket connected by connectCommandSocketThread.
	 */
	public void startCommandThread() {

		// 권한 체크 기능이 없는 경우는 전송 시 사용자 동의 창을 보여주지 않는다
		if(mAnySupportProperties.hasFiletransferPermissionCheckFunctionRight() == false) {
			mCommandSocketUserAgreement.passAgreement = true;
			mDataSocketUserAgreement.passAgreement = true;
		}

		if(mCommandThread != null) {
			// A Thread object can be started only once, which is why stopCommandThread always
			// installs a fresh CommandThread for the next session.
			mCommandThread.start();
		}
	}

	/**
	 * Closes the socket before interrupting because the thread normally sits blocked in readFully;
	 * the close makes that read throw, so run exits and reports the disconnect.
	 */
	public void stopCommandThread() {
		if(mCommandThread != null) {
			if (mCommandThread.isAlive()) {
				mCommandThread.closeSocket();
				mCommandThread.interrupt();
				try {
					// Waits at most 3 seconds for the thread to finish, then moves on either way.
					mCommandThread.join(3000);
				} catch (InterruptedException e) {
					AnySupportLog.v(TAG, String.format("[FileTansfer] stop Command Thread<error : %s>", e.toString()));
				}
			}
		}
		// Replaced even when the old thread never ran, so the next connect and start pair work on
		// an unstarted thread.
		mCommandThread = new CommandThread();
	}
	
	/**
	 * Called from commandOpenDataConnection after the data socket is connected. When the session
	 * has the permission-check right, both skip flags are reset so that every new data connection
	 * starts by asking the user again.
	 */
	public void startDataThread() {

		// 권한 체크 기능이 있는 경우만 전송 시 사용자 동의 창을 보여주기 위해 false로 초기화
		if(mAnySupportProperties.hasFiletransferPermissionCheckFunctionRight() == true) {
			mCommandSocketUserAgreement.passAgreement = false;
			mDataSocketUserAgreement.passAgreement = false;
		}

		if(mDataThread != null) {
			mDataThread.start();
		}
	}

	/**
	 * Unlike stopCommandThread, it only clears mDataThread when the old thread was alive;
	 * commandOpenDataConnection builds a new one right after calling this.
	 */
	public void stopDataThread() {
		if(mDataThread != null) {
			if (mDataThread.isAlive()) {
				mDataThread.closeSocket();
				mDataThread.interrupt();
				try {
					mDataThread.join(3000);
				} catch (InterruptedException e) {
					AnySupportLog.v(TAG, String.format("[FileTansfer] stop Data Thread<error : %s>", e.toString()));
				}
				mDataThread = null;
			}
		}
	}

	/**
	 * Notify callback for command socket, after user accept or cancel request
	 * @param permit true = allow, false = deny
	 */
	public void notifyUserAgreementForCommandSocket(boolean permit) {
		// Wakes the command thread blocked in wait() inside one of the command handlers; the
		// handler reads agreement after waking.
		synchronized (mCommandSocketUserAgreement) {
			mCommandSocketUserAgreement.agreement = permit;
			mCommandSocketUserAgreement.notifyAll();
		}
	}

	/**
	 * Notify callback for data socket, after user accept or cancel request.
	 * @param permit true = allow, false = deny
	 * @param 	 passAgreement true = do not ask the user for the following transfers
	 * @param 	 count number of transfers covered by this agreement
	 */
	public void notifyUserAgreementForDataSocket(boolean permit, boolean passAgreement, int count) {
		// Stores the user's answer together with how many upcoming transfers it covers, then wakes
		// the data thread waiting in sendfile, receivefile or CreateDirectory.
		synchronized (mDataSocketUserAgreement) {
			mDataSocketUserAgreement.agreement = permit;
			mDataSocketUserAgreement.passAgreement = passAgreement;
			mDataSocketUserAgreement.transferAgreementCount = count;
			mDataSocketUserAgreement.notifyAll();
		}
	}

	/**
	 * Called after each transfer while passAgreement is true, whatever the transfer's result.
	 * Example: the user allows with passAgreement true and count 3; three transfers take the count
	 * 3 to 2 to 1 to 0, and at 0 the flag falls back to the session rule.
	 */
	private void reducePassAgreementCount() {
		mDataSocketUserAgreement.transferAgreementCount--;
		
		// A count of 0 given by the UI becomes -1 after the first transfer, so the blanket
		// agreement then covers only that one transfer.
		if(mDataSocketUserAgreement.transferAgreementCount < 1) {
			if(CustomResource.isBluebirdVer() || !mAnySupportProperties.hasFiletransferPermissionCheckFunctionRight()) {
				// BlueBird version, or a session without the consent right, always allow
				mDataSocketUserAgreement.passAgreement = true;
			} else {
				// every file, ask user
				mDataSocketUserAgreement.passAgreement = false;
			}
			// Clamped so a negative count never carries over into the next agreement.
			mDataSocketUserAgreement.transferAgreementCount = 0;
		}
	}
	
	/**
	 * Returns the parent of a directory path, always ending in '/'. Example: "/sdcard/Download/"
	 * ends with a slash, so the search for '/' starts at len-2 and finds index 7; the result is
	 * "/sdcard" + "/" = "/sdcard/". For "/sdcard" the slash at index 0 is found, giving "/".
	 */
	private String getParentDirPath(String fileOrDirPath) {
		// A trailing "//" is trimmed first so that the extra slash is not taken as the directory
		// boundary.
		if(fileOrDirPath.endsWith("//")) {
			fileOrDirPath = fileOrDirPath.substring(0, (fileOrDirPath.length()-2));
		}
		
		boolean endsWithSlash = fileOrDirPath.endsWith(File.separator);
		char slash = File.separatorChar;
		// The root has no slash before its own, so its parent is the root itself.
		String parentPath = fileOrDirPath.substring(0, Math.max(0, fileOrDirPath.lastIndexOf(slash, (endsWithSlash
							? fileOrDirPath.length() - 2
							: fileOrDirPath.length() - 1))));

		return parentPath + File.separatorChar;
	}
	
	/**
	 * Lets receivefile choose between offering resume or overwrite for an existing file and simply
	 * creating a new one.
	 */
	private boolean isExistFile(String fileName) {
		File file = new File(fileName);
		
		return file.exists();	
	}
	
	/**
	 * Only the exact token ".." counts; "../x" is treated as an ordinary name and joined onto the
	 * current path.
	 */
	private boolean isParentPath(String path) {
		boolean isParent = false;
		
		if(path.equals("..")) {
			isParent = true;
		}
		
		return isParent;
	}
	
	/**
	 * Both "//" and "/" count as the device root; commandSendDirectoryInfo uses this to drop the
	 * ".." entry at the top level.
	 */
	private boolean isDeviceRootPath(String path) {
		boolean isDeviceRoot = false;
		
		if(path.equalsIgnoreCase("//") || path.equalsIgnoreCase(DEVICEROOTFOLDER)) {
			isDeviceRoot = true;
		}
		
		return isDeviceRoot;
	}
	
	/**
	 * Returns the text after the last '/'; a path without any '/' gives lastIndexOf -1, so the
	 * whole string is returned.
	 */
	private String getFileNameFromPath(String path) {
		path.replace(WINDOW_FILE_SEPARATOR, File.separator);
		int index = path.lastIndexOf(File.separator);
		
		return path.substring(index + 1, path.length());
	}
	
	/**
	 * agreement holds the user's last answer; passAgreement true makes the handlers skip the
	 * prompt and treat the request as allowed.
	 */
	private class CommandSocketUserAgreement {
		public boolean agreement = false;
		public boolean passAgreement = false;
	}
	
	/**
	 * Same as the command-socket pair, plus transferAgreementCount: how many further transfers the
	 * current blanket agreement still covers.
	 */
	private class DataSocketUserAgreement {
		public boolean agreement = false;
		public boolean passAgreement = false;
		public int transferAgreementCount = 0;
	}
	
	private class CommandThread extends Thread {
		private JBlastSock mCommandSocket;

		/**
		 * For the NMS_CS_TCP_CTOS connection type the socket is built from mP2PPort alone;
		 * otherwise it connects to the given address. For NMS_CS_TCP_CSTONMS the steps run in
		 * sequence: key exchange, a 52-byte login naming serverNum, then the key exchange that
		 * every type performs. Any failure returns false without closing what was opened.
		 */
		private boolean connectSocket(String ap2pIP, int ap2pPort, int serverNum) {
			try {
				if(mAnySupportProperties.mConnectionType == AnySupportProtocol.NMS_CS_TCP_CTOS)
					mCommandSocket = new JBlastSock(mAnySupportProperties.mP2PPort);
				else
					mCommandSocket = new JBlastSock(ap2pIP, ap2pPort);
			} catch (Exception e) {
				AnySupportLog.v(TAG, String.format("[FileTansfer] Connect Command Socket <error : %s>", e.toString()));
				return false;
			}
					
			if (mAnySupportProperties.mConnectionType == AnySupportProtocol.NMS_CS_TCP_CSTONMS) {
				if(mCommandSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY) == false) {
					return false;
				}
				
				short	command = ftCommand.P2P_NFTD_SERVERNUM;
				
				// Login layout: bytes 0-1 hold the command, bytes 2-5 hold serverNum, and the rest
				// stay zero.
				byte[]  msg_login = new byte[52];
				AnySupportUtil.convertShortToByte(command, msg_login, 0);
				AnySupportUtil.convertIntToByte(serverNum, msg_login, 2);
				try {
					mCommandSocket.write(msg_login);
				} catch (Exception e) {
					AnySupportLog.v(TAG, String.format("[FileTansfer] Send ServerNum <error : %s>", e.toString()));
					return false;
				}
			} 
						
			if(mCommandSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY) == false) {
				return false;
			}
						
			return true;
		}


		public void closeSocket() {
			if(mCommandSocket != null) {
				if(mCommandSocket.isConnected()) {
					mCommandSocket.close();
				}
			}
		}
		
		/**
		 * Handles one command per iteration. Any exception, including the read failure caused by
		 * stopCommandThread closing the socket, closes the socket, reports
		 * onCommandSocketDisconnected and ends the thread.
		 */
		@Override
		public void run() {
			
			while (true) {
				try {
					processCommandThread();
					// Ends the loop when an interrupt arrived while a command was being handled,
					// by routing it through the same catch that reports the disconnect.
					if (Thread.interrupted())
						throw new InterruptedException();
				} catch (Exception e) {
					if(mCommandSocket != null){
						if(mCommandSocket.isConnected()){
							mCommandSocket.close();
						}
					}
					mFileTransferListener.onCommandSocketDisconnected();
					AnySupportLog.v(TAG, String.format("[FileTansfer] Command Thread Disconnected <error : %s>", e.toString()));
					return;
				}
			}
		}
		
		/**
		 * Each handler reads its own arguments from the socket and writes its own reply, so the
		 * next byte read here is always taken as the start of a new command.
		 */
		private void processCommandThread() throws InterruptedException, IOException {
			byte[] command = new byte[1];
			mCommandSocket.readFully(command);
			AnySupportLog.v(TAG, String.format("[FileTansfer] Command Socket <command : %d>", command[0]));
			switch(command[0]) {
			case ftCommand.nFTD_CreateDirectory: 			// 0x03
				commandCreateDirectory();
				break;
			case ftCommand.nFTD_Rename:				// 0x04
				commandRenameFile();
				break;
			case ftCommand.nFTD_DeleteDirectory: 			// 0x05
				commandDeleteDirectory();
				break;
			case ftCommand.nFTD_DeleteFile:	 		// 0x06
				commandDeleteFile();
				break;
			case ftCommand.nFTD_ChangeDirectory: 	// 0x07
				commandChangeDirectory();
				break;
			case ftCommand.nFTD_TotalSpace: 		// 0x08
				commandTotalSpace();
				break;
			case ftCommand.nFTD_RemainSpace: 	// 0x09
				commandGetRemainSpace();
				break;
			case ftCommand.nFTD_CurrentPath: 	// 0x0a
				commandGetCurrentPath();
				break;
			case ftCommand.nFTD_FileList: 		// 0x0b
				commandSendDirectoryInfo();
				break;
			case ftCommand.nFTD_DriveList: 	// 0x0c
				commandGetDriveList();
				break;
			case ftCommand.nFTD_FileSize: 		// 0x0d
				commandGetFileSize();
				break;
			case ftCommand.nFTD_OpenDataConnection:
				commandOpenDataConnection();
				break;
			default:
				AnySupportLog.v(TAG, String.format("[FileTansfer] Command Socket <unknown command : %d>", command[0]));
				// Thread.interrupted() clears the interrupt flag, so the check in run does not end
				// the thread for an unknown code; no further bytes are read for it.
				Thread.interrupted();
				break;
			}
		}
		
		/**
		 * Runs on the command thread, so no other command is read until the data connection
		 * attempt finishes. It reuses the command socket's address and server number, and starts
		 * the data thread only when the connection succeeds; nothing is written back on the
		 * command socket either way.
		 */
		private void commandOpenDataConnection() {
			stopDataThread();
			mDataThread = new DataThread();
			if(mDataThread.connectSocket(mAnySupportProperties.mAp2pIP, mAnySupportProperties.mAp2pPort, mAnySupportProperties.mServerNum) == true) {
				startDataThread();
			}
		}
		
		/**
		 * Wire format: a 2-byte byte length, then the UTF-16LE path. A path with no '/' is taken
		 * as relative. Example: current "/sdcard/" plus "New" gives "/sdcard//New", which the
		 * collapsing below turns into "/sdcard/New".
		 */
		private void commandCreateDirectory() throws IOException, InterruptedException {
			byte[]   byte_path_size = new byte[2];

			mCommandSocket.readFully(byte_path_size);
			short path_size = AnySupportUtil.getShort(byte_path_size, 0);
			// A length over 32767 reads back as a negative short, so this allocation throws and
			// run treats it as a disconnect.
			byte[] byte_path = new byte[path_size];
			mCommandSocket.readFully(byte_path);

			String currentPath = mDirectoryDataList.getPath();
			String path = new String(byte_path, UTF16LE);
			if(!path.contains(DEVICEROOTFOLDER)) {
				path = currentPath + DEVICEROOTFOLDER + path;
			}
			path = path.replaceAll("///", DEVICEROOTFOLDER);
			path = path.replaceAll("//", DEVICEROOTFOLDER);
			
			// 사용자에게 윈도 서브창 요청
			synchronized (mCommandSocketUserAgreement) {
				// Prompts the UI and blocks until notifyUserAgreementForCommandSocket calls
				// notifyAll; when prompts are skipped, agreement is forced true so the request
				// goes ahead.
				if(mCommandSocketUserAgreement.passAgreement == false) {
					mFileTransferListener.onAskUserAgreement(ftCommand.nFTD_CreateDirectory, 0, path);
					mCommandSocketUserAgreement.wait();
				} else {
					mCommandSocketUserAgreement.agreement = true;
				}
			}

			byte[]   value = new byte[1];
			if(mCommandSocketUserAgreement.agreement) {
				DataList.CreateDirectory(path);
				value[0] = ftCommand.nFTD_OK;
			} else {
				value[0] = ftCommand.nFTD_CANCEL;
			}
			// The one-byte reply is sent before the UI message, so the peer is not held up by the
			// UI.
			mCommandSocket.writeFully(value);

			// UI Process
			if(mCommandSocketUserAgreement.agreement) {
				mFileTransferListener.onShowMessage(AnySupportProtocol.SystemMessageDefs.system_message_create_folder, path);
			}
		}
		
		/**
		 * Wire format: both 2-byte lengths come first, then the old name and then the new name,
		 * each in UTF-16LE. The user is shown the bare names, while the rename itself uses both
		 * names joined onto the current directory.
		 */
		private void commandRenameFile() throws IOException, InterruptedException {
			byte[]   byte_oldpath_size = new byte[2];
			mCommandSocket.readFully(byte_oldpath_size);
			short oldPath_size = AnySupportUtil.getShort(byte_oldpath_size, 0);

			byte[]   byte_newpath_size = new byte[2];
			mCommandSocket.readFully(byte_newpath_size);
			short newPath_size = AnySupportUtil.getShort(byte_newpath_size, 0);
			
			byte[] byte_oldpath = new byte[oldPath_size];
			mCommandSocket.readFully(byte_oldpath);
			
			byte[] byte_newpath = new byte[newPath_size];
			mCommandSocket.readFully(byte_newpath);
			
			String oldFileName = new String(byte_oldpath, UTF16LE);
			String newFileName = new String(byte_newpath, UTF16LE);
			
			// 사용자에게 윈도 서브창 요청
			synchronized (mCommandSocketUserAgreement) {
				if(mCommandSocketUserAgreement.passAgreement == false) {
					mFileTransferListener.onAskUserAgreement(ftCommand.nFTD_Rename, 0, oldFileName, newFileName);
					mCommandSocketUserAgreement.wait();
				} else {
					mCommandSocketUserAgreement.agreement = true;
				}
			}

			byte[]   value = new byte[1];

			String currentPath = mDirectoryDataList.getPath();
			String oldPath = currentPath + DEVICEROOTFOLDER + oldFileName;
			String newPath = currentPath + DEVICEROOTFOLDER + newFileName;
			
			if(mCommandSocketUserAgreement.agreement) {
				DataList.Rename(oldPath, newPath);
				value[0] = ftCommand.nFTD_OK;
			} else {
				value[0] = ftCommand.nFTD_CANCEL;
			}
			mCommandSocket.writeFully(value);

			// UI Process
			if(mCommandSocketUserAgreement.agreement) {
				mFileTransferListener.onShowMessage(AnySupportProtocol.SystemMessageDefs.system_message_change_name1, oldPath, newPath);
			}
		}
		
		/**
		 * The peer sends a name relative to the current directory; the user prompt and the UI
		 * message show that bare name, while DataList.DeleteDirectory receives the joined path.
		 */
		private void commandDeleteDirectory() throws IOException, InterruptedException {
			byte[]   byte_path_size = new byte[2];
			mCommandSocket.readFully(byte_path_size);
			short path_size = AnySupportUtil.getShort(byte_path_size, 0);
			byte[] byte_path = new byte[path_size];
			mCommandSocket.readFully(byte_path);
			
			String currentPath = mDirectoryDataList.getPath();
			String path = new String(byte_path, UTF16LE);
			
			String fullPath = currentPath + DEVICEROOTFOLDER + path;
			fullPath.replaceAll("///", DEVICEROOTFOLDER);
			fullPath.replaceAll("//", DEVICEROOTFOLDER);
			
			// 사용자에게 윈도 서브창 요청
			synchronized (mCommandSocketUserAgreement) {
				if(mCommandSocketUserAgreement.passAgreement == false) {
					mFileTransferListener.onAskUserAgreement(ftCommand.nFTD_DeleteDirectory, 0, path);
					mCommandSocketUserAgreement.wait();
				} else {
					mCommandSocketUserAgreement.agreement = true;
				}
			}

			byte[] value = new byte[1];

			if(mCommandSocketUserAgreement.agreement) {
				DataList.DeleteDirectory(fullPath);
				value[0] = ftCommand.nFTD_OK;
			} else {
				value[0] = ftCommand.nFTD_CANCEL;
			}
			mCommandSocket.writeFully(value);
			
			// UI Process
			if(mCommandSocketUserAgreement.agreement) {
				mFileTransferListener.onShowMessage(AnySupportProtocol.SystemMessageDefs.system_message_remove_folder, path);
			}
		}
		
		/**
		 * Same request shape and consent flow as commandDeleteDirectory, but the joined path is
		 * passed to DataList.DeleteFile.
		 */
		private void commandDeleteFile() throws IOException, InterruptedException {
			byte[]   byte_path_size = new byte[2];
			mCommandSocket.readFully(byte_path_size);
			short path_size = AnySupportUtil.getShort(byte_path_size, 0);
			byte[] byte_path = new byte[path_size];
			mCommandSocket.readFully(byte_path);
			
			String currentPath = mDirectoryDataList.getPath();
			String path = new String(byte_path, UTF16LE);
			
			String fullPath = currentPath + DEVICEROOTFOLDER + path;
			fullPath.replaceAll("///", DEVICEROOTFOLDER);
			fullPath.replaceAll("//", DEVICEROOTFOLDER);
			
			// 사용자에게 윈도 서브창 요청
			synchronized (mCommandSocketUserAgreement) {
				if(mCommandSocketUserAgreement.passAgreement == false) {
					mFileTransferListener.onAskUserAgreement(ftCommand.nFTD_DeleteFile, 0, path);
					mCommandSocketUserAgreement.wait();
				} else {
					mCommandSocketUserAgreement.agreement = true;
				}
			}

			byte[]   value = new byte[1];

			if(mCommandSocketUserAgreement.agreement) {
				DataList.DeleteFile(fullPath);
				value[0] = ftCommand.nFTD_OK;
			} else {
				value[0] = ftCommand.nFTD_CANCEL;
			}
			mCommandSocket.writeFully(value);
			
			// UI Process
			if(mCommandSocketUserAgreement.agreement) {
				mFileTransferListener.onShowMessage(AnySupportProtocol.SystemMessageDefs.system_message_remove_file, path);
			}
		}
		
		/**
		 * Picks the new path in one of three ways: an exact match of the storage root is used as
		 * is, ".." goes to the parent through getParentDirPath, and anything else is joined onto
		 * the current path. Success is then judged by whether mDirectoryDataList reports fullPath
		 * plus '/', and the reply byte is 0 on success and 23 otherwise.
		 */
		private void commandChangeDirectory() throws IOException, InterruptedException {
			byte[]   byte_path_size = new byte[2];
			mCommandSocket.readFully(byte_path_size);
			short path_size = AnySupportUtil.getShort(byte_path_size, 0);
			byte[] byte_path = new byte[path_size];
			mCommandSocket.readFully(byte_path);
			
			String currentPath = mDirectoryDataList.getPath();
			String path = new String(byte_path, UTF16LE);
			path = path.replaceAll("///", DEVICEROOTFOLDER);
			path = path.replaceAll("//", DEVICEROOTFOLDER);
			
			String fullPath;
			
			if(FTROOTFOLDER.equalsIgnoreCase(path)) {
				fullPath = path;
			} else if(isParentPath(path)) {
				fullPath = getParentDirPath(currentPath);
			} else {
				fullPath = currentPath + DEVICEROOTFOLDER + path;
			}
			
			AnySupportLog.v(TAG, String.format("[FileTansfer] <currentPath : %s><fullPath : %s><path : %s><FTROOTFOLDER : %s>", currentPath, fullPath, path, FTROOTFOLDER));
			
			mDirectoryDataList.setPath(fullPath);

			byte[] value = new byte[1];
			// ".." is always answered with 0, whatever setPath did.
			if(isParentPath(path) || mDirectoryDataList.getPath().equals(fullPath + DEVICEROOTFOLDER)) {
				value[0] = 0;
			} else {
				value[0] = 23;
			}
			mCommandSocket.writeFully(value);
		}
		
		/**
		 * Reply layout: status byte 0, then the 8-byte total size of external storage as reported
		 * by DataList.
		 */
		private void commandTotalSpace() throws IOException, InterruptedException {
			byte[] sendPacket = new byte[9];
			int    packetIndex = 0;
			long totalExternalMemorySize = DataList.GetTotalExternalMemorySize();
			sendPacket[packetIndex] = 0; 
			packetIndex += 1;
			AnySupportUtil.convertLongToByte(totalExternalMemorySize, sendPacket, packetIndex);
			packetIndex += 8;
			mCommandSocket.writeFully(sendPacket);
		}
		
		/**
		 * Same 9-byte layout as commandTotalSpace, carrying the available size instead.
		 */
		private void commandGetRemainSpace() throws IOException, InterruptedException {
			byte[] sendPacket = new byte[9];
			int    packetIndex = 0;
			long availableExternalMemorySize = DataList.GetAvailableExternalMemorySize();
			sendPacket[packetIndex] = 0; 
			packetIndex += 1;
			AnySupportUtil.convertLongToByte(availableExternalMemorySize, sendPacket, packetIndex);
			packetIndex += 8;
			mCommandSocket.writeFully(sendPacket);
		}
		
		/**
		 * Sends a 3-byte header (status 0, then the 2-byte byte length) followed by the path
		 * bytes; "/sdcard/" is 8 characters, so the length field holds 16.
		 */
		private void commandGetCurrentPath() throws IOException, InterruptedException {
			byte[] sendPacket = new byte[3];
			int    packetIndex = 0;
			
			String currentPath = mDirectoryDataList.getPath();
			byte[] bytePath = currentPath.getBytes(UTF16LE);
			
			sendPacket[packetIndex] = 0; 
			packetIndex += 1;
			
			short pathLength = (short)bytePath.length;
			AnySupportUtil.convertShortToByte(pathLength, sendPacket, packetIndex);
			packetIndex += 2;
			
			mCommandSocket.writeFully(sendPacket);
			mCommandSocket.writeFully(bytePath);
		}
		
		/**
		 * Reads a name relative to the current directory and answers with status 0 and the 8-byte
		 * size from DataList.GetFileSize; the status byte is 0 in every case.
		 */
		private void commandGetFileSize() throws IOException, InterruptedException {
			byte[]   byte_path_size = new byte[2];
	
			mCommandSocket.readFully(byte_path_size);
			short path_size = AnySupportUtil.getShort(byte_path_size, 0);
			byte[] byte_path = new byte[path_size];
			mCommandSocket.readFully(byte_path);
			
			String currentPath = mDirectoryDataList.getPath();
			String path = new String(byte_path, UTF16LE);
			
			String fullPath = currentPath + DEVICEROOTFOLDER + path;
			
			long fileSize = DataList.GetFileSize(fullPath);
			byte[] sendPacket = new byte[9];
			
			sendPacket[0] = 0;
			AnySupportUtil.convertLongToByte(fileSize, sendPacket, 1);
			mCommandSocket.writeFully(sendPacket);
		}
		
		/**
		 * Collapses doubled slashes in the current path and stores the result back before listing.
		 * Each entry is a 23-byte header followed by the UTF-16LE name; folders go first with
		 * attribute 16 and size 0, then files with attribute 128. Dates are the DataList values
		 * divided by 1000.
		 */
		private void commandSendDirectoryInfo() throws IOException, InterruptedException {
			AnySupportLog.v(TAG, String.format("[FileTansfer] commandSendDirectoryInfo <start>"));
			
			String currentPath = mDirectoryDataList.getPath();
			currentPath = currentPath.replaceAll("///", DEVICEROOTFOLDER);
			currentPath = currentPath.replaceAll("//", DEVICEROOTFOLDER);
			mDirectoryDataList.setPath(currentPath);
			
			ArrayList<FolderList> folderList = mDirectoryDataList.getFolderList();
			// The header buffer is reused for every entry; each field is overwritten, so no stale
			// bytes carry over between entries.
			byte[] sendPacket = new byte[23]; // type(1) + attribute(4) + size(8) + date(8) + length(2)
			for(FolderList folderinfo : folderList) {
				
				// At the device root the ".." entry is left out, so the peer cannot go above "/".
				if(isDeviceRootPath(currentPath) && isParentPath(folderinfo.getName())) {
					continue;
				}
				
				byte[] byte_name = folderinfo.getName().getBytes(UTF16LE);
				int    attribute = 16; // folder
				long   size = 0;
				long   date = folderinfo.getDate() / 1000;
				
				int packetIndex = 0;
				sendPacket[packetIndex] = 0;
				packetIndex += 1;
				
				AnySupportUtil.convertIntToByte(attribute, sendPacket, packetIndex);
				packetIndex += 4;
				
				AnySupportUtil.convertLongToByte(size, sendPacket, packetIndex);
				packetIndex += 8;
				
				AnySupportUtil.convertLongToByte(date, sendPacket, packetIndex);
				packetIndex += 8;
				
				short nameLength = (short)byte_name.length;
				AnySupportUtil.convertShortToByte(nameLength, sendPacket, packetIndex);
				packetIndex += 2;
				
				mCommandSocket.writeFully(sendPacket);
				mCommandSocket.writeFully(byte_name);
				
				AnySupportLog.v(TAG, String.format("[FileTansfer] commandSendDirectoryInfo <currentPath : %s><name : %s><name length : %d><size : %d><data : %d>", currentPath, folderinfo.getName(), byte_name.length, size, date));
			}
			
			ArrayList<FileList> fileList = mDirectoryDataList.getFileList();
			for(FileList filinfo : fileList) {
				byte[] byte_name = filinfo.getName().getBytes(UTF16LE);
				int    attribute = 128; // file
				long   size = filinfo.getSize();
				long   date = filinfo.getDate() / 1000;
				
				int packetIndex = 0;
				sendPacket[packetIndex] = 0;
				packetIndex += 1;
				
				AnySupportUtil.convertIntToByte(attribute, sendPacket, packetIndex);
				packetIndex += 4;
				
				AnySupportUtil.convertLongToByte(size, sendPacket, packetIndex);
				packetIndex += 8;
				
				AnySupportUtil.convertLongToByte(date, sendPacket, packetIndex);
				packetIndex += 8;
				
				short nameLength = (short)byte_name.length;
				AnySupportUtil.convertShortToByte(nameLength, sendPacket, packetIndex);
				packetIndex += 2;
				
				mCommandSocket.writeFully(sendPacket);
				mCommandSocket.writeFully(byte_name);
			}
			
			// end of list marker
			sendPacket = new byte[23];
			sendPacket[0] = ftCommand.nFTD_END;
			mCommandSocket.writeFully(sendPacket);
		}
		
		/**
		 * Reports a single drive, "/": a 7-byte header (status 0, attribute 0, byte length 2),
		 * then the 2 name bytes. The terminator reuses the same buffer with only its first byte
		 * changed to nFTD_END, so it still carries attribute 0 and length 2.
		 */
		private void commandGetDriveList() throws IOException, InterruptedException {
			byte[] sendPacket = new byte[7];
				
			String path = DEVICEROOTFOLDER;
			byte[] byte_path = path.getBytes(UTF16LE);
			int    attribute = 0;
			short  path_size = (short)byte_path.length;
			
			int packetIndex = 0;
			sendPacket[packetIndex] = 0;
			packetIndex += 1;
			
			AnySupportUtil.convertIntToByte(attribute, sendPacket, packetIndex);
			packetIndex += 4;
			
			AnySupportUtil.convertShortToByte(path_size, sendPacket, packetIndex);
			packetIndex += 2;
			
			mCommandSocket.writeFully(sendPacket);
			mCommandSocket.writeFully(byte_path);
			
			sendPacket[0] = ftCommand.nFTD_END;
			mCommandSocket.writeFully(sendPacket);
		}
	}
	
	/**
	 * Handles the data socket: listings, directory changes, folder creation and file transfers in
	 * both directions, with at most one file open at a time.
	 */
	private class DataThread extends Thread {
		private static final int    FILETRANSFER_OK = 0;
		private static final int    FILETRANSFER_FAIL = 1;
		private static final int    FILETRANSFER_CANCEL = 2;
		private JBlastSock 			mDataSocket;
		/**
		 * The file open during a transfer; run and the IOException paths in processDataThread
		 * close it and clear it so that a dropped connection leaves no file handle behind.
		 */
		RandomAccessFile 			randFile = null;

		/**
		 * Same connect, login and key-exchange sequence as CommandThread.connectSocket, applied to
		 * the data socket.
		 */
		public boolean connectSocket(String ap2pIP, int ap2pPort, int serverNum) {
			try {

				if(mAnySupportProperties.mConnectionType == AnySupportProtocol.NMS_CS_TCP_CTOS)
					mDataSocket = new JBlastSock(mAnySupportProperties.mP2PPort);
				else
					mDataSocket = new JBlastSock(ap2pIP, ap2pPort);

			} catch (Exception e) {
				AnySupportLog.v(TAG, String.format("[FileTansfer] Connect Data Socket <error : %s>", e.toString()));
				return false;
			}

			if (mAnySupportProperties.mConnectionType == AnySupportProtocol.NMS_CS_TCP_CSTONMS) {
				if(mDataSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY) == false) {
					return false;
				}

				short command = ftCommand.P2P_NFTD_SERVERNUM;

				byte[]  msg_login = new byte[52];
				AnySupportUtil.convertShortToByte(command, msg_login, 0);
				AnySupportUtil.convertIntToByte(serverNum, msg_login, 2);
				try {
					mDataSocket.write(msg_login);
				} catch (Exception e) {
					AnySupportLog.v(TAG, String.format("[FileTansfer] Send ServerNum <error : %s>", e.toString()));
					return false;
				}
			} 

			if(mDataSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY) == false) {
				return false;
			}

			return true;
		}

		public void closeSocket() {
			if(mDataSocket != null) {
				if(mDataSocket.isConnected()) {
					mDataSocket.close();
				}
			}
		}
		
		/**
		 * Handles one data command per iteration; on any exception it closes an open file and the
		 * socket, reports onDataSocketDisconnected and ends the thread.
		 */
		@Override
		public void run() {
			while (true) {
				try {
					processDataThread();
					if (Thread.interrupted())
						throw new InterruptedException();
				} catch (Exception e) {
					if(randFile != null) {
						try {
							randFile.close();
							randFile = null;
						} catch (Exception e2) {
							// close() Exception 처리
						} finally {
							randFile = null;
						}
					}

					if(mDataSocket != null) {
						if(mDataSocket.isConnected()) {
							mDataSocket.close();
						}
					} 

					mFileTransferListener.onDataSocketDisconnected();
					AnySupportLog.v(TAG, String.format("[FileTansfer] Data Thread Disconnected <error : %s>", e.toString()));

					return;
				}
			}
		}
		
		/**
		 * For the two transfer commands, FAIL and CANCEL results are mapped to listener calls,
		 * where false means peer-to-device (receivefile) and true means device-to-peer (sendfile).
		 * An IOException is reported, the file is closed and the exception is rethrown so that run
		 * drops the connection.
		 */
		private void processDataThread() throws InterruptedException, IOException {
			byte[] command = new byte[1];
			mDataSocket.readFully(command);

			switch(command[0]) {
			case ftCommand.nFTD_CreateDirectory: 			// 0x03
				CreateDirectory();
				break;
			case ftCommand.nFTD_ChangeDirectory: 	// 0x07
				changeDirectory();
				break;
			case ftCommand.nFTD_FileList: 		// 0x0b
				sendDirectoryInfo();
				break;
			case ftCommand.nFTD_FileTransfer: 		// 0x10
				try {
					int ret = receivefile();
					if (ret == FILETRANSFER_FAIL) {
						AnySupportLog.v(TAG, String.format("[FileTansfer] Data Socket receivefile failed"));
						mFileTransferListener.onFiletransferFail(false);
					} else if (ret == FILETRANSFER_CANCEL) {
						AnySupportLog.v(TAG, String.format("[FileTansfer] Data Socket receivefile is canceled"));
						mFileTransferListener.onFiletransferCancel(false);
					}
				} catch (IOException e) {
					AnySupportLog.v(TAG, String.format("[FileTansfer] Data Socket receivefile failed <exception : %s>", e.toString()));
					mFileTransferListener.onFiletransferFail(false);
					if(randFile != null) {
						try {
							randFile.close();
						} catch (Exception e2) {
							// close() Exception 처리
						} finally {
							randFile = null;
						}
					}
					throw e;
				}
				// Counts the transfer against the blanket agreement whether it ended as OK, FAIL
				// or CANCEL; CreateDirectory does not consume the count.
				if (mDataSocketUserAgreement.passAgreement)
					reducePassAgreementCount();
				break;
			case ftCommand.nFTD_FileTransferReq: 		// 0x11
				try {
					int ret = sendfile();
					if (ret == FILETRANSFER_FAIL) {
						AnySupportLog.v(TAG, String.format("[FileTansfer] Data Socket sendfile failed"));
						mFileTransferListener.onFiletransferFail(true);
					} else if (ret == FILETRANSFER_CANCEL) {
						AnySupportLog.v(TAG, String.format("[FileTansfer] Data Socket sendfile is canceled"));
						mFileTransferListener.onFiletransferCancel(true);
					}
				} catch (IOException e) {
					AnySupportLog.v(TAG, String.format("[FileTansfer] Data Socket sendfile failed <exception : %s>", e.toString()));
					mFileTransferListener.onFiletransferFail(true);
					if(randFile != null) {
						try {
							randFile.close();
						} catch (Exception e2) {
							// close() Exception 처리
						} finally {
							randFile = null;
						}
					}
					throw e;
				}
				if (mDataSocketUserAgreement.passAgreement)
					reducePassAgreementCount();
				break;
			default:
				// other commands are read and ignored
				Thread.interrupted();
				break;
			}
		}
		
		/*
		 * Sends a local file to the peer.
		 */
		private int sendfile() throws IOException, InterruptedException {
			byte[] cmd_byte = new byte[1];
			
			byte[]   byte_reqCount = new byte[2];
			mDataSocket.readFully(byte_reqCount); // 파일 전송 횟수
			short transferAgreementReqeustCount = AnySupportUtil.getShort(byte_reqCount, 0);

			byte[]   byte_size = new byte[2];
			mDataSocket.readFully(byte_size);
			short path_size = AnySupportUtil.getShort(byte_size, 0);
			byte[] byte_path = new byte[path_size];
			mDataSocket.readFully(byte_path);
			String fullPath = new String(byte_path, UTF16LE);
			fullPath = fullPath.replace(WINDOW_FILE_SEPARATOR, File.separator);
			fullPath = fullPath.replace("//", File.separator);

			AnySupportLog.v(TAG, String.format("[FileTansfer] send file <path : %s>", fullPath));

			// 사용자에게 파일 보내기 윈도 서브창 요청
			synchronized (mDataSocketUserAgreement) {
				if(mDataSocketUserAgreement.passAgreement == false) {
					mFileTransferListener.onAskUserAgreement(ftCommand.nFTD_FileTransferReq, transferAgreementReqeustCount, getFileNameFromPath(fullPath));
					mDataSocketUserAgreement.wait();
				} else {
					mDataSocketUserAgreement.agreement = true;
				}
			}
			
			if(mDataSocketUserAgreement.agreement) {
				cmd_byte[0] = ftCommand.nFTD_OK;
				mDataSocket.writeFully(cmd_byte);
			} else {
				// Denied while passAgreement is true, that is, the user refused with apply-to-all,
				// so the peer is told to cancel every queued file and not only this one.
				if(mDataSocketUserAgreement.passAgreement) {
					cmd_byte[0] = ftCommand.nFTD_ALL_CANCEL;
				} else {
					cmd_byte[0] = ftCommand.nFTD_CANCEL;
				}
				mDataSocket.writeFully(cmd_byte);
				
				return FILETRANSFER_CANCEL;
			}
			
			mDataSocket.readFully(cmd_byte);
			if(cmd_byte[0] != ftCommand.nFTD_FileTransferReqAck) {
				Thread.interrupted();
				return FILETRANSFER_FAIL;
			}
			
			mFileTransferListener.onFiletransferStart(getFileNameFromPath(fullPath), true, transferAgreementReqeustCount);
			
			// Measured before the resume choice; a resume offset below reduces it so that progress
			// covers only the part still to send.
			long totalFileSize = DataList.GetFileSize(fullPath);
			
			try {
				randFile = new RandomAccessFile(fullPath, "r");
				cmd_byte[0] = ftCommand.nFTD_OK;
				mDataSocket.writeFully(cmd_byte);
			} catch (FileNotFoundException e) {
				cmd_byte[0] = ftCommand.nFTD_ERROR;
				mDataSocket.writeFully(cmd_byte);
				AnySupportLog.v(TAG, String.format("[FileTansfer] Send file <error : %s>", e.toString()));
				Thread.interrupted();
				return FILETRANSFER_FAIL;
			}
					
			mDataSocket.readFully(cmd_byte);
			switch(cmd_byte[0]) {
			// Example: a 10,000-byte file with 4,096 bytes already at the peer seeks to 4,096 and
			// leaves 5,904 to send. Any byte other than continue or ignore sends the whole file
			// from the start.
			case ftCommand.nFTD_FileContinue: // resume from the size already on the peer
				byte[]  filesize = new byte[8];
				mDataSocket.readFully(filesize);
			    long existFiledSize = AnySupportUtil.getLong(filesize, 0);
				randFile.seek(existFiledSize);
				totalFileSize -= existFiledSize;
				break;
			case ftCommand.nFTD_FileIgnore:
				randFile.close();
				randFile = null;
				return FILETRANSFER_CANCEL;
			}
			
			byte[]  buffer = new byte[FILE_BUFFER_SIZE];
			long remainToRead = totalFileSize;
			long totalReceiveSize = 0;
			int readBytes = 0;
			int percentProgress = 0;
			int percentOldProgress = 0;
			
			while (true) {
				// While more than 4,096 bytes remain, full chunks are read; the last chunk gets a
				// buffer sized to the remainder so that the whole-buffer write sends exactly the
				// file's bytes. For 5,904 bytes that is one 4,096-byte chunk, then 1,808 bytes.
				if (remainToRead > FILE_BUFFER_SIZE) {
					readBytes = randFile.read(buffer, 0, FILE_BUFFER_SIZE);
				} else {
					// For an empty file the remainder is 0, so a zero-length read returns 0, one
					// empty write happens and the loop stops at the check below.
					buffer = new byte[(int)remainToRead];
					readBytes = randFile.read(buffer, 0, (int)remainToRead);
				}
				
				if (readBytes == -1) {
					break;
				}
								
				mDataSocket.write(buffer);
				
				remainToRead = remainToRead - readBytes;
				totalReceiveSize = totalReceiveSize + readBytes;
				
				// The guard keeps an empty file from dividing by zero; progress then stays at 0
				// and no progress callback fires.
				if (totalFileSize != 0) {
					percentProgress = (int)(FILE_PERCENT_STEP * totalReceiveSize/totalFileSize);
				}
				
				// Fires only when the integer percentage rises, so there are at most 50 progress
				// callbacks per file.
				if (percentProgress > percentOldProgress) {
					mFileTransferListener.onFiletransferProgress(percentProgress, true);
					percentOldProgress = percentProgress;
				}
				
				if(remainToRead <= 0) {
					break;
				}
			}

			randFile.close();
			randFile = null;
			
			// When CustomResource enables completion messages, the end of the transfer is reported
			// only after the peer confirms it with nFTD_FileTransferComplete.
			if(CustomResource.isUseFileTransferComplete()) {
				mDataSocket.readFully(cmd_byte);
				if(cmd_byte[0] != ftCommand.nFTD_FileTransferComplete) {
					Thread.interrupted();
					return FILETRANSFER_FAIL;
				}
			}
			
			// UI Process
			mFileTransferListener.onFiletransferEnd(getFileNameFromPath(fullPath), fullPath, true);
			mFileTransferListener.onShowMessage(AnySupportProtocol.SystemMessageDefs.system_message_file_down, getFileNameFromPath(fullPath));

			return FILETRANSFER_OK;
		}
	
		/*
		 * Receives a file from the peer and writes it locally.
		 */
		private int receivefile() throws IOException, InterruptedException {
			byte[]      byte_reqCount = new byte[2];
			mDataSocket.readFully(byte_reqCount); // 파일 전송 횟수
			short transferAgreementReqeustCount = AnySupportUtil.getShort(byte_reqCount, 0);
			
			byte[]      byte_size = new byte[2];
			mDataSocket.readFully(byte_size);
			short path_size = AnySupportUtil.getShort(byte_size, 0);
			byte[] byte_path = new byte[path_size];
			mDataSocket.readFully(byte_path);
			
			byte[]      byte_totalFileSize = new byte[8];
			mDataSocket.readFully(byte_totalFileSize);
			long totalFileSize = AnySupportUtil.getLong(byte_totalFileSize, 0);
			
			String fullPath = new String(byte_path, UTF16LE);
			fullPath = fullPath.replace(WINDOW_FILE_SEPARATOR, File.separator);
			fullPath = fullPath.replace("//", File.separator);
			
			AnySupportLog.v(TAG, String.format("[FileTansfer] receive file <path : %s>", fullPath));

			// 사용자에게 파일 읽기 윈도 서브창 요청
			synchronized (mDataSocketUserAgreement) {
				if(mDataSocketUserAgreement.passAgreement == false) {
					mFileTransferListener.onAskUserAgreement(ftCommand.nFTD_FileTransfer, transferAgreementReqeustCount, getFileNameFromPath(fullPath));
					mDataSocketUserAgreement.wait();
				} else {
					mDataSocketUserAgreement.agreement = true;
				}
			}
			
			byte[] value = new byte[1];
			if(mDataSocketUserAgreement.agreement) {
				value[0] = ftCommand.nFTD_OK;
				mDataSocket.writeFully(value);
			} else {
				if(mDataSocketUserAgreement.passAgreement) {
					value[0] = ftCommand.nFTD_ALL_CANCEL;
				} else {
					value[0] = ftCommand.nFTD_CANCEL;
				}
				mDataSocket.writeFully(value);
				return FILETRANSFER_CANCEL;
			}

			// Reads the peer's response byte; only nFTD_FileTransferResponse passes without a log
			// line.
			mDataSocket.readFully(value);
			if(value[0] != ftCommand.nFTD_FileTransferResponse) {
				AnySupportLog.v(TAG, String.format("[FileTansfer] receive file <invalid command : %d>", value[0]));
				Thread.interrupted();
			}
			
			mFileTransferListener.onFiletransferStart(getFileNameFromPath(fullPath), false, transferAgreementReqeustCount);
			
			long existFiledSize = 0;
			try {
				if(isExistFile(fullPath)) {
					// "rws" mode makes each write reach storage with its metadata before
					// returning, so after a dropped connection the partial file's length reflects
					// what arrived and can be offered for resume next time.
					randFile = new RandomAccessFile(fullPath, "rws");
					value[0] = ftCommand.nFTD_FileExist;
					mDataSocket.writeFully(value);
					
					// The current length is sent to the peer, so it can choose where to continue.
					existFiledSize = randFile.length();
					byte[] byte_existFiledSize = new byte[8];
					AnySupportUtil.convertLongToByte(existFiledSize, byte_existFiledSize, 0);
					mDataSocket.writeFully(byte_existFiledSize);
					
					mDataSocket.readFully(value);
					switch(value[0]) {
					// Appends after the existing bytes; existFiledSize stays as sent, so only the
					// difference is read.
					case ftCommand.nFTD_FileContinue: // continue after the existing data
						randFile.seek(randFile.length());
						break;
					case ftCommand.nFTD_FileIgnore:
						randFile.close();
						randFile = null;
						return FILETRANSFER_CANCEL;
					// Truncates the file and resets the offset, so the full size is read again.
					case ftCommand.nFTD_FileOverWrite:
						randFile.setLength(0);
						existFiledSize = 0;
					}
				} else {
					randFile = new RandomAccessFile(fullPath, "rws");
					value[0] = ftCommand.nFTD_OK;
					mDataSocket.writeFully(value);
				}
			} catch (FileNotFoundException e) {
				value[0] = ftCommand.nFTD_ERROR;
				mDataSocket.writeFully(value);
				AnySupportLog.v(TAG, String.format("[FileTansfer] receive file <error : %s>", e.toString()));
				Thread.interrupted();
				return FILETRANSFER_FAIL;
			}
			
			randFile.getFD().sync();
			byte[] buffer = new byte[FILE_BUFFER_SIZE];
			
			// Example: a total of 10,000 bytes with 4,096 already present leaves 5,904 to read;
			// progress starts counting from 4,096, so the first chunk gives 50 * 8192 / 10000 =
			// 40.
			long receiveFileSize = totalFileSize - existFiledSize;
			long remainToRead = receiveFileSize;
			long totalReceiveSize = existFiledSize;
			int fixedBufferSize = FILE_BUFFER_SIZE;
			int percentProgress = 0;
			int percentOldProgress = 0;

			AnySupportLog.v(TAG, String.format("[FileTansfer] Recv file size <totalFileSize : %d><existFiledSize : %d>", totalFileSize, existFiledSize));

			while (remainToRead > 0) {
				int readBytes;
				// Full chunks reuse the zeroed 4,096-byte buffer; the last chunk gets a buffer of
				// exactly the remaining length, so readFully never takes bytes beyond this file
				// off the socket.
				if (remainToRead > fixedBufferSize) {
					readBytes = fixedBufferSize;
					Arrays.fill(buffer, (byte)0);
				} else {
					readBytes = (int)remainToRead;
					buffer = new byte[readBytes];
				}

				mDataSocket.readFully(buffer);
				randFile.write(buffer);
				remainToRead = remainToRead - readBytes;
				totalReceiveSize = totalReceiveSize + readBytes;
				if (totalFileSize != 0) {
					percentProgress = (int)(FILE_PERCENT_STEP * totalReceiveSize/totalFileSize);
				}
				
				if (percentProgress  > percentOldProgress) {
					mFileTransferListener.onFiletransferProgress(percentProgress, false);
					percentOldProgress = percentProgress;
				}
			}
			
			randFile.close();
			randFile = null;
			
			// Sent after the file is closed, so the peer's confirmation comes after the data is on
			// storage.
			if(CustomResource.isUseFileTransferComplete()) {
				value[0] = ftCommand.nFTD_FileTransferComplete;
				mDataSocket.writeFully(value);
			}

			// UI Process
			mFileTransferListener.onFiletransferEnd(getFileNameFromPath(fullPath), fullPath, false);
			mFileTransferListener.onShowMessage(AnySupportProtocol.SystemMessageDefs.system_message_file_up, getFileNameFromPath(fullPath));

			return FILETRANSFER_OK;
		}

		/**
		 * Request: a 2-byte count, then a 2-byte length with the UTF-16LE path. A path without '/'
		 * is joined onto the current directory before backslashes become '/': for example
		 * "Photos\Trip" under "/sdcard/" becomes "/sdcard//Photos/Trip". Consent uses the
		 * folder-receive code and the peer's count.
		 */
		private void CreateDirectory() throws IOException, InterruptedException {
			byte[]   byte_reqCount = new byte[2];
			mDataSocket.readFully(byte_reqCount);
			short transferAgreementReqeustCount = AnySupportUtil.getShort(byte_reqCount, 0);
			
			byte[]   byte_path_size = new byte[2];

			mDataSocket.readFully(byte_path_size);
			short path_size = AnySupportUtil.getShort(byte_path_size, 0);
			byte[] byte_path = new byte[path_size];
			mDataSocket.readFully(byte_path);

			String currentPath = mDirectoryDataList.getPath();
			String path = new String(byte_path, UTF16LE);
			if(!path.contains(DEVICEROOTFOLDER)) {
				path = currentPath + DEVICEROOTFOLDER + path;
			}
			path = path.replace(WINDOW_FILE_SEPARATOR, DEVICEROOTFOLDER);
			
			synchronized (mDataSocketUserAgreement) {
				if(mDataSocketUserAgreement.passAgreement == false) {
					mFileTransferListener.onAskUserAgreement(AnySupportProtocol.FILE_COMMAND_FOLDER_TRANSFER_RECEIVE, transferAgreementReqeustCount, path);
					mDataSocketUserAgreement.wait();
				} else {
					mDataSocketUserAgreement.agreement = true;
				}
			}

			byte[]   value = new byte[1];
			if(mDataSocketUserAgreement.agreement) {
				DataList.CreateDirectory(path);
				value[0] = ftCommand.nFTD_OK;
				mDataSocket.writeFully(value);

				// UI Process
				if (mDataSocketUserAgreement.agreement)
					mFileTransferListener.onShowMessage(AnySupportProtocol.SystemMessageDefs.system_message_add_folder1, path);

			} else {
				value[0] = ftCommand.nFTD_CANCEL;
				mDataSocket.writeFully(value);
			}
		}

		/**
		 * Handles ".." and relative names like commandChangeDirectory, but has no storage-root
		 * shortcut and does not collapse doubled slashes; it replies nFTD_OK or nFTD_ERROR.
		 */
		private void changeDirectory() throws IOException, InterruptedException {
			byte[] byte_path_size = new byte[2];
			mDataSocket.readFully(byte_path_size);
			short path_size = AnySupportUtil.getShort(byte_path_size, 0);
			byte[] byte_path = new byte[path_size];
			mDataSocket.readFully(byte_path);
			
			String currentPath = mDirectoryDataList.getPath();			
			String path = new String(byte_path, UTF16LE);
			
			String fullPath;
			
			if(isParentPath(path)) {
				fullPath = getParentDirPath(currentPath);
			} else {
				fullPath = currentPath + DEVICEROOTFOLDER + path;
			}
			
			mDirectoryDataList.setPath(fullPath);

			byte[] value = new byte[1];
			if(isParentPath(path) || mDirectoryDataList.getPath().equals(fullPath + DEVICEROOTFOLDER)) {
				value[0] = ftCommand.nFTD_OK;
			} else {
				value[0] = ftCommand.nFTD_ERROR;
			}
			mDataSocket.writeFully(value);
		}

		/**
		 * Uses the same 23-byte entry format and nFTD_END terminator as commandSendDirectoryInfo,
		 * but keeps the ".." entry at the root and does not collapse slashes; the current path is
		 * set again before the folder and file lists are read.
		 */
		private void sendDirectoryInfo() throws IOException, InterruptedException {
			AnySupportLog.v(TAG, String.format("[FileTansfer] commandSendDirectoryInfo <start>"));

			String currentPath = mDirectoryDataList.getPath();
			AnySupportLog.v(TAG, String.format("[FileTansfer] commandSendDirectoryInfo <currentPath : %s>", currentPath));
			
			mDirectoryDataList.setPath(currentPath);

			ArrayList<FolderList> folderList = mDirectoryDataList.getFolderList();
			byte[] sendPacket = new byte[23]; // type(1) + attribute(4) + size(8) + date(8) + length(2)
			for (FolderList folderinfo : folderList) {
				byte[] byte_name = folderinfo.getName().getBytes(UTF16LE);
				int attribute = 16; // folder
				long size = 0;
				long date = folderinfo.getDate() / 1000;

				int packetIndex = 0;
				sendPacket[packetIndex] = 0;
				packetIndex += 1;

				AnySupportUtil.convertIntToByte(attribute, sendPacket, packetIndex);
				packetIndex += 4;

				AnySupportUtil.convertLongToByte(size, sendPacket, packetIndex);
				packetIndex += 8;

				AnySupportUtil.convertLongToByte(date, sendPacket, packetIndex);
				packetIndex += 8;

				short nameLength = (short) byte_name.length;
				AnySupportUtil.convertShortToByte(nameLength, sendPacket, packetIndex);
				packetIndex += 2;

				mDataSocket.writeFully(sendPacket);
				mDataSocket.writeFully(byte_name);
			}

			ArrayList<FileList> fileList = mDirectoryDataList.getFileList();
			for (FileList filinfo : fileList) {
				byte[] byte_name = filinfo.getName().getBytes(UTF16LE);
				int attribute = 128; // file
				long size = filinfo.getSize();
				long date = filinfo.getDate() / 1000;

				int packetIndex = 0;
				sendPacket[packetIndex] = 0;
				packetIndex += 1;

				AnySupportUtil.convertIntToByte(attribute, sendPacket, packetIndex);
				packetIndex += 4;

				AnySupportUtil.convertLongToByte(size, sendPacket, packetIndex);
				packetIndex += 8;

				AnySupportUtil.convertLongToByte(date, sendPacket, packetIndex);
				packetIndex += 8;

				short nameLength = (short) byte_name.length;
				AnySupportUtil.convertShortToByte(nameLength, sendPacket, packetIndex);
				packetIndex += 2;

				mDataSocket.writeFully(sendPacket);
				mDataSocket.writeFully(byte_name);
			}

			// end of list marker
			sendPacket = new byte[23];
			sendPacket[0] = ftCommand.nFTD_END;
			mDataSocket.writeFully(sendPacket);

			AnySupportLog.v(TAG, String.format("[FileTansfer] commandSendDirectoryInfo <end>"));
		}
	}
}
