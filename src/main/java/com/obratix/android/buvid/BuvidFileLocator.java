/*
 * Builds file paths on external storage where a buvid file may be found, creating parent
 * directories as needed. The paths cover the Documents directory for a given name, plus two
 * candidates for a peer app: a folder named after it at the storage root, and a folder named after
 * its hashCode inside Documents. Both public methods return null when storage isn't mounted or on
 * any exception.
 */
package com.obratix.android.buvid;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class BuvidFileLocator {

    public static List<String> getPathCandidates(String parentDir, String name) {
        try {
            if (!isExternalStorageMounted()) {
                return null;
            }
            List<String> paths = new ArrayList<>();
            // The list keeps the root folder first and the hash folder second. An entry is null
            // when its directory couldn't be made.
            paths.add(readFromExternalDir(parentDir, name));
            paths.add(readFromHashDir(parentDir, name));
            return paths;
        } catch (Exception e) {

        }
        return null;
    }

    public static String readFromDocuments(String name) {
        try {
            if (!isExternalStorageMounted()) {
                return null;
            }
            return resolvePath(getDocumentsDir(), name);
        } catch (Exception e) {

        }
        return null;
    }

    private static String readFromHashDir(String mParent, String mName) {
        File parent = getDocumentsDir();
        // The folder name is the decimal String.hashCode of the parent name, so it can carry a
        // leading minus sign.
        parent = new File(parent, String.valueOf(mParent.hashCode()));
        return resolvePath(parent, mName);
    }

    private static String readFromExternalDir(String mParent, String mName) {
        File parent = new File(Environment.getExternalStorageDirectory() + File.separator + mParent);
        return resolvePath(parent, mName);
    }

    private static String resolvePath(File parent, String name) {
        if (parent == null) {
            return null;
        }
        // Creates missing directories and returns null only if mkdirs fails. The file itself is
        // neither created nor checked, so the returned path may not exist.
        boolean ok = !parent.exists() ? parent.mkdirs() : true;
        if (!ok) {
            return null;
        }
        String p = parent.getAbsolutePath() + File.separator + name;
        return p;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static File getDocumentsDir() {
        File moments = null;
        // DIRECTORY_DOCUMENTS is used from API 19; older versions build a Documents folder under
        // the storage root.
        if (Build.VERSION.SDK_INT >= 19) {
            moments = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            moments = new File(Environment.getExternalStorageDirectory() + "/Documents");
        }
        return moments;
    }

}
