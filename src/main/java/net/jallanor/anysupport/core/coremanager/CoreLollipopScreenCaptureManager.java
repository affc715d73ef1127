package net.jallanor.anysupport.core.coremanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

/**
 * Screen capture through MediaProjection. prepare() only checks that the platform has it; the
 * capture starts with the user's consent, which DialogActivity (type 2) asks for and hands on to
 * startScreenCapture. Each frame goes to the listener as RGBA_8888 rows without padding.
 */
public class CoreLollipopScreenCaptureManager extends CoreManager {

    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    private HandlerThread mCaptureThread;

    public CoreLollipopScreenCaptureManager(Context context, CoreManagerListener listener) {
        super(context, listener);
    }

    @Override
    public void prepare() {
        mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mCoreManagerListener.onCoreEventManagerPrepareResult(mMediaProjectionManager != null);
    }

    /**
     * resultCode and data are the consent screen's answer. Returns false when it grants no
     * projection.
     */
    public boolean startScreenCapture(int resultCode, Intent data) {
        release();

        if (mMediaProjectionManager == null || data == null) {
            return false;
        }
        mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        if (mMediaProjection == null) {
            return false;
        }

        AnySupportProperties anySupportProperties = AnySupportProperties.getInstance();
        Point size = AnySupportUtil.getDeviceRealSize(mContext);
        final int width = (int) (size.x * anySupportProperties.mScreenCaptureScale);
        final int height = (int) (size.y * anySupportProperties.mScreenCaptureScale);

        mCaptureThread = new HandlerThread("ScreenCapture");
        mCaptureThread.start();
        Handler handler = new Handler(mCaptureThread.getLooper());

        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                byte[] pixels = new byte[width * height * 4];
                // Rows may be padded to rowStride; each is copied without its padding.
                for (int row = 0; row < height; row++) {
                    buffer.position(row * plane.getRowStride());
                    buffer.get(pixels, row * width * 4, width * 4);
                }
                image.close();
                mCoreManagerListener.onLollipopScreenChanged(pixels, PixelFormat.RGBA_8888, width, height);
            }
        }, handler);

        mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                AnySupportLog.v(TAG, "[Core] MediaProjection stopped");
            }
        }, handler);
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("AnySupport", width, height,
                mContext.getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, handler);

        anySupportProperties.mLollipopScreenCaptureStarted = true;
        return true;
    }

    @Override
    public void release() {
        AnySupportProperties.getInstance().mLollipopScreenCaptureStarted = false;

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mCaptureThread != null) {
            mCaptureThread.quit();
            mCaptureThread = null;
        }
    }
}
