// Stand-in for the repackaged glide-transformations CropTransformation (jp.wasabeef 2.x, here under
// com.zjs): not the library. Own code: the image is scaled to cover a size x size square and its
// centre is cut out.
package com.zjs.glidetransform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class CropTransformation extends BitmapTransformation {

    private final int size;

    public CropTransformation(Context context, int size) {
        super(context);
        this.size = size;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.centerCrop(pool.get(size, size, Bitmap.Config.ARGB_8888),
                toTransform, size, size);
    }

    @Override
    public String getId() {
        return "com.zjs.glidetransform.CropTransformation(size=" + size + ")";
    }
}
