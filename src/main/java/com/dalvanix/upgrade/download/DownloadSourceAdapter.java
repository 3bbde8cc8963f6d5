/*
 * Holds the mutable byte counts and the target path behind DownloadSource; only the adapter in
 * this package sets the counts.
 */
package com.dalvanix.upgrade.download;

import java.io.File;

public class DownloadSourceAdapter implements DownloadSource {

    private int mSoFarBytes;
    /**
     * Before the first callback this starts at 1, so totalBytes() never reports 0 at that point.
     */
    private int mTotalBytes = 1;
    private String mFile;

    DownloadSourceAdapter(String filePath) {
        this.mFile = filePath;
    }

    void setSoFarBytes(int soFarBytes) {
        this.mSoFarBytes = soFarBytes;
    }

    void setTotalBytes(int totalBytes) {
        this.mTotalBytes = totalBytes;
    }

    @Override
    public int soFarBytes() {
        return mSoFarBytes;
    }

    @Override
    public int totalBytes() {
        return mTotalBytes;
    }

    @Override
    public int progress() {
        // Widening to long keeps soFar*100 from overflowing; for example, 512 of 2048 gives
        // 51200/2048 = 25, and a total of zero or less gives 0.
        return mTotalBytes > 0 ? (int) ((long) mSoFarBytes * 100 / mTotalBytes) : 0;
    }

    @Override
    public File file() {
        return new File(mFile);
    }
}
