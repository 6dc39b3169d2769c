package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.Target;

/**
 * Blurred backgrounds from artwork: the bitmap scaled down by downscale and blurred with about the
 * given radius by the image loader's blur transformation (com.zjs.glidetransform.BlurTransformation). Runs on any
 * thread; the source bitmap is not changed.
 */
public final class BlurUtils {

    private BlurUtils() {
    }

    public static Drawable blur(Bitmap source, Context context, int downscale, int radius) {
        return new BitmapDrawable(context.getResources(), blurBitmap(context, source, downscale, radius));
    }

    /** The blurred image under a layer of maskColor (e.g. 0x44000000 darkens it a little). */
    public static Drawable createBlurredDrawable(Bitmap source, Context context, int downscale, int radius, int maskColor) {
        Bitmap bitmap = blurBitmap(context, source, downscale, radius);
        new Canvas(bitmap).drawColor(maskColor);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static Bitmap blurBitmap(Context context, Bitmap source, int downscale, int radius) {
        return new com.zjs.glidetransform.BlurTransformation(context, radius, downscale)
                .transform(BitmapResource.obtain(source, Glide.get(context).getBitmapPool()),
                        Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
    }
}
