package com.gardefen.voicechange.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for SoundManager: the media store as an app of target SDK 22 sees it, which takes
 * the file's path (_data) and deletes by a selection that matches nothing. Robolectric's own media
 * provider follows scoped storage and refuses both.
 */
public class LegacyMediaStore extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();
    private long inserted = 0;
    /** When set, inserts fail as a full or broken store's do: the provider gives no uri. */
    boolean refuse;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (refuse)
            return null;
        rows.add(values);
        return ContentUris.withAppendedId(uri, ++inserted);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0]));
        return before - rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
