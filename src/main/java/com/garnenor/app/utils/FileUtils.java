/*
 * Empties a directory tree while keeping the top directory. Each subdirectory is emptied first so
 * that its own delete can succeed.
 */
package com.garnenor.app.utils;

import java.io.File;

public class FileUtils {

    /** 删除目录下的所有文件，保留目录本身 */
    public static void clearFileWithPath(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // listFiles returns null for a missing path or a non-directory, so nothing happens.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearFileWithPath(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
