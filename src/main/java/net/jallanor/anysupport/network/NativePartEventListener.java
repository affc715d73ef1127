/*
 * One callback that delivers each received event as a raw byte array.
 */
package net.jallanor.anysupport.network;

public interface NativePartEventListener {
	public void onNativePartEventReceived (byte[] bData);
}
