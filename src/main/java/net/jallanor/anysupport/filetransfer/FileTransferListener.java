/*
 * Callbacks through which file-transfer progress reaches the app: socket connect and disconnect
 * events, requests for user agreement, messages to show, and the start, progress, end, failure or
 * cancel of a transfer. FileTransferManager implements it and passes itself to FileTransfer when
 * constructed.
 */
package net.jallanor.anysupport.filetransfer;

public interface FileTransferListener {
	
	public void onCommandSocketConnectResult(boolean successfulConnected);
	
	public void onCommandSocketDisconnected();
	
	public void onDataSocketDisconnected();
	
	public void onAskUserAgreement(int type, int fileCount, String firstFileName);

	
	public void onAskUserAgreement(int type, int fileCount, String firstFileName, String secondFileName);
	
	public void onShowMessage(int type, String message);
	
	public void onShowMessage(int type, String firstMessage, String secondMessage);
	
	public void onFiletransferStart(String firstFileName, boolean isSend, int fileCount);
	
	public void onFiletransferProgress(int progress, boolean isSend);
	
	public void onFiletransferEnd(String firstFileName, String targetFolder, boolean isSend);

	public void onFiletransferFail(boolean isSend);

	public void onFiletransferCancel(boolean isSend);

}
