/*
 * File helpers that replace whatever is already at a path: one opens a fresh buffered stream over
 * a new empty file, and the other moves a file by renaming it. Neither method throws; failures are
 * logged, and the stream helper returns null.
 */
package com.lordavia.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
    /**
     * 获取被写入文件的BufferedOutputStream
     */
    public static BufferedOutputStream createBufferedOutputStream(
            String strPath) {
        // Stays null if any step throws, for example when the parent directory does not exist.
        // Callers must check for null and close the stream themselves.
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File file = new File(strPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(file));
        } catch (Exception e) {
            Log.w("FileUtils", "GetBufferedOutputStreamFromFile异常", e);
        }
        return bufferedOutputStream;
    }

    /**
     * 文件移动
     *
     * @param oldPath 路径
     * @param newPath 新路径
     */
    public static void moveFile(String oldPath, String newPath) {
        // A null or empty path on either side makes the method do nothing.
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
            File file = new File(newPath);
            // The destination is removed before the source is checked, so a missing source still
            // leaves nothing at newPath.
            if (file.exists()) {
                file.delete();
            }

            File sourceFile = new File(oldPath);
            if (sourceFile.exists()) {
                try {
                    // renameTo reports failure by returning false, and this method discards that
                    // value, so callers learn the outcome only by checking newPath.
                    sourceFile.renameTo(new File(newPath));
                } catch (Exception e) {
                    Log.w("FileUtils", "删除本地文件失败", e);
                }
            }
        }
    }
}
