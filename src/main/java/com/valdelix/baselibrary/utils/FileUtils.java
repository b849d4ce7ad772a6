/*
 * Builds timestamped names for photo and video files, deletes files, and asks the media scanner to
 * index a new file.
 */
package com.valdelix.baselibrary.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.core.app.base.AppContext;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * 创建图片文件
     *
     * @param dir 目录
     */
    public static File createImageFile(String dir) {
        /**
         * 创建图片文件名。图像文件名 IMG_年月日_时分秒.jpg
         */
        String imageFileName = "IMG_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH).format(new Date()) + ".jpg";
        // Only builds the File object; nothing is created on disk and the directory is not
        // checked.
        return new File(dir, imageFileName);
    }

    /**
     * 创建视频文件路径
     *
     * @param dir 目录
     */
    public static String createVideoPath(String dir) {
        // Names have one-second resolution, so two calls within the same second return the same
        // path.
        String videoFileName = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        File destFile = new File(dir, videoFileName);

        try {
            // The canonical path resolves ".." and symlinks; on IOException null is returned, so
            // callers must check for it.
            return destFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 创建GL视频文件路径
     */
    public static String createGlVideoPath(String dir) {
        String videoFileName = "GL_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        File destFile = new File(dir, videoFileName);
        // Unlike createVideoPath, any missing parent directories are created first.
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        try {
            return destFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        boolean result = false;
        //是否存在  是则删除
        if (file.exists()) {
            // False is returned both when the file is missing and when the delete fails.
            result = file.delete();
        }
        return result;
    }

    public static void refreshGallery(String path) {
        // Null or empty paths are ignored.
        if (TextUtils.isEmpty(path)) return;
        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        // The scanner reports a null uri when a scan fails, so only successful
                        // scans are logged.
                        if (uri != null) {
                            LogUtils.debug("刷新相册成功", s, uri.getPath());
                        }
                    }
                });
    }
}
