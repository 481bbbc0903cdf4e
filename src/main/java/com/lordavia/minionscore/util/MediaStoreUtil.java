/*
 * Publishes audio files to the shared MediaStore, reads audio entries back from it, and offers
 * cache-directory and deletion helpers. addAudioFile reads the MIME type and duration from the
 * file; insertAudioToMediaStore inserts a row, and copyFileToUri streams the bytes into it,
 * deleting the row if the copy fails. queryAudio calls queryAudioFromStore for external and then
 * internal storage. That method builds a LIKE selection, collects its placeholder arguments in the
 * same order and maps each cursor row to an AudioItem. Queries take their ContentResolver from the
 * AppContext singleton, so AppContext.init must have run first.
 */
package com.lordavia.minionscore.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lordavia.minionscore.util.model.AudioItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaStoreUtil {

    /**
     * Keys are lowercase extensions without the leading dot, e.g. "mp3" maps to "audio/mpeg".
     * Several keys share one type: "mov" and "qt", and "mp3" and "mpga".
     */
    private static final HashMap<String, String> mimeTypes =
            new HashMap<String, String>();

    static {
        mimeTypes.put("avi", "video/x-msvideo");
        mimeTypes.put("bmp", "image/bmp");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("mpeg", "video/mpeg");
        mimeTypes.put("mpga", "audio/mpeg");
        mimeTypes.put("pbm", "image/x-portable-bitmap");
        mimeTypes.put("pcm", "audio/x-pcm");
        mimeTypes.put("pgm", "image/x-portable-graymap");
        mimeTypes.put("pict", "image/pict");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("pnm", "image/x-portable-anymap");
        mimeTypes.put("pntg", "image/x-macpaint");
        mimeTypes.put("ppm", "image/x-portable-pixmap");
        mimeTypes.put("qt", "video/quicktime");
        mimeTypes.put("ra", "audio/x-pn-realaudio");
        mimeTypes.put("ras", "image/x-cmu-raster");
        mimeTypes.put("snd", "audio/basic");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("tiff", "image/tiff");
        mimeTypes.put("wav", "audio/x-wav");
        mimeTypes.put("wbmp", "image/vnd.wap.wbmp");
        mimeTypes.put("pdf", "application/pdf");
        mimeTypes.put("3gp", "video/3gpp");

        mimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypes.put("doc", "application/msword");
        mimeTypes.put("xls", "application/vnd.ms-excel");
        mimeTypes.put("ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put("zip", "application/zip");
    }

    /**
     * 获取默认缓存子目录
     */

    public static File getCacheSubDir(Context context, String subDir) {
        // mkdir creates only the last path segment, so subDir should name a single level under the
        // cache root. Its result is ignored, so the returned File is handed back even if creation
        // failed.
        File ret = new File(getCacheRoot(context), subDir);
        if (!ret.exists() || !ret.isDirectory()) {
            ret.mkdir();
        }
        return ret;
    }

    private static File getPrivateDir(Context context, String dirName) {
        // getDir creates the app-private directory when needed; Android stores it under the name
        // prefixed with "app_".
        return context.getDir(dirName, Context.MODE_PRIVATE);
    }

    /**
     * Uses the external cache directory only when external storage is mounted and
     * getExternalCacheDir returns an existing directory. Otherwise, e.g. when it returns null, it
     * falls back to the private "cache" directory.
     */
    private static File getCacheRoot(Context context) {
        File ret = null;
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            ret = context.getExternalCacheDir();
            if (null != ret && ret.exists() && ret.isDirectory()) {
                return ret;
            }
        }
        return getPrivateDir(context, "cache");
    }

    @Deprecated
    private static boolean runChmod(String mod, File folder) {
        if (!folder.exists()) { // location does not exist
            return false;
        }
        String command = "chmod -R " + mod + " " + folder.getAbsolutePath();
        Runtime runtime = Runtime.getRuntime();
        InputStream is = null;
        try {
            Process proc = runtime.exec(command);
            is = proc.getErrorStream();
            if (is.read() == -1) {
                return true;
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Null or missing paths are ignored. A directory is deleted with everything under it,
     * recursing into subdirectories.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            // listFiles returns null on an I/O error; the children are then skipped and the
            // directory delete below fails without notice if anything remains in it.
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
            // The directory is deleted after its children because File.delete does not remove a
            // non-empty directory.
            fileOrDirectory.delete();
        }
    }

    public static void deletePath(String path) {
        deleteRecursive(new File(path));
    }

    /**
     * 根据{@link Uri}删除mediaStore中的内容
     */

    public static boolean deleteMediaUri(Uri uri, Context context) {
        // Returns true whenever delete throws nothing, even when no row matched. Any exception is
        // logged and turned into false.
        boolean success = false;
        try {
            context.getContentResolver().delete(uri, null, null);
            success = true;
        } catch (Exception e) {
            LogUtil.error("delete " + uri + " faild.", e);
        }
        return success;
    }

    public static Uri addAudioFile(File audioFile, Context context, String artist, String folder) throws Exception {
        if (audioFile == null || !audioFile.exists()) {
            return null;
        }
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(audioFile.getAbsolutePath());
            String mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string of milliseconds. If the key is absent, parseLong
            // receives null and throws NumberFormatException, which propagates; the retriever is
            // still released in the finally block.
            long duration = Long.parseLong(durationStr);
            return insertAudioToMediaStore(audioFile, duration, mimeType, context, artist, folder);
        } finally {
            if (mmr != null) {
                mmr.release();
            }
        }
    }

    /**
     * 将音频文件及其信息保存到MediaStore中
     */
    public static Uri insertAudioToMediaStore(File audioFile, long duration, String mimeType, Context context, String artist, String folder) throws Exception {
        if (audioFile == null || !audioFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        // On Q and later the location is given as RELATIVE_PATH, e.g. folder "Rec" gives
        // "Music/Rec". Earlier versions need an absolute DATA path, so the Music directory and the
        // folder below it are created first, and null is returned if either cannot be made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + folder);
        } else {
            File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if (!destDir.exists() && !destDir.mkdirs()) {
                return null;
            }
            destDir = new File(destDir.getAbsoluteFile() + File.separator + folder);
            if (!destDir.exists() && !destDir.mkdir()) {
                return null;
            }
            // Before Q the destination keeps the source file name, e.g. take1.mp3 becomes
            // Music/Rec/take1.mp3 under public storage.
            File destFile = new File(destDir.getAbsolutePath() + File.separator + audioFile.getName());
            values.put(MediaStore.Audio.Media.DATA, destFile.getAbsolutePath());
        }
        // Both the display name and the title use the full file name, extension included.
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, audioFile.getName());
        values.put(MediaStore.Audio.Media.TITLE, audioFile.getName());
        values.put(MediaStore.Audio.Media.SIZE, audioFile.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // IS_PENDING=1 hides the new row from other apps while the bytes are copied. It is
            // reset to 0 below once the copy succeeds.
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        }
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mr = context.getContentResolver();
        // insert can return null; copyFileToUri then throws IOException before opening any stream,
        // and that exception propagates to the caller.
        Uri retUri = mr.insert(uri, values);
        copyFileToUri(context, retUri, audioFile, mr);
        // The same ContentValues object is reused for the update, so it is cleared first so that
        // only IS_PENDING is written back.
        values.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);
            mr.update(retUri, values, null, null);
        }
        return retUri;
    }

    public static void copyFileToUri(Context context, Uri targetUri, File sourceFile, ContentResolver cr) throws IOException {
        if (targetUri == null || sourceFile == null || !sourceFile.exists()) {
            // This check sits outside the try block, so a null target or a missing source throws
            // without any delete attempt.
            throw new IOException("saveFileToUri error:uri is null or file not exist!");
        }
        OutputStream os = null;
        InputStream is = null;
        try {
            os = cr.openOutputStream(targetUri);
            is = new FileInputStream(sourceFile);
            if (os != null) {
                // Copies in 1 KB chunks until read returns -1; len is the number of bytes actually
                // read, so the final partial chunk is written exactly.
                byte[] buffer = new byte[1024];
                int len = 0;
                while (-1 != (len = is.read(buffer))) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            } else {
                throw new IOException("saveFileToUri error:uri is null or file not exist!");
            }
        } catch (IOException e) {
            // Removes the half-written MediaStore row before rethrowing, so callers get either a
            // complete entry or none. The exception still reaches the caller.
            deleteMediaUri(targetUri, context);
            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Close failures are only logged, so a successful copy is not turned into an
                    // error at close time.
                    LogUtil.warn("fail os close: " + e.getCause());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.warn("fail is close: " + e.getCause());
                }
            }
        }
    }


    /**
     * 根据路径和文件名查找内部或者外部存储器中的音频文件
     *
     * @param relativePath 路径匹配地址，用于匹配"_data"字段，Android Q 上也匹配"RELATIVE_PATH" 字段
     * @param filter       搜索的关键字，用于匹配歌手，专辑和文件名关键字。只要包含这个关键字就显示。
     * @return 返回查找结果
     */

    public static List<AudioItem> queryAudio(String relativePath, String filter) {
        List<AudioItem> items = new ArrayList<>();
        // External results come first, then internal ones, each group ordered newest first. A null
        // from queryAudioFromStore adds nothing, and no extension filter is applied here.
        List<AudioItem> audios = queryAudioFromStore(1, null, relativePath, filter);
        if (audios != null) {
            items.addAll(audios);
        }
        List<AudioItem> audios2 = queryAudioFromStore(0, null, relativePath, filter);
        if (audios2 != null) {
            items.addAll(audios2);
        }
        return items;
    }


    /**
     * 从MediaStore 中获取音频信息。
     *
     * @param type          音频的存储域。1 为外部存储，0 为内部存储
     * @param extendType    后缀名。为null时不过滤后缀
     * @param relativePath  相对存储路径。为null时不按路径检索
     * @param filter        过滤关键字，为null时不过滤关键字
     * @return 返回查找结果
     */
    public static List<AudioItem> queryAudioFromStore(int type, String[] extendType, String relativePath, String filter) {
        // args collects the bound values in the same left-to-right order as the "?" placeholders
        // added to the selection below.
        List<String> args = new ArrayList<>();
        final Uri uri;
        // Any type other than 1 or 0 returns null rather than an empty list; queryAudio checks for
        // that.
        switch (type) {
            case 1:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case 0:
                uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                break;
            default:
                // type is neither external (1) nor internal (0)
                return null;
        }

        List<String> ml = new ArrayList<>();
        ml.add(MediaStore.Audio.Media._ID);
        ml.add(MediaStore.Audio.Media.DISPLAY_NAME);
        ml.add(MediaStore.Audio.Media.DATA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH is only requested on Q and later, where the column exists. The row
            // loop below reads it under the same version check.
            ml.add(MediaStore.Audio.Media.RELATIVE_PATH);
        }
        ml.add(MediaStore.Audio.Media.DATE_ADDED);
        ml.add(MediaStore.Audio.Media.TITLE);
        ml.add(MediaStore.Audio.Media.ARTIST);
        ml.add(MediaStore.Audio.Media.ALBUM);
        ml.add(MediaStore.Audio.Media.DURATION);
        ml.add(MediaStore.Audio.Media.SIZE);

        ml.add(MediaStore.Audio.Media.IS_RINGTONE);
        ml.add(MediaStore.Audio.Media.IS_ALARM);
        ml.add(MediaStore.Audio.Media.IS_NOTIFICATION);
        ml.add(MediaStore.Audio.Media.IS_MUSIC);

        String[] mediaColumns = new String[ml.size()];
        ml.toArray(mediaColumns);

        final String where;
        // match a list of extension types when given, otherwise everything.
        if (null == extendType || extendType.length == 0) {
            args.add("%");
            where = "(_DATA LIKE ?)";
        } else {
            where = "(" + getExtensionSelection(extendType, args) + ") AND " + "(_DATA NOT LIKE ?)";
            // getExtensionSelection runs while where is being built, so its patterns are already
            // in args before this exclusion pattern. For {"mp3","wav"}, args becomes "%.mp3",
            // "%.wav", "%espeak-data/scratch%".
            args.add("%espeak-data/scratch%");
        }


        String where2 = where;
        // For filter "love", "%love%" is bound three times, once each for TITLE, ARTIST and ALBUM.
        // Any % or _ in the filter act as LIKE wildcards.
        if (filter != null && filter.length() > 0) {
            String matchText = "%" + filter + "%";
            where2 = "(" + where + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            args.add(matchText);
            args.add(matchText);
            args.add(matchText);
        }
        // For relativePath "Music/Rec", "%Music/Rec%" is bound once before Q, matching _data only.
        // On Q and later it is bound twice, matching _data or relative_path.
        if (!TextUtils.isEmpty(relativePath)) {
            where2 = where2 + " and (_data LIKE ? ";
            args.add("%" + relativePath + "%");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                where2 += "or relative_path LIKE ? )";
                args.add("%" + relativePath + "%");
            } else {
                where2 += ")";
            }
        }


        String[] selectionArgs = new String[args.size()];
        selectionArgs = args.toArray(selectionArgs);
        // Ordered by DATE_ADDED descending, so the newest rows come first. The order of entries in
        // selectionArgs must match the order of the placeholders: extension patterns, then the exclusion,
        // then the filter three times, then the path once or twice.
        final Cursor cursor = AppContext.getInstance().getContext().getContentResolver().query(uri, mediaColumns, where2, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " desc");
        List<AudioItem> audios = new ArrayList<AudioItem>();
        try {
            // A null cursor yields an empty list, not null.
            if (null == cursor) {
                return audios;
            }
            if (cursor.moveToFirst()) {
                do {

                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    LogUtil.debug("DATA:" + data);
                    // On Q and later a non-empty DATA is replaced by RELATIVE_PATH, so the item
                    // path becomes a folder such as "Music/Rec/" rather than the absolute file
                    // path. An empty DATA is kept unchanged.
                    if (!TextUtils.isEmpty(data) &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH));
                        LogUtil.debug("RELATIVE_PATH:" + data);
                    }

                    AudioItem item = new AudioItem();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    item.setId(id);
                    item.setPath(data);
                    // DATE_ADDED is stored in seconds; multiplying by 1000 gives milliseconds,
                    // e.g. 5 becomes 5000.
                    item.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000);
                    item.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    item.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    item.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                    item.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    item.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));

                    // These flags are stored as integers, and any non-zero value reads as true.
                    item.setRingtone(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)) != 0);
                    item.setNotification(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0);
                    item.setMusic(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0);
                    item.setAlarm(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)) != 0);


                    Uri contentUri = null;
                    // type is already 1 or 0 here, since other values returned earlier. So every
                    // row gets a content URI such as EXTERNAL_CONTENT_URI with "/42" appended for
                    // _ID 42, and is added.
                    switch (type) {
                        case 1:
                            contentUri = ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                            break;
                        case 0:
                            contentUri = ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
                            break;
                        default:
                            // type is neither external (1) nor internal (0)
                            break;
                    }

                    if (null != contentUri) {
                        item.setUri(contentUri);
                        audios.add(item);
                    }


                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, so an exception while reading a row does not leave
            // it open.
            if (null != cursor) {
                cursor.close();
            }
        }
        return audios;
    }

    /**
     * Constructs an SQL WHERE clause for selecting files with a list of file extensions.
     *
     * @param extensions List of filename extensions to match against.
     * @param retArgs    Holds the output arguments for the SQL query.
     * @return An SQL WHERE clause without the "WHERE" part
     */
    private static String getExtensionSelection(String[] extensions, List<String> retArgs) {
        // For {"mp3","wav"} this appends "%.mp3" and "%.wav" to retArgs and returns "((_DATA LIKE
        // ?) OR (_DATA LIKE ?))". The length check is true once the first term is present, so " OR
        // " only goes between terms. An empty array would give "()", but the caller only passes a
        // non-empty one.
        StringBuilder selection = new StringBuilder();

        for (String ext : extensions) {
            retArgs.add("%." + ext);

            if (selection.length() > 1) {
                selection.append(" OR ");
            }

            selection.append("(_DATA LIKE ?)");
        }

        return "(" + selection.toString() + ")";
    }

}
