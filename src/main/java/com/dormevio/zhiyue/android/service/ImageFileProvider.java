/*
 * Exposes files in the app image directory to other apps through content URIs. getUri builds a URI
 * whose last segment is the file name, and openFile maps that segment back to a file in the same
 * directory and opens it in the requested mode. Only file access is served: query and insert
 * return null, delete and update return zero, and getType reports an image type for every URI.
 */
package com.dormevio.zhiyue.android.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dormevio.zhiyue.android.SystemManager;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageFileProvider extends ContentProvider {
    static final String AUTHORITY = "com.dormevio.zhiyue.android.images";

    public static Uri getUri(File file) {
        // Only the file name is kept, so a file from another directory maps back to the same-named
        // file inside the image directory.
        return Uri.parse("content://" + AUTHORITY + "/" + file.getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(new SystemManager(getContext()).getAppImageDir(), uri.getLastPathSegment());
        // parseMode turns mode strings such as "r" or "rw" into the flags that open needs; a
        // missing file surfaces as FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
