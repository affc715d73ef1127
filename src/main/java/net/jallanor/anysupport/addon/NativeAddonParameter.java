package net.jallanor.anysupport.addon;

/**
 * Parameter of AddonNative.init, read by the native addon library. The Java side sets no field
 * of it.
 */
public class NativeAddonParameter {
}
