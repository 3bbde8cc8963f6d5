/*
 * Creates one shared instance that sets up FileDownloader on first use, and builds download calls
 * that save a URL into a subfolder of the app's storage directory. The returned call is not yet
 * running: register observers on it, then call start().
 */
package com.dalvanix.upgrade.download;

import android.content.Context;

import com.dalvanix.common.utils.FileUtil;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownLoadUtil {

    private static DownLoadUtil downLoadUtil;

    /**
     * This is not synchronized, and only the context from the first call reaches
     * FileDownloader.setup.
     */
    public static DownLoadUtil getInstance(Context context) {
        if (downLoadUtil == null) {
            downLoadUtil = new DownLoadUtil();
            FileDownloader.setup(context);
        }
        return downLoadUtil;
    }

    public DownloadCall download(Context context, String file, String fileName, String url) {
        String dirPath = FileUtil.getStorageDir(context) + File.separator + file;
        File fileDir = new File(dirPath);
        // Before the download is set up, a directory here that cannot be written is deleted, and
        // so is any entry here that is not a directory.
        if (fileDir.exists()) {
            if (fileDir.isDirectory()) {
                if (!fileDir.isFile() && !fileDir.canWrite()) {
                    if (!fileDir.delete()) {
                        fileDir.delete();
                    }
                }
            } else {
                if (!fileDir.delete()) {
                    fileDir.delete();
                }
            }
        }
        String path = dirPath + File.separator + fileName;
        DownloadCallAdapter downloadCall = new DownloadCallAdapter();
        downloadCall.download(path, url);
        return downloadCall;
    }
}
