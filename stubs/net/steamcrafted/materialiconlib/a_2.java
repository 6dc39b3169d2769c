// Stand-in for materialiconlib's MaterialDrawableBuilder (net.steamcrafted:materialiconlib), under
// the shortened name its callers use: not the library. The library draws icon-font glyphs; this
// builder's drawable is a solid circle whatever the icon, in the colour and size asked for.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;

public class a_2 {

    /** IconValue: the icons the callers ask for. */
    public enum b_2 {
        SHUFFLE
    }

    private final Context context;
    private int sizePx;
    private int color = Color.BLACK;

    private a_2(Context context) {
        this.context = context;
        sizePx = dpToPx(24);
    }

    /** with(Context) */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** setIcon(IconValue): every icon is drawn as the same circle. */
    public a_2 a(b_2 icon) {
        return this;
    }

    /** setSizeDp(int) */
    public a_2 b(int sizeDp) {
        sizePx = dpToPx(sizeDp);
        return this;
    }

    /** setColor(int) */
    public a_2 d(int color) {
        this.color = color;
        return this;
    }

    /** build() */
    public Drawable a() {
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
