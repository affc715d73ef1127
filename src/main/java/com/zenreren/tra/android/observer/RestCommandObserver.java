package com.zenreren.tra.android.observer;

import android.os.Message;

/**
 * Gets the answers of restful.Api on the main thread.
 */
public interface RestCommandObserver {
    void restUpdate(short command, String responseBody, Message msg);
}
