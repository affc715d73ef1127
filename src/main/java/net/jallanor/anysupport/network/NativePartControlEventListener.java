/*
 * Input callbacks: keys arrive as int codes or strings, single touches as a key-up flag with short
 * coordinates, and multi-touch as an int action, a point count and two points.
 */
package net.jallanor.anysupport.network;

public interface NativePartControlEventListener {
	public void onSystemKeyEvent (int keyCode);
	public void onKeyEvent (String strCode);
	public void onCuttextPasteEvent (int agentID);
	public void onKeyEventCapital (int keyCode);
	public void onKeyDownUpEvent (int keyCode);
	public void onInputTextPasteEvent (String strInput);
	public void onTouchEvent (boolean isKeyUp, short x, short y);
	public void onKeyEventLong (int keyCode);
	public void onScreenControl (int direction);
	public void onMultiTouch (int action, int pointCount, int x1, int y1, int x2, int y2);
}
