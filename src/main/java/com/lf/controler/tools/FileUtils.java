package com.lf.controler.tools;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return true when nothing is left at that path
     */
    public static boolean deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolder(child);
            }
        }
        return file.delete();
    }
}
