// Stand-in for the app's repackaged Glide palette listener (GlidePalette-like, under com.zjs): not
// that library. A Glide 3 RequestListener: when the image of the given model is ready, a Palette is
// generated from it and handed to the callback; the image still goes on to its target.
package com.zjs.palette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PaletteListener implements RequestListener<Object, GlideDrawable> {

    public interface CallBack {
        void onPaletteLoaded(Palette palette);
    }

    private final String model;
    private CallBack callBack;

    private PaletteListener(String model) {
        this.model = model;
    }

    /** The listener answers for requests of this model only (null: any model). */
    public static PaletteListener with(String model) {
        return new PaletteListener(model);
    }

    public PaletteListener withCallback(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    public boolean onException(Exception e, Object model, Target<GlideDrawable> target,
                               boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, Object model,
                                   Target<GlideDrawable> target, boolean isFromMemoryCache,
                                   boolean isFirstResource) {
        if (callBack != null && (this.model == null || this.model.equals(String.valueOf(model)))) {
            callBack.onPaletteLoaded(Palette.from(toBitmap(resource)).generate());
        }
        return false;
    }

    private static Bitmap toBitmap(GlideDrawable drawable) {
        if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
