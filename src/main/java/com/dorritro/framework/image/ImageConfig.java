/*
 * Pairs a precision value with a transparency value. Each transparency constant carries the
 * Bitmap.Config it maps to, read through its config field.
 */
package com.dorritro.framework.image;

import android.graphics.Bitmap;

/**
 * How a loaded image is decoded.
 */
public class ImageConfig {

    public enum ImagePrecision {
        Big
    }

    public enum ImageTransparency {
        ARGB_8888(Bitmap.Config.ARGB_8888);

        /**
         * The Bitmap decode setting for this constant.
         */
        public final Bitmap.Config config;

        ImageTransparency(Bitmap.Config config) {
            this.config = config;
        }
    }

    public final ImagePrecision precision;
    public final ImageTransparency transparency;

    public ImageConfig(ImagePrecision precision, ImageTransparency transparency) {
        this.precision = precision;
        this.transparency = transparency;
    }
}
