/*
 * Builds absolute paths to shared environment files on external storage, returning null when
 * storage is not mounted. findFile points into the public Documents directory. listPaths gives two
 * candidates per package name: one under a directory of that name at the storage root, one under
 * Documents in a directory named by its String hashCode. Each path helper creates the missing
 * parent directory first and returns null if that fails.
 */
package com.obratix.android.dc.buvid.file;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ExternalFileStore {

    // 返回 level 对应的两个候选文件路径，存储卡不可用时返回 null
    public static List<String> listPaths(String level, String name) {
        try {
            if (!isStorageMounted()) {
                return null;
            }
            List<String> paths = new ArrayList<>();
            // <外部存储>/level/name
            paths.add(pathInExternalDir(level, name));

            // <Documents>/hashcode(level)/name
            paths.add(pathInHashDir(level, name));
            return paths;
        } catch (Exception e) {
        }
        return null;
    }

    // <Documents>/name
    public static String findFile(String name) {
        try {
            if (!isStorageMounted()) {
                return null;
            }
            return resolveFile(getDocumentsDir(), name);
        } catch (Exception e) {
        }
        return null;
    }






    private static String pathInHashDir(String level, String name) {
        final File docDir = getDocumentsDir();
        // Example: level "abc" has hashCode 96354, so the path is Documents/96354/name.
        final File tarDir = new File(docDir, String.valueOf(level.hashCode()));
        return resolveFile(tarDir, name);
    }

    private static String pathInExternalDir(String parentPath, String name) {
        File file = Environment.getExternalStorageDirectory();
        return resolveFile(new File(file + File.separator + parentPath), name);
    }


    /**
     * Only the directory is checked or created; the file itself may not exist, and the caller
     * finds that out when opening it.
     */
    private static String resolveFile(final File tarDir, final String name) {
        if (tarDir == null) {
            return null;
        } else if (!tarDir.exists()) {
            final boolean ok = tarDir.mkdirs();
            if (!ok) {
                return null;
            }
        }
        return tarDir.getAbsolutePath() + File.separator + name;
    }


    /**
     * 是否准备好读取SDCard
     *
     * @return
     */
    private static boolean isStorageMounted() {
        String path = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(path);
    }



    private static File getDocumentsDir() {
        // Before KitKat the DIRECTORY_DOCUMENTS constant is unavailable, so the same folder is
        // built by hand under the storage root.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) :
                new File(Environment.getExternalStorageDirectory() + "/Documents");
    }
}
