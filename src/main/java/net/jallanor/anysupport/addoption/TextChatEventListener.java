package net.jallanor.anysupport.addoption;

/**
 * state is passed as an int, and roomname names the chat room.
 */
public interface TextChatEventListener {
    /**
     * TextChat(Chatting) Activity(window)가 Show or Hide가 되었을 때 발생되는 callback 함수
     */
    void onTextChatShow(int state,String roomname);
}
