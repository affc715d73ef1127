package net.jallanor.anysupport.addoption;

/**
 * type is passed as an int, and message holds the chat text.
 */
public interface TextChatEventListener {
    /**
     * TextChat(Chatting) Activity(window)가 Show or Hide가 되었을 때 발생되는 callback 함수
     */
    void onTextChatShow(int type,String message);
}
