/*
 * Turns a Uri into a local file path. Content URIs are copied into the cache directory under their
 * display name, and file URIs yield their own path. Any other scheme, or a null Uri, gives null.
 * Name lookup and extension parsing are also available to callers.
 */
package me.XWB.signer.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return copyContentUriToCache(context, uri); // 内容URI: 复制到缓存目录
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath(); // 文件URI: 直接返回路径
        }
        return null;
    }

    private static String copyContentUriToCache(Context context, Uri uri) {
        try {
            String fileName = getFileNameFromUri(context, uri);
            // Falls back to a timestamped name when neither a display name nor a path segment
            // exists.
            if (fileName == null) fileName = "temp_" + System.currentTimeMillis();
            // 只保留文件名部分，防止路径穿越
            fileName = new File(fileName).getName();
            // A name reduced to . or .. would point at a directory rather than a file, so it is
            // replaced as well.
            if (fileName.equals(".") || fileName.equals("..")) fileName = "temp_" + System.currentTimeMillis();
            File cacheDir = context.getCacheDir();
            if (cacheDir == null || !cacheDir.canWrite()) return null;

            File destFile = new File(cacheDir, fileName);
            // A cached file with the same name is replaced, so two sources with one name overwrite
            // each other.
            if (destFile.exists()) destFile.delete();

            try (InputStream in = context.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) out.write(buffer, 0, bytesRead);
            }
            return destFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFileNameFromUri(Context context, Uri uri) {
        String fileName = null;
        // 通过ContentResolver查询文件名（适用于大多数内容URI）
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                // Only the first row's DISPLAY_NAME is read; a missing column or a failed query
                // leaves the name null, so the last path segment is used.
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) fileName = cursor.getString(nameIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 备选：从URI路径提取文件名
        return fileName != null ? fileName : uri.getLastPathSegment();
    }

    public static String getFileExtension(String fileName) {
        if (fileName == null) return "";
        int dotIndex = fileName.lastIndexOf('.');
        // The dot must come after the first character, so .gitignore and names without a dot give
        // an empty string; for example, Base.APK gives apk.
        return (dotIndex > 0) ? fileName.substring(dotIndex + 1).toLowerCase() : "";
    }
}
