/*
 * A handle for one download: start or pause it, and register lifecycle-bound observers for
 * progress, completion and error; each registration returns the call so they can be chained.
 */
package com.dalvanix.upgrade.download;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public interface DownloadCall {
    void start();
    void stop();
    DownloadCall progress(LifecycleOwner owner, Observer<DownloadSource> observer);
    DownloadCall completed(LifecycleOwner owner, Observer<DownloadSource> observer);
    DownloadCall error(LifecycleOwner owner, Observer<DownloadSource> observer);
    DownloadCall setDownloadListener();
}
