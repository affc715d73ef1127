package com.zenreren.tra.android.data;

/**
 * Process-wide state of the second app, shared by its screens and TRAMainService.
 */
public class TRAProperties {

    private static TRAProperties sInstance;

    private boolean isActivityRun = false;
    private boolean isPassSplash = false;
    private boolean isAutoRun = false;
    private boolean initAutoRunState = false;

    private TRAProperties() {}

    public static synchronized TRAProperties getInstance() {
        if(sInstance == null) {
            sInstance = new TRAProperties();
        }
        return sInstance;
    }

    public void setIsActivityRun(boolean isRun) {
        isActivityRun = isRun;
    }

    /**
     * Set by the splash screen when it hands over to the login screen, which then may sign in by
     * itself once.
     */
    public boolean getIsPassSplash() {
        return isPassSplash;
    }

    public void setIsPassSplash(boolean isPass) {
        isPassSplash = isPass;
    }

    public void setIsAutoRun(boolean isRun) {
        isAutoRun = isRun;
    }

    public void setInitAutoRunState(boolean isRun) {
        initAutoRunState = isRun;
    }
}
