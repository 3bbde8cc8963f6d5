package com.dalvanix.screen.view;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSeriesClickListener implements View.OnClickListener {
    /**
     * A callback in which to implement the click
     *
     * @param v :click view
     */
    public abstract void click(View v);

    /**
     * The click events count you want to handle
     */
    int COUNTS = 5;

    public int getCOUNTS() {
        return COUNTS;
    }

    public void setCOUNTS(int COUNTS) {
        this.COUNTS = COUNTS;
        mHits = new long[COUNTS];
    }

    public long getDURATION() {
        return DURATION;
    }

    public void setDURATION(long DURATION) {
        this.DURATION = DURATION;
    }

    /**
     * Time span in milliseconds within which the clicks must happen
     */
    long DURATION = 1000;

    /**
     * Timestamps of the most recent clicks
     */
    long[] mHits = new long[COUNTS];

    /**
     * @return true when the recorded clicks all happened within DURATION
     */
    public boolean exitAfterMany() {
        // Shift every timestamp one slot left, dropping the oldest, so the newest click goes in
        // the last slot.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Compares the newest click with the oldest one kept. With 5 slots and DURATION 1000, the
        // callback runs only if the 5th-latest click was at most 1000 ms ago.
        if (mHits[mHits.length - 1] - mHits[0] <= DURATION) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (exitAfterMany())
            click(v);
    }
}
