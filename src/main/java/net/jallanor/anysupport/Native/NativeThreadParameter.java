/*
 * Plain mutable holder of connection, encryption and screen-capture settings; it has no methods,
 * so any field left unset keeps its Java default of null or zero.
 */
package net.jallanor.anysupport.Native;

import net.jallanor.anysupport.addon.ScreenFormatData;

public class NativeThreadParameter {
    public String mNativeLibraryDir;
    public String mAp2pIP;
    public ScreenFormatData mScreenformatData;
    public int	mRotationAngle;
    public int 	mUseCrypt;	//This is not BOOLEAN
    public int 	mReconnectSession;
    public int 	mConnectionType;
    public int 	mServerNum;
    public int 	mAp2pPort;
    public int mAddonSupported;
    public int mLollipopScreenShotSupported;
}
