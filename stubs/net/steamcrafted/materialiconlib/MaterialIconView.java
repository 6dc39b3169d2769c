// Stand-in for materialiconlib's MaterialIconView (net.steamcrafted:materialiconlib): not the
// library. The library draws a glyph from its icon font; this one is a plain ImageView that shows
// the drawable its layout gives it.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
