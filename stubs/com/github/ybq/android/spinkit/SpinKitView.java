// Stand-in for Android-SpinKit's SpinKitView (com.github.ybq:Android-SpinKit): not the library.
// The library draws animated loading spinners; this one is the framework's indeterminate
// ProgressBar, which shows that something is loading.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
