package net.jallanor.anysupport.network;

public interface NativePartFileTransferListener {
	/**
	 * Only the agent id is passed, with no file details.
	 */
	public void onFileTransferStart (int agentID);
}
