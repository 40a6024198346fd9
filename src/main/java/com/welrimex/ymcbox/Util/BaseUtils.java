/*
 * Copies content into files and turns picker Uris into file system paths. copyFilesFromRaw and
 * copyFromUri stream a raw resource or a ContentResolver source into a file through Commons IO.
 * PickUtils.getPath handles the external storage, downloads and media document providers by their
 * document IDs. For any other content Uri it asks the provider for its DATA column through
 * getDataColumn. Failures in copyFromUri and getDataColumn are only printed, so callers see just a
 * missing file or a null path.
 */
package com.welrimex.ymcbox.Util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class BaseUtils {
    /**
     * 把raw中的资源复制到目录中
     * @param context 上下文
     * @param id raw资源id
     * @param fileName 目标文件名
     * @param storagePath 目标目录，不存在时创建
     * @throws IOException
     */
    public static void copyFilesFromRaw(Context context, int id, String fileName, String storagePath) throws IOException {
        File dir = new File(storagePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file of the same name is overwritten.
        try (InputStream inputStream = context.getResources().openRawResource(id)) {
            FileUtils.copyInputStreamToFile(inputStream, new File(dir, fileName));
        }
    }

    /**
     * 把Uri指向的内容复制到文件，失败时只打印异常
     * @param uri 源
     * @param path 目标文件
     * @param contentResolver 用于打开Uri
     */
    public static void copyFromUri(Uri uri, String path, ContentResolver contentResolver) {
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            FileUtils.copyInputStreamToFile(inputStream, new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class PickUtils {
        /**
         * 获取选择器返回的Uri对应的文件路径
         * @return 文件路径，无法得到时为null
         */
        public static String getPath(Context context, Uri uri) {
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                return null;
            }
            // Each known provider encodes the file differently in its document ID, and a document
            // from any other provider gives null.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // "primary:Download/a.png"; other volumes have no known path.
                    String[] split = docId.split(":", 2);
                    // split[0] is compared first so that an ID without a colon still reaches the
                    // length check: "primary" alone has length 1 and gives null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                }
                if ("com.android.providers.downloads.documents".equals(authority)) {
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                if ("com.android.providers.media.documents".equals(authority)) {
                    // "image:42", "video:42" or "audio:42"
                    String[] split = docId.split(":", 2);
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    // The part after the colon is matched against _ID in the chosen MediaStore
                    // table; an ID without a colon searches for an empty _ID.
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split.length == 2 ? split[1] : ""});
                }
                return null;
            }
            return getDataColumn(context, uri, null, null);
        }

        /**
         * Returns the DATA column of the first row. It gives null when the cursor is null or
         * empty, lacks that column, or the query throws; try-with-resources closes the cursor.
         */
        private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
