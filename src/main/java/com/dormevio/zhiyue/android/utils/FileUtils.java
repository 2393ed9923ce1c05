/*
 * Deletes a file or a whole directory tree depth first, children before parents, because a
 * non-empty directory cannot be removed.
 */
package com.dormevio.zhiyue.android.utils;

import java.io.File;

public class FileUtils {

    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
