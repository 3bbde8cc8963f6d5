/*
 * Static file helpers: size formatting with binary units, FileProvider URIs, rename without
 * overwrite, external storage space reports and the app's storage directory. The space methods
 * multiply block count by block size and pass the byte total through transitionUnit.
 */
package com.dalvanix.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * 字节数转为带单位的文本，例如 1572864 -> "1.5MB"
     */
    public static String transitionUnit(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        // Thresholds are powers of 1024, with one decimal kept above bytes: 1023 gives "1023B",
        // 1536 gives "1.5KB", 5368709120 gives "5.0GB"; DecimalFormat follows the default locale,
        // so the separator may be a comma.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 文件的 content Uri（FileProvider，authority 为 包名.fileprovider）
     */
    public static Uri getUri(String path, Context context) {
        // The app must declare a FileProvider with this authority; getUriForFile throws
        // IllegalArgumentException when the path lies outside its configured roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * 重命名文件，新名称已被占用时失败
     */
    public static boolean renameFile(String oldPath, String newPath) {
        File newFile = new File(newPath);
        // Returns false without touching the old file when newPath exists; otherwise the result is
        // that of renameTo.
        return !newFile.exists() && new File(oldPath).renameTo(newFile);
    }

    /**
     * 存储卡可用空间
     */
    public static String getAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return transitionUnit(statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
    }

    /**
     * 存储卡总空间
     */
    public static String getTotalSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return transitionUnit(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }

    /**
     * SD卡可用空间
     */
    public static String getAvailableSdSize() {
        // Same value as getAvailableSize, measured on the same external storage root.
        return getAvailableSize();
    }

    /**
     * 文件是否存在
     */
    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * 应用的存储目录（外部存储上的应用目录，不可用时为内部目录）
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
