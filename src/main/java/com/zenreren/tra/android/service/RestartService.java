package com.zenreren.tra.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Fired by the restart alarm that TRAMainService sets when it is destroyed while auto-login is on:
 * starts the service again in auto-run mode.
 */
public class RestartService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PARK", "RestartService onReceive : " + intent.getAction());
        Intent serviceIntent = new Intent(context, TRAMainService.class);
        serviceIntent.putExtra("FLAG_AUTO_RUN", true);
        context.startService(serviceIntent);
    }
}
