/*
 * Exposes files from the app's assets through content URIs, where the URI path minus its leading
 * slash is the asset name. Reads go through openAssetFile or openTypedAssetFile, both backed by
 * AssetManager.openFd, while query reports name, size and type. Every file is described as
 * image/jpeg, and insert, update and delete change nothing.
 */
package com.mivorio.dev337735.app645643;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A content provider that serves files from the app's assets.
 */
public class FileAssetProvider extends ContentProvider {
    private AssetManager assets;

    /**
     * Formats the localized open-error text with the URI, taking it from the application instance
     * rather than the provider's context.
     */
    private static String buildOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: the path /images/cat.jpg becomes the asset name images/cat.jpg.
        String fileName = uri.getPath().substring(1); // Strip the leading "/"

        if(fileName == null)
            throw new FileNotFoundException(buildOpenErrorMessage(uri));

        // openFd raises IOException both for missing assets and for assets stored compressed;
        // either case reaches the caller as FileNotFoundException.
        try {
            return assets.openFd(fileName);
        } catch(IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri url, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri url, String mimeType, Bundle opts) throws FileNotFoundException {
        String fileName = url.getPath().substring(1); // Strip the leading "/"

        if(fileName == null)
            throw new FileNotFoundException(buildOpenErrorMessage(url));

        try {
            return assets.openFd(fileName);
        } catch(IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(url));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String fileName = uri.getPath().substring(1); // Strip the leading "/"
        // The descriptor is opened only to read the asset's length and is closed straight away;
        // any failure leaves the length at 0.
        long length = 0;

        if(fileName != null) {
            try {
                AssetFileDescriptor afd = assets.openFd(fileName);
                if(afd != null) {
                    length = afd.getLength();
                    try {
                        afd.close();
                    } catch(IOException e) {
                    }
                }
            } catch(IOException e) {
            }
        }

        String columnsWithLength[];
        // A zero length drops the _size column instead of reporting 0, leaving three columns
        // instead of four. The display name and _data both hold the URI's last path segment, such
        // as cat.jpg.
        if(length == 0)
            columnsWithLength = new String[]{"_display_name", "mime_type", "_data"};
        else columnsWithLength = new String[]{"_display_name", "_size", "mime_type", "_data"};
        MatrixCursor c = new MatrixCursor(columnsWithLength);
        if(length == 0)
            c.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        else c.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
