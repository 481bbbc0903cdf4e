package com.lordavia.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test-only stand-in for the device's media store (authority "media"): audio rows of the
 * external and internal volumes in an in-memory SQLite table, each row with a real file under
 * the cache dir. A test registers it with
 * {@code Robolectric.setupContentProvider(FakeMediaStoreProvider.class, "media")}.
 */
public class FakeMediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                + " _data TEXT, relative_path TEXT, _display_name TEXT, title TEXT, artist TEXT,"
                + " album TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER,"
                + " is_pending INTEGER)");
        return true;
    }

    /**
     * As the store does, a row gets its file path and its time added (in seconds) when the caller
     * gives none. The answer is the asked Uri with the row id appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        if (!row.containsKey("_data")) {
            File dir = new File(getContext().getCacheDir(), "media/" + row.getAsString("relative_path"));
            row.put("_data", new File(dir, row.getAsString("_display_name")).getPath());
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        return db.query("audio", projection, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("audio", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    /**
     * Deletes the rows and, as the store does, their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        while (c.moveToNext()) {
            new File(c.getString(0)).delete();
        }
        c.close();
        List<String> args = new ArrayList<>();
        return db.delete("audio", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Opens the row's file in the asked mode ("r", "w", ...), creating its folder for a write.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Limits a statement to the Uri's volume (content://media/VOLUME/audio/media[/ID]) and row,
     * then to the caller's selection; args receives the values in the same order.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        String where = "volume = ?";
        args.add(segments.get(0));
        if (segments.size() > 3) {
            where += " AND _id = ?";
            args.add(segments.get(3));
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where;
    }
}
