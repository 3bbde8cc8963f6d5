/*
 * A read-only view of a download's byte counts, percentage and file.
 */
package com.dalvanix.upgrade.download;

import java.io.File;

public interface DownloadSource {

    int soFarBytes();

    int totalBytes();

    int progress();

    File file();
}
