/*
 * Callback for image loads: a Bitmap on success, or a bare failure.
 */
package com.zenrito.satxbs.net.service;

import android.graphics.Bitmap;

public interface ImageResponseListener {
    void onSuccess(Bitmap bitmap);

    void onFailure();
}
