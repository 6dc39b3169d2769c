// Stand-in for materialiconlib's MaterialDrawableBuilder (net.steamcrafted:materialiconlib): not the
// library. The library draws icon-font glyphs; this builder's drawable is a solid circle whatever
// the icon, in the colour and size asked for.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;

public class MaterialDrawableBuilder {

    /** The icons the callers ask for. */
    public enum IconValue {
        SHUFFLE
    }

    private final Context context;
    private int sizePx;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
        sizePx = dpToPx(24);
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    /** Every icon is drawn as the same circle. */
    public MaterialDrawableBuilder setIcon(IconValue icon) {
        return this;
    }

    public MaterialDrawableBuilder setSizeDp(int sizeDp) {
        sizePx = dpToPx(sizeDp);
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicWidth(sizePx);
        drawable.setIntrinsicHeight(sizePx);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
