/*
 * Host stand-in (ads): the "funny ads" overlay that the menu opens over the main screen. Ads never
 * fill, so show() puts nothing in the container and closes the overlay at once; close() hides
 * the container.
 */
package musicplayer.musicapps.music.mp3player.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FunnyAds {

    private ViewGroup container;
    private boolean closed;

    public FunnyAds(Context context) {
    }

    public void show(ViewGroup container) {
        this.container = container;
        close();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        closed = true;
    }
}
