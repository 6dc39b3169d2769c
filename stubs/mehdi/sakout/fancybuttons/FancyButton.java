// Stand-in for FancyButtons' FancyButton (com.github.medyo:fancybuttons): not the library. A button
// with a border: its text colour is the framework's, its border a stroke of the given colour.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class FancyButton extends Button {

    private final GradientDrawable border = new GradientDrawable();

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setColor(Color.TRANSPARENT);
        border.setCornerRadius(dp(4));
        setBackground(border);
    }

    public void setBorderColor(int color) {
        border.setStroke(Math.round(dp(1)), color);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
