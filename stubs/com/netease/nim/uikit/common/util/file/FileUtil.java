// Stand-in for the IM UIKit's FileUtil: file-name helpers.
package com.netease.nim.uikit.common.util.file;

public class FileUtil {
    /** The text after the last dot, or "" (never null). */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1);
    }
}
