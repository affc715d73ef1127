package net.jallanor.anysupport.network;

public interface NativePartFileTransferListener {
	/**
	 * Only the packet length is passed, with no file details.
	 */
	public void onFileTransferStart (int nPacketLength);
}
