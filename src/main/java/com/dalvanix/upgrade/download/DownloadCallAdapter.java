package com.dalvanix.upgrade.download;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Wraps one FileDownloader task and passes its callbacks to LiveData. download() builds the task
 * and a shared DownloadSourceAdapter. The listener updates byte counts on the adapter and posts it
 * to whichever LiveData observers have been registered through progress(), completed() or error().
 * Call download() before start() or stop(), and register observers before start() so that early
 * events are not dropped.
 */
public final class DownloadCallAdapter implements DownloadCall {

    /**
     * Each LiveData is created only when its first observer is registered; until then the listener
     * skips posting to it.
     */
    private MutableLiveData<DownloadSource> mProgressLiveData;
    private MutableLiveData<DownloadSource> mCompletedLiveData;
    private MutableLiveData<DownloadSource> mErrorLiveData;

    /**
     * A single object is reused for every event, so each post hands observers the same instance,
     * holding its latest counts.
     */
    private DownloadSourceAdapter mDownloadSource;

    private BaseDownloadTask mDownloader;

    public DownloadCallAdapter() {
    }

    public void download(String path, String url) {
        this.mDownloadSource = new DownloadSourceAdapter(path);
        // The task asks for about 100 progress callbacks over the transfer and updates speed at
        // most every 100 ms.
        this.mDownloader = FileDownloader.getImpl().create(url)
                .setPath(path)
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(100)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        mDownloadSource.setSoFarBytes(soFarBytes);
                        mDownloadSource.setTotalBytes(totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        mDownloadSource.setSoFarBytes(soFarBytes);
                        mDownloadSource.setTotalBytes(totalBytes);
                        // postValue delivers on the main thread, and posts that arrive before
                        // delivery collapse into one, so observers may not see every step.
                        if (mProgressLiveData != null) {
                            mProgressLiveData.postValue(mDownloadSource);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The byte counts are not refreshed here, so they keep whatever the last
                        // pending, progress or paused callback set.
                        if (mCompletedLiveData != null) {
                            mCompletedLiveData.postValue(mDownloadSource);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        mDownloadSource.setSoFarBytes(soFarBytes);
                        mDownloadSource.setTotalBytes(totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The Throwable is not passed on; observers get only the source, with the
                        // last counts it recorded.
                        if (mErrorLiveData != null) {
                            mErrorLiveData.postValue(mDownloadSource);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                });
    }

    @Override
    public void start() {
        // This needs download() to have run first, because mDownloader is only set there.
        this.mDownloader.start();
    }

    @Override
    public void stop() {
        // This pauses the task instead of cancelling it, and the paused callback records the
        // counts reached.
        this.mDownloader.pause();
    }

    public DownloadCall progress(LifecycleOwner owner, Observer<DownloadSource> observer) {
        if (mProgressLiveData == null) {
            this.mProgressLiveData = new MutableLiveData<>();
        }
        // Several observers can share one LiveData, and a newly active observer is sent the latest
        // posted value.
        this.mProgressLiveData.observe(owner, observer);
        return this;
    }

    public DownloadCall completed(LifecycleOwner owner, Observer<DownloadSource> observer) {
        if (mCompletedLiveData == null) {
            this.mCompletedLiveData = new MutableLiveData<>();
        }
        this.mCompletedLiveData.observe(owner, observer);
        return this;
    }

    public DownloadCall error(LifecycleOwner owner, Observer<DownloadSource> observer) {
        if (mErrorLiveData == null) {
            this.mErrorLiveData = new MutableLiveData<>();
        }
        this.mErrorLiveData.observe(owner, observer);
        return this;
    }

    @Override
    public DownloadCall setDownloadListener() {
        return null;
    }
}
