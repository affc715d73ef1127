/*
 * Shows and removes one ongoing notification under a fixed id, so calling show again replaces the
 * existing notification instead of adding another. On Android O and later, it creates a
 * low-importance channel before building the notification.
 */
package com.zenreren.tra.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenreren.tra.R;

/**
 * The notification that shows while the agent runs for its group.
 */
public class TRANotificationManager {

    /**
     * show and dismiss must use the same id so that cancel removes the notification that show
     * posted.
     */
    private static final int CONNECTION_NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "tra_connection";

    @SuppressWarnings("deprecation")
    public static void showConnectionNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels are required from API 26 on; creating one that already exists with the same id
        // is allowed, so this runs on every show.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.tra_app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before O, the constructor without a channel is used; this is why the method carries
            // SuppressWarnings.
            builder = new Notification.Builder(context);
        }
        // setOngoing keeps the user from swiping the notification away; only
        // dismissConnectionNotification removes it.
        builder.setSmallIcon(R.drawable.ic_launcher_tra)
                .setContentTitle(context.getString(R.string.tra_app_name))
                .setContentText(context.getString(R.string.tra_agent_running))
                .setOngoing(true);
        manager.notify(CONNECTION_NOTIFICATION_ID, builder.build());
    }

    public static void dismissConnectionNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Has no effect if the notification is not showing.
        manager.cancel(CONNECTION_NOTIFICATION_ID);
    }
}
