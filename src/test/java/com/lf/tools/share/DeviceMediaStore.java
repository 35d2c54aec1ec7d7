/*
 * Content provider that stands in for the media gallery in tests, keeping one file per inserted
 * row in a directory made per instance under the temp dir. insert only hands out the next id.
 * openFile creates "<id>.jpg" on demand and opens it in the requested mode. query reports that
 * file's path as _data, delete removes it, and count tells how many files the directory holds.
 */
package com.lf.tools.share;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Test fixture: the device's gallery (the "media" provider) that MediaStore.Images.Media.insertImage
 * writes into; each picture is a file, its path the _data column.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * The nanoTime suffix gives every provider instance its own directory.
     */
    private final File mDir = new File(System.getProperty("java.io.tmpdir"), "share-test-media-" + System.nanoTime());
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return mDir.mkdirs();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and the values are ignored. No file exists until openFile is called for
        // the returned uri.
        return ContentUris.withAppendedId(uri, mNextId++);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        try {
            // Creating the file first lets read modes open it. The IOException is rethrown as
            // FileNotFoundException, the only checked exception openFile may throw.
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[]{"_data"});
        // Returns one row for every query, whatever projection, selection or order was asked for.
        c.addRow(new Object[]{file(uri).getPath()});
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one row changed but stores nothing.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /** The pictures saved so far. */
    int count() {
        String[] names = mDir.list();
        // list() gives null when the directory is missing or unreadable, which is counted as zero.
        return names == null ? 0 : names.length;
    }

    private File file(Uri uri) {
        // parseId reads the uri's last segment as a number, so ".../5" maps to "5.jpg". A
        // non-numeric segment throws NumberFormatException.
        return new File(mDir, ContentUris.parseId(uri) + ".jpg");
    }
}
