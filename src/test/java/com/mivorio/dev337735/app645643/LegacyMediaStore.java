/*
 * Serves MediaStore.AUTHORITY from an in-memory list of file paths, so code under test can insert
 * an image by path, find it again by id or by path, and open it. A row's id is its 1-based
 * position in the list: insert appends and returns that position, and query and openFile map it
 * back.
 */
package com.mivorio.dev337735.app645643;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore as an app with legacy storage (targetSdkVersion 28) sees it: rows are
 * found and added by their file path (_data). Robolectric's own media provider models scoped
 * storage only, where adding a row by its path is refused.
 */
public class LegacyMediaStore extends ContentProvider {
    /**
     * Index i holds the path of the row with id i + 1; delete removes nothing, so ids stay stable.
     */
    private final List<String> paths = new ArrayList<String>();

    public static void install() {
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = 0; i < paths.size(); i++) {
            // A URI ending in a row's id, such as .../media/2 for index 1, selects that row
            // whatever the selection says.
            boolean byId = uri.getLastPathSegment().equals(String.valueOf(i + 1));
            // Only args[0] is compared; the selection text is not parsed, so any non-null
            // selection acts as a match on _data.
            if (byId || (selection != null && paths.get(i).equals(args[0]))) {
                cursor.addRow(new Object[]{i + 1, paths.get(i)});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // Inserting a first path makes size 1, so the returned URI ends in /1, the same id that
        // query reports for it.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Id 1 reads index 0; the file is opened read-only whatever mode is asked for.
        String path = paths.get((int) ContentUris.parseId(uri) - 1);
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
