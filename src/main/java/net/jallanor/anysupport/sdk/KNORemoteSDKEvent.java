/*
 * Callbacks raised from the service's replies; KNORemoteSDK passes 0 as every int argument.
 */
package net.jallanor.anysupport.sdk;

public interface KNORemoteSDKEvent {
	void OnInitSuccess(int error);
	void OnInitFail(int error);
	void OnConnectSuccess(int error);
	void OnConnectFail(int error);
	void onDisconnect(int error);
	void onDisconnectByAgent(int error);
	void onCTOSReady();
}
