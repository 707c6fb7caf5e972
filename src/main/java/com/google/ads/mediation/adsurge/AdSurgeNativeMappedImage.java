/*
 * Adapts an image URL and scale to the Google Mobile Ads NativeAd.Image contract; no drawable is
 * ever loaded, so consumers must fetch the image themselves from getUri.
 */
package com.google.ads.mediation.adsurge;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A wrapper for {@link NativeAd.Image} for AdSurge SDK.
 */
public class AdSurgeNativeMappedImage extends NativeAd.Image {

    private final Uri imageUri;
    private final double scale;

    public AdSurgeNativeMappedImage(@NonNull String url, double scale) {
        // Uri.parse does not validate the string, so a malformed URL is stored as is and only
        // fails when the image is fetched.
        this.imageUri = Uri.parse(url);
        this.scale = scale;
    }

    @Nullable
    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public double getScale() {
        return scale;
    }

    @NonNull
    @Override
    public Uri getUri() {
        return imageUri;
    }
}
