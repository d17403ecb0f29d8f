package com.calnerix.pictureselecter.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default {@link android.graphics.BitmapFactory}
 * decoder to be replaced with custom decoders. Must have a no-arg constructor that will be called
 * via reflection.
 */
public interface ImageDecoder {

    /**
     * Decode an bitmap. The URI will be either a file path or a 'file:///android_asset/...' URI.
     * @param context Application context.
     * @param uri URI of the file to load.
     * @return Loaded bitmap.
     * @throws Exception if decoding fails.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
