package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtil {

    /** The image at path, or null when it can't be read. */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The bitmap scaled down n times, so that the widget's RemoteViews stay small. */
    public static Bitmap transform(Bitmap bitmap, int n) {
        if (bitmap == null) {
            return null;
        }
        // At least 1 px each side, as createScaledBitmap rejects 0: 300×100 at n = 4 gives 75×25,
        // and 3×3 gives 1×1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / n), Math.max(1, bitmap.getHeight() / n), true);
    }

    /** The text drawn on a bitmap that just holds it. */
    public static Bitmap textToBitmap(Context context, String text, Typeface typeface, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // Ascent is negative: ascent -30 and descent 8 give height 38 and baseline y = 30, so
        // nothing is clipped.
        int height = (int) Math.ceil(fm.descent - fm.ascent);
        // Min 1 px, as createBitmap rejects 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }
}
