/*
 * Callback receiving the integer signals that AddonNative forwards from its onAddonSignalEvent.
 */
package net.jallanor.anysupport.addon;

public interface AddonNativeListener {
    void onAddonSignalEvent(int signal);
}
