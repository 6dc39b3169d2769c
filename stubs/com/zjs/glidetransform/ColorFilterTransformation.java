// Stand-in for the repackaged glide-transformations ColorFilterTransformation (jp.wasabeef 2.x, here
// under com.zjs): not the library. Own code: the image is drawn with the colour laid over it
// (PorterDuff SRC_ATOP, so transparent parts stay transparent).
package com.zjs.glidetransform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ColorFilterTransformation extends BitmapTransformation {

    private final int color;

    public ColorFilterTransformation(Context context, int color) {
        super(context);
        this.color = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        new Canvas(bitmap).drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        return "com.zjs.glidetransform.ColorFilterTransformation(color=" + color + ")";
    }
}
