/*
 * Turns a drawable into a bitmap, then makes a copy of a bitmap with its shape filled in one
 * colour. Together these let a drawable be redrawn in a chosen tint.
 */
package ua.pp.erickmoroz.mnotes.Tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the map markers.
 */
public class ColorUtil {

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        // A BitmapDrawable is not drawn again: its own bitmap is handed back.
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();

        // Other drawables are drawn at their intrinsic size, so the drawable must report a
        // positive width and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // A copy of the bitmap with every visible pixel in the given colour
    public static Bitmap changeImageColor(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the source's alpha and takes the colour from the filter. Transparent pixels
        // stay transparent, and soft edges keep their partial alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
