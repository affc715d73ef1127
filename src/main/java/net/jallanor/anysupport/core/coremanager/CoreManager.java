package net.jallanor.anysupport.core.coremanager;

// SHELL (coordinator): compiles only; the session engine (issue 3) writes it.
public abstract class CoreManager {

    public interface CoreManagerListener {
        void onCoreEventManagerPrepareResult(boolean result);

        void onLollipopScreenChanged(byte[] pixels, int imgFormat, int image_width, int image_length);
    }

    public void prepare() {
    }

    public void installApplication(String body) {
    }

    public void release() {
    }
}
