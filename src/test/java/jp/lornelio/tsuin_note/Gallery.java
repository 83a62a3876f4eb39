/*
 * Answers content queries under the authority test.gallery from files in the application's cache
 * folder. query returns a one-row cursor with only the DATA column, and openFile opens the same
 * file read-only. Inserts, updates and deletes are ignored, so the provider serves only files
 * placed in the cache folder before the URI from install is used.
 */
package jp.lornelio.tsuin_note;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Plays the device's gallery: serves files of the cache folder as content://test.gallery/NAME.
 * Its DATA column is the file's path, or the path given as ?data=PATH.
 */
public class Gallery extends ContentProvider {

    /**
     * The URI carries only the file's name, so the photo must sit directly in the cache folder,
     * where file looks it up.
     */
    public static Uri install(File photo) {
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        return Uri.parse("content://test.gallery/" + photo.getName());
    }

    private File file(Uri uri) {
        // The last path segment excludes the query string, so a ?data= part never changes which
        // file is opened.
        return new File(getContext().getCacheDir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        String data = uri.getQueryParameter("data");
        cursor.addRow(new Object[]{data != null ? data : file(uri).getPath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file is always opened read-only. A missing file makes
        // ParcelFileDescriptor.open throw FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever the file holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
