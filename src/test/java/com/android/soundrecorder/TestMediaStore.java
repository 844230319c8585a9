/*
 * Keeps its rows in one in-memory list per provider instance, in the order they were inserted.
 * Insert copies the given values and adds an id; query, update and delete all pick rows through
 * match, which takes a row by the id at the end of the URI or by a _data equal to the first
 * selection argument. The selection string itself is never read, so any selection that comes with
 * arguments is matched on the path.
 */
package com.android.soundrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, for tests that add a file to it: rows of the files table, found by
 * their _data path ("_data = ?") or by their id in the URI. The host's own media provider refuses
 * _data, which a phone's legacy storage allows.
 */
public class TestMediaStore extends ContentProvider {
    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * A row matching both by id and by path is added once. When the last segment is "file" the URI
     * names the table, and the && skips parseId, which would throw on that text.
     */
    private List<ContentValues> match(Uri uri, String[] selectionArgs) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : mRows) {
            boolean byId = !uri.getLastPathSegment().equals("file")
                    && row.getAsLong(MediaStore.MediaColumns._ID) == ContentUris.parseId(uri);
            // When selectionArgs is given it must hold at least one element, or indexing it
            // throws.
            boolean byPath = selectionArgs != null && selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA));
            if (byId || byPath) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection must not be null, as both the cursor's columns and the loop need it; a
        // column that a row lacks comes back as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : match(uri, selectionArgs)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The first insert gets id 1 and the second id 2; the returned URI ends in that same
        // number, because size after the add equals it.
        row.put(MediaStore.MediaColumns._ID, mRows.size() + 1L);
        mRows.add(row);
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = match(uri, selectionArgs);
        // putAll overwrites the matched rows in place, and update reports how many there were.
        found.forEach(row -> row.putAll(values));
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = match(uri, selectionArgs);
        mRows.removeAll(found);
        return found.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
