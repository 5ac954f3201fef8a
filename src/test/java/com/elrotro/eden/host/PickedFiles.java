/*
 * A content provider that hands out in-memory files as the phone's file picker would. add stores
 * the bytes under a name and returns a content URI built from that name. query and openFile take
 * the last path segment of the URI back to the same name. The map is static, so files stay shared
 * across instances until replaced by an add with the same name.
 */
package com.elrotro.eden.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's documents, as its file picker hands them out: content URIs with a name, a size and
 * the bytes.
 */
public class PickedFiles extends ContentProvider {

    /**
     * This is the authority of Android's downloads documents provider, so the URIs look like ones
     * the system picker returns.
     */
    public static final String AUTHORITY = "com.android.providers.downloads.documents";
    private static final Map<String, byte[]> files = new HashMap<>();

    public static Uri add(String name, byte[] content) {
        files.put(name, content);
        // Uri.encode and getLastPathSegment round-trip the name: "a b.pdf" becomes "a%20b.pdf" in
        // the URI and decodes back for the lookup.
        return Uri.parse("content://" + AUTHORITY + "/document/" + Uri.encode(name));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String name = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The projection is ignored and one row is always returned; a name that was never added
        // throws a NullPointerException here.
        cursor.addRow(new Object[]{name, files.get(name).length});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // Every open writes a new temp file holding the stored bytes.
            File file = File.createTempFile("picked", null);
            Files.write(file.toPath(), files.get(uri.getLastPathSegment()));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the PDF type, whatever its name.
        return "application/pdf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert gives null, and delete and update report zero rows.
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
