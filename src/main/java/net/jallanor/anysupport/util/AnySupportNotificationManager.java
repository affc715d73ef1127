package net.jallanor.anysupport.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.jallanor.anysupport.filetransfer.FileManagerReceiver;

/**
 * The app's notifications: the hidden foreground one, the connection one and the file transfer
 * progress one, which ends as completed (a tap opens the file), failed or cancelled.
 */
public class AnySupportNotificationManager {

    private static final String CHANNEL_ID = "anysupport";
    private static final int CONNECTION_NOTIFICATION_ID = 1;
    private static final int FILETRANSFER_NOTIFICATION_ID = 2;

    /**
     * FileTransfer reports progress from 0 to 50.
     */
    private static final int FILETRANSFER_PROGRESS_MAX = 50;

    /**
     * Kept from showFiletransferProgressNotification, so that updates keep its title and text.
     */
    private static Notification.Builder sFiletransferBuilder;

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification.Builder getBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID, "AnySupport", NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(context, CHANNEL_ID);
        }
        return new Notification.Builder(context);
    }

    public static void startHiddenForground(Service service, int startId) {
        Notification notification = getBuilder(service)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setPriority(Notification.PRIORITY_MIN)
                .build();
        service.startForeground(startId, notification);
    }

    public static void dismissConnectionNotification(Context context) {
        getManager(context).cancel(CONNECTION_NOTIFICATION_ID);
    }

    public static void dismissFiletransferNotification(Context context) {
        getManager(context).cancel(FILETRANSFER_NOTIFICATION_ID);
    }

    public static void showFiletransferProgressNotification(Context context, String fileName, boolean isSend, int fileCount) {
        sFiletransferBuilder = getBuilder(context)
                .setSmallIcon(isSend ? android.R.drawable.stat_sys_upload : android.R.drawable.stat_sys_download)
                .setContentTitle(isSend ? "Sending file" : "Receiving file")
                .setContentText(fileCount > 1 ? fileName + " (" + fileCount + " files)" : fileName)
                .setOngoing(true)
                .setProgress(FILETRANSFER_PROGRESS_MAX, 0, false);
        getManager(context).notify(FILETRANSFER_NOTIFICATION_ID, sFiletransferBuilder.build());
    }

    public static void updateFiletransferProgressNotification(Context context, int progress, boolean isSend) {
        if (sFiletransferBuilder == null) {
            showFiletransferProgressNotification(context, "", isSend, 1);
        }
        sFiletransferBuilder.setProgress(FILETRANSFER_PROGRESS_MAX, progress, false);
        getManager(context).notify(FILETRANSFER_NOTIFICATION_ID, sFiletransferBuilder.build());
    }

    /**
     * A tap sends FileManagerReceiver's broadcast with the file's path, and the receiver opens the
     * file.
     */
    public static void completeFiletransferProgressNotification(Context context, String fileName, String filePath, boolean isSend) {
        Intent intent = new Intent(FileManagerReceiver.FILE_TRANSFER_INTENT);
        intent.setClass(context, FileManagerReceiver.class);
        intent.putExtra("file_path", filePath);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);

        showFiletransferResult(context, isSend ? android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_sys_download_done,
                isSend ? "File sent" : "File received", fileName, pendingIntent);
    }

    public static void failedFiletransferProgressNotification(Context context, boolean isSend) {
        showFiletransferResult(context, android.R.drawable.stat_notify_error,
                isSend ? "Sending file failed" : "Receiving file failed", null, null);
    }

    public static void canceledFiletransferProgressNotification(Context context, boolean isSend) {
        showFiletransferResult(context, android.R.drawable.stat_notify_error,
                isSend ? "Sending file cancelled" : "Receiving file cancelled", null, null);
    }

    private static void showFiletransferResult(Context context, int icon, String title, String text, PendingIntent contentIntent) {
        sFiletransferBuilder = null;
        Notification notification = getBuilder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        getManager(context).notify(FILETRANSFER_NOTIFICATION_ID, notification);
    }
}
