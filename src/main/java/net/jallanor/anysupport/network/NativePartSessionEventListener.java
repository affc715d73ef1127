/*
 * Session lifecycle callbacks covering readiness, connection, normal and abnormal disconnects,
 * three failure kinds, viewer resizing, agent-driven rotation and invite results; none returns a
 * value.
 */
package net.jallanor.anysupport.network;

public interface NativePartSessionEventListener {
	public void onCTOSReady ();
	public void onConnected (short mobileSetting);
	public void onDisconnected ();
	public void onAbnormalDisconnected ();
	public void onConnectFail ();
	public void onSegmentFail ();
	public void onReconnectFail ();
	public void onViewerSizeChanged (int width, int height);
	/**
	 * agentID is a short while rotateType and angle are ints.
	 */
	public void onScreenRotateByAgent (short agentID, int rotateType, int angle);
	public void onSessionInviteConnected (short agentID);
	public void onSessionInviteConnectFail (short agentID);
}
