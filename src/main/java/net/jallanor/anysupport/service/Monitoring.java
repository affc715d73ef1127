/*
 * Watches two things for a listener: speakerphone state, polled once a second on a background
 * thread, and new files in the screenshot directory, observed only when the capture method is
 * SCREEN_CAPTURE_NOT_PERMITTED. start launches the poll thread and, in that case, the observer.
 * stop interrupts the thread, waits up to 3 seconds, stops the observer and makes a fresh thread
 * so start can run again. Each new screenshot is decoded, scaled, JPEG-compressed and handed to
 * onScreenShotUpdated, once or every time depending on the monitor type.
 */
package net.jallanor.anysupport.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.FileObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

public class Monitoring {
    private final static String TAG = "PARK";

    private MonitoringListener mMonitoringListener;

    private MonitoringThread mMonitoringThread;

    private Context mContext;

    /**
     * Seeded in the constructor, so the first poll reports only a change made since this object
     * was built.
     */
    private boolean mOldSpeakerphoneStatus;



    private NewScreenshotObserver mFileObserver;
    private boolean mFileObserverStarted;

    /**
     * Built once when the class loads, from the external storage root followed by the Pictures
     * directory and Screenshots.
     */
    private final static String SCREENSHOT_PATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots";

    /**
     * NONE ignores new files, ONCE sends one image and then resets to NONE, and CONINUE sends an
     * image for each new file.
     */
    private ScreenshotMonitorType mScreenshotMonitorType = ScreenshotMonitorType.NONE;

    /**
     * A value of 0 in either dimension makes imagePathToByte fall back to half the image size.
     */
    private  int mViewerWidth;
    private int mViewerHeight;


    public enum ScreenshotMonitorType {NONE, ONCE, CONINUE};

    public interface MonitoringListener {
        void onSpeakPhoneStatusChanged(boolean speakphoneStatus);
        void onScreenShotUpdated(byte[] bytesScreenshot);
    }

    public Monitoring(Context context, MonitoringListener listener) {

        mMonitoringListener = listener;
        mContext = context;

        mOldSpeakerphoneStatus = AnySupportUtil.isSpeakerphoneOn(mContext);

        mMonitoringThread = new MonitoringThread();

        mFileObserver = new NewScreenshotObserver(SCREENSHOT_PATH);
        mFileObserverStarted = false;
    }

    public void setScreenshotMonitorType(ScreenshotMonitorType type) {
        mScreenshotMonitorType = type;
    }

    public void setViewerWindowSize(int width, int height) {
        mViewerWidth = width;
        mViewerHeight = height;
    }


    public void start() {

        // A Thread can be started only once, so the check avoids IllegalThreadStateException on a
        // repeated start while the thread runs.
        if (!mMonitoringThread.isAlive()) {
            mMonitoringThread.start();
        }

        AnySupportProperties anySupportProperties = AnySupportProperties.getInstance();
        // The flag records that watching began, so stop calls stopWatching only when startWatching
        // was called.
        if (anySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED) {
            mFileObserverStarted = true;
            mFileObserver.startWatching();
        }
    }

    public void stop() {
        // The interrupt ends the poll loop, including a thread asleep in Thread.sleep, and join
        // waits at most 3000 ms for it to finish.
        mMonitoringThread.interrupt();
        try {
            mMonitoringThread.join(3000);
        } catch (InterruptedException e) {
            AnySupportLog.v(TAG, String.format("[Main] Stop App Access Manager Thread <error : %s>", e.toString()));
        }

        if (mFileObserverStarted == true) {
            mFileObserverStarted = false;
            mFileObserver.stopWatching();
        }
        // A finished Thread cannot be restarted, so a new one lets a later start() begin polling
        // again.
        mMonitoringThread = new MonitoringThread();
    }


    private class MonitoringThread extends Thread {

