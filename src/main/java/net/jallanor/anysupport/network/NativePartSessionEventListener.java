package net.jallanor.anysupport.network;

public interface NativePartSessionEventListener {
	public void onCTOSReady ();
	public void onConnected (short width);
	public void onDisconnected ();
	public void onAbnormalDisconnected ();
	public void onConnectFail ();
	public void onSegmentFail ();
	public void onReconnectFail ();
	public void onViewerSizeChanged (int width, int height);
	/**
	 * Width is a short while height is an int, and isInvited arrives as an int, not a boolean.
	 */
	public void onScreenRotateByAgent (short width, int height, int isInvited);
	public void onSessionInviteConnected (short width);
	public void onSessionInviteConnectFail (short width);
}
