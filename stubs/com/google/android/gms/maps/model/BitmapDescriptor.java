// Stand-in for Google Maps' BitmapDescriptor: a marker image, given as a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    // A resource image is decoded once, on first use
    public Bitmap getBitmap(Context context) {
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return bitmap;
    }
}
