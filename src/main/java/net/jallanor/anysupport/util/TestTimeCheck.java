/*
 * Times an interval with the wall clock: call start, then end; result gives seconds, so 1500 ms
 * reads 1.5.
 */
package net.jallanor.anysupport.util;

public class TestTimeCheck {
    private long mStarTime;
    private long mEndTime;

    public void start() {
        mStarTime = System.currentTimeMillis();
    }

    public void end() {
        mEndTime = System.currentTimeMillis();
    }

    public double result() {
        return (double)(mEndTime - mStarTime)/1000.0;
    }
}
