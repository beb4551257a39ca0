// Stand-in for the device's media store (stubs/): a small provider for the "media" authority, over one SQLite
// table of files with the columns the app reads. The start and the tests register it with Robolectric; the
// app's manifest does not.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh media store for the "media" authority. */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, orientation INTEGER DEFAULT 0,"
                + " bucket_id INTEGER, bucket_display_name TEXT, date_modified INTEGER, mime_type TEXT)");
        return true;
    }

    /** content://media/external/images/media[/id] lists images; content://media/external/file[/id] lists every file. */
    private String where(Uri uri, String selection) {
        String where = uri.getPathSegments().contains("images") ? "mime_type LIKE 'image/%'" : "1";
        if (id(uri) != null) {
            where += " AND _id = ?";
        }
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    /** The item id of the uri, bound before the caller's own arguments. */
    private String[] args(Uri uri, String[] selectionArgs) {
        String id = id(uri);
        if (id == null) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = id;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        // The real store derives the bucket from the folder and the date from the file.
        if (!row.containsKey("bucket_id")) {
            row.put("bucket_id", file.getParent().toLowerCase().hashCode());
        }
        if (!row.containsKey("bucket_display_name")) {
            row.put("bucket_display_name", file.getParentFile().getName());
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", file.lastModified() / 1000);
        }
        if (!row.containsKey("mime_type") && uri.getPathSegments().contains("images")) {
            row.put("mime_type", "image/jpeg");
        }
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * MediaStore.scanFile's "scan_file": the row of the file at arg, added with the type its name gives when it has
     * none, handed back under EXTRA_STREAM as that call reads it.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Uri files = MediaStore.Files.getContentUri("external");
        long id;
        try (Cursor c = db.query("files", new String[] {"_id"}, "_data = ?", new String[] {arg}, null, null, null)) {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (id < 0) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, arg);
            row.put("mime_type", URLConnection.guessContentTypeFromName(arg));
            id = ContentUris.parseId(insert(files, row));
        }
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(files, id));
        return result;
    }
}
