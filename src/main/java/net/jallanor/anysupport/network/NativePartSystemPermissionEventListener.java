/*
 * Single callback taking a packet length and an int isStartRequest value.
 */
package net.jallanor.anysupport.network;

public interface NativePartSystemPermissionEventListener {
	public void onStopApplication (int nPacketLength, int isStartRequest);
}
