// Stand-in for the repackaged glide-transformations BlurTransformation (jp.wasabeef 2.x, here under
// com.zjs): not the library. Own code: the image is scaled down by the sampling factor, then blurred
// by three passes of a box blur over all four channels, which together approach a Gaussian blur of
// about the given radius.
package com.zjs.glidetransform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private static final int DEFAULT_SAMPLING = 1;

    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius) {
        this(context, radius, DEFAULT_SAMPLING);
    }

    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = radius;
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = Bitmap.createScaledBitmap(toTransform, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int boxRadius = (radius + 1) / 2;
        for (int pass = 0; pass < 3; pass++) {
            // Each call blurs the rows and writes them transposed, so two calls blur both ways.
            blurRows(pixels, buffer, width, height, boxRadius);
            blurRows(buffer, pixels, height, width, boxRadius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void blurRows(int[] in, int[] out, int width, int height, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int alpha = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                alpha += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((alpha / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int leaving = in[row + Math.max(x - r, 0)];
                int entering = in[row + Math.min(x + r + 1, width - 1)];
                alpha += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    @Override
    public String getId() {
        return "com.zjs.glidetransform.BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
