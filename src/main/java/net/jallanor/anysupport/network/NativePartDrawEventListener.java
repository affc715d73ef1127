/*
 * Drawing callbacks; the laser pointer passes key-up as a byte while onTouchEvent uses a boolean.
 */
package net.jallanor.anysupport.network;

public interface NativePartDrawEventListener {
	public void onLaserPointer (byte isKeyUp, short x, short y);
	public void onWhiteBoard (byte type, short x, short y, short x1, short y1, int penSize, int penColor);
	public void onTouchEvent (boolean isKeyUp, short x, short y);
}