        public void run() {
            try {
                // An interrupt during the sleep throws InterruptedException, which also leaves the
                // loop.
                while (!Thread.currentThread().isInterrupted()) {
                    checkSpeakerPhonestatusChanged();
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                AnySupportLog.v(TAG, String.format("[Main] MonitoringThread <error : %s>", e.toString()));
            }
        }
    }



    private class NewScreenshotObserver extends FileObserver {

        NewScreenshotObserver(String path) {
            // Only CREATE events are reported; the new file may still be incomplete, which the
            // retries in imagePathToByte absorb.
            super(path, FileObserver.CREATE);
            AnySupportLog.d(TAG, String.format("[Main] NewScreenshotObserver %s", path));
        }

        @Override
        public void onEvent(int event, String fileName) {
            AnySupportLog.d(TAG, String.format("[Main] Detected new file added %s", fileName));
            // fileName is relative to the watched directory, so it is joined to SCREENSHOT_PATH.
            String imageFilePath = SCREENSHOT_PATH + File.separator + fileName;

        synchronized (NewScreenshotObserver.this) {
                // ONCE resets to NONE only after an image was sent, so a file that never decodes
                // leaves it set for the next file.
                if (mScreenshotMonitorType == ScreenshotMonitorType.ONCE) {

                    // The retry loop can hold this callback for about 10 seconds, 20 tries of 500
                    // ms each.
                    byte[] byteImage = imagePathToByte(imageFilePath, mViewerWidth, mViewerHeight);
                    if (byteImage != null) {
                        mMonitoringListener.onScreenShotUpdated(byteImage);
                        mScreenshotMonitorType = ScreenshotMonitorType.NONE;
                    }
                } else if (mScreenshotMonitorType == ScreenshotMonitorType.CONINUE) {
                    byte[] byteImage = imagePathToByte(imageFilePath, mViewerWidth, mViewerHeight);
                    if (byteImage != null) {
                        mMonitoringListener.onScreenShotUpdated(byteImage);
                    }
                }
            }
        }
    }

    private void checkSpeakerPhonestatusChanged() {
        boolean currentSpeakerphoneStatus = AnySupportUtil.isSpeakerphoneOn(mContext);
        // Only transitions are reported: off, on, on gives one callback with true.
        if (currentSpeakerphoneStatus != mOldSpeakerphoneStatus) {
            mMonitoringListener.onSpeakPhoneStatusChanged(currentSpeakerphoneStatus);
            mOldSpeakerphoneStatus = currentSpeakerphoneStatus;
        }
    }

    private byte[] imagePathToByte(String filePath, int viewerWidth, int viewerHeight) {

        boolean complete = false;
        int failCount = 0;

        // Retry until the screenshot file is readable and decodable, at most 20 times
        while(complete == false) {

            // Each attempt sleeps first, so 20 failures cost about 10 seconds before null is
            // returned.
            if (failCount == 20) {
                return null;
            }

            try {
                // The pause before each read gives the writer time to finish the file.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AnySupportLog.v(TAG, String.format("[Main] Image Captured <image : %s>", e.toString()));
            }

            complete = canFileRead(filePath);
            if (complete) {
                Bitmap image = BitmapFactory.decodeFile(filePath);
                // A readable but partly written file can decode to null or an empty bitmap, and it
                // counts as a failed attempt.
                if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
                    complete = false;
                    failCount++;
                    continue;
                }

                // For example, a 1080x2340 screenshot with no viewer size is scaled to 540x1170.
                if (viewerWidth == 0 || viewerHeight == 0) {
                    viewerWidth = image.getWidth() / 2;
                    viewerHeight = image.getHeight() / 2;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is scaled to exactly the viewer size, so its aspect ratio changes
                // when the viewer's differs from the screenshot's.
                image = Bitmap.createScaledBitmap(image, viewerWidth, viewerHeight, true);
                // JPEG at quality 50 keeps the byte array small at the cost of image detail.
                image.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                return stream.toByteArray();
            }
            failCount++;
        }
        return null;
    }

    private boolean canFileRead(String path) {
        return new File(path).canRead();
    }

}
