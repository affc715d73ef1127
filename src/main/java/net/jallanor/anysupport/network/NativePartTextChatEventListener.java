package net.jallanor.anysupport.network;

public interface NativePartTextChatEventListener {
	/**
	 * The agent message arrives as text, while onSystemMessage gets only a packet length.
	 */
	public void onAgentMessage (String strMessage);
	public void onSystemMessage (int nPacketLength);
	public void onTextChat (int nPacketLength, String sendMessage);
}
