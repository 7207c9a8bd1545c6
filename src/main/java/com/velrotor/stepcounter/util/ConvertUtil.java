/*
 * Turns a base64 text image into a Bitmap.
 */
package com.velrotor.stepcounter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ConvertUtil {

    /**
     * Decodes a base64 image, with or without a "data:image/...;base64," prefix.
     */
    public static Bitmap convertToBitmap(String base64) {
        // With no comma, indexOf gives -1, so substring(0) keeps the whole string; otherwise
        // everything after the first comma is decoded. decodeByteArray gives null when the bytes
        // are not an image.
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
