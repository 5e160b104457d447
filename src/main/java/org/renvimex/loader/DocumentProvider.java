/*
 * Content provider that serves files from the Documents folder under the settings' root directory,
 * looked up by the URI's last segment. getUri builds the matching URI, and openFile resolves it,
 * checks that the canonical path stays inside the folder and opens it read-only. Every file is
 * typed as PDF, and the query, insert, delete and update methods change nothing.
 */
package org.renvimex.loader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.renvimex.app.MyApplication;

/**
 * Lends the PDF documents of root/Documents to a viewer app: since Android 7 a file URI may not
 * leave the app, so Navigator.openPdf hands over content://org.renvimex.documents/name.pdf with a
 * read grant. Only files inside the Documents folder are served.
 */
public class DocumentProvider extends ContentProvider {

    public static final String AUTHORITY = "org.renvimex.documents";

    public static Uri getUri(String fileName) {
        // appendPath encodes the name, so a slash or space in it stays inside one segment.
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(fileName).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File dir = new File(MyApplication.settings.getRootDir(), "Documents");
        File file = new File(dir, uri.getLastPathSegment());
        try {
            // Canonical paths resolve ".." and links, and the separator suffix stops a sibling
            // such as Documents2 from matching; e.g. "../x.pdf" resolves outside and is refused.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opened read-only whatever mode the caller asks for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
