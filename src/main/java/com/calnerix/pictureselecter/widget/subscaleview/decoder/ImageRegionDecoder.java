package com.calnerix.pictureselecter.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default {@link android.graphics.BitmapRegionDecoder}
 * decoder to be replaced with custom decoders. Must have a no-arg constructor that will be called
 * via reflection.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder. When possible, any expensive initialisation should be done here
     * and not on the getter methods, as they will be called on a background thread.
     * @param context Application context. Note that this may be the application context rather
     *                than an activity context.
     * @param uri URI of the image to be loaded.
     * @return Dimensions of the image.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     * @param sRect target rect.
     * @param sampleSize sample size.
     * @return decoded region bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Status check.
     * @return true if the decoder is ready to decode regions.
     */
    boolean isReady();

    /**
     * Release the decoder's resources.
     */
    void recycle();

}
