package net.jallanor.anysupport.network;

public interface NativePartTextChatEventListener {
	/**
	 * The agent message arrives as text, while onSystemMessage gets only a command.
	 */
	public void onAgentMessage (String strMessage);
	public void onSystemMessage (int command);
	public void onTextChat (int chatType, String message);
}
