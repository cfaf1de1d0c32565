package com.mirorex.ttat.networkutils.listeners;

import android.graphics.Bitmap;

/**
 * Activity who use Image loader must implement this class ....
 */
public interface OnImageResponse {
    //called when image loaded successfully....
    void onImageSuccess(Bitmap bitmap);
}
