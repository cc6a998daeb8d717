package com.jni.bitmap_operations32;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the native bitmap holder (AndroidJniBitmapOperations, com.jni.bitmap_operations32),
 * in plain Java: it keeps its own copy of a bitmap, crops and rotates it, and hands it back. The
 * member names are the ones ClipPhotoActivity calls.
 */
public class JniBitmapHolder {
    private Bitmap bitmap;

    /** Stores a copy of the bitmap (the caller may recycle its own). */
    public JniBitmapHolder storeBitmap(Bitmap source) {
        if (bitmap != null) bitmap.recycle();
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        return this;
    }

    /** Crops the stored bitmap to the rectangle left, top, right, bottom. */
    public void cropBitmap(int left, int top, int right, int bottom) {
        replace(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top));
    }

    /** Rotates the stored bitmap 90 degrees clockwise. */
    public void rotateBitmapCw90() {
        rotate(90);
    }

    /** Rotates the stored bitmap 90 degrees counter-clockwise. */
    public void rotateBitmapCcw90() {
        rotate(-90);
    }

    /** Rotates the stored bitmap 180 degrees. */
    public void rotateBitmap180() {
        rotate(180);
    }

    /** A new copy of the stored bitmap, or null when none is stored. */
    public Bitmap getBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The stored bitmap itself; the holder lets go of it. */
    public Bitmap getBitmapAndFree() {
        Bitmap result = bitmap;
        bitmap = null;
        return result;
    }

    private void rotate(float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        replace(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    private void replace(Bitmap next) {
        if (next != bitmap) bitmap.recycle();
        bitmap = next;
    }
}
