package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurred backgrounds from artwork. The bitmap is scaled down by downscale, then blurred with
 * three box-blur passes of the given radius (close to a Gaussian blur), each pass horizontal then
 * vertical. Runs on any thread; the source bitmap is not changed.
 */
public final class BlurUtils {

    private static final int PASSES = 3;

    private BlurUtils() {
    }

    public static Drawable blur(Bitmap source, Context context, int downscale, int radius) {
        return new BitmapDrawable(context.getResources(), blurBitmap(source, downscale, radius));
    }

    /** The blurred image under a layer of maskColor (e.g. 0x44000000 darkens it a little). */
    public static Drawable createBlurredDrawable(Bitmap source, Context context, int downscale, int radius, int maskColor) {
        Bitmap bitmap = blurBitmap(source, downscale, radius);
        new Canvas(bitmap).drawColor(maskColor);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static Bitmap blurBitmap(Bitmap source, int downscale, int radius) {
        int scale = Math.max(1, downscale);
        int width = Math.max(1, source.getWidth() / scale);
        int height = Math.max(1, source.getHeight() / scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box-blur pass along lines of length count. Element i of line l is at l * lineStep +
     * i * step in both arrays; edge pixels repeat beyond the ends.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[base + clamp(i, count) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < count; i++) {
                out[base + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                int add = in[base + clamp(i + radius + 1, count) * step];
                int drop = in[base + clamp(i - radius, count) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
