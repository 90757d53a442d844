/*
 * Builds the two file paths where the udid record is kept: one in the Documents directory of
 * external storage and one in the app's private files directory. Both getters return null instead
 * of throwing. Both create the parent directory when it is missing, so callers only need a null
 * check before using the path.
 */
package com.obratix.android.utils.udid;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * desc   : 保存udid文件的路径
 *          文档目录或应用路径目录
 */
class StoragePaths {

    /**
     * Returns null when external storage is not mounted or when anything throws; otherwise returns
     * the file path under Documents.
     */
    public static String getCommonPath(String fileName){
        try {
            if(!isExternalStorageMounted()){
                return null;
            }
            return joinPath(getDocumentsDirectory(),fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppPath(String path, Context context) {
        try {
            return joinPath(getFilesDirectory(context),path);
        } catch (Exception e) {
            return null;
        }
    }

    private static String joinPath(File parenDir, String fileName){
        if(parenDir == null){
            return null;
        }

        // A missing parent directory is created here; if mkdirs fails, the path is given up as
        // null rather than returned for a write that cannot succeed.
        if(!parenDir.exists()){
            boolean result = parenDir.mkdirs();
            if(!result){
                return null;
            }
        }


        return parenDir.getAbsolutePath() + File.separator + fileName;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getDocumentsDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            return new File(Environment.getExternalStorageDirectory() + "/Documents");
        }
    }

    private static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

}
