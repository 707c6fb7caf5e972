/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): initializes the SDK at app
 * start, as the real SDK's provider does, from the app's facebook_app_id string.
 */
package com.facebook.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.facebook.FacebookSdk;

public class FacebookInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();
        int id = context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName());
        FacebookSdk.init(context, id == 0 ? null : context.getString(id));
        return false;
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
