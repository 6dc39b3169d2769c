/*
 * Host stand-in (ads): the holder of the ad shown with the subscription offer. Ads never fill, so
 * nothing is held and there is nothing to release; destroy is release's other name.
 */
package musicplayer.musicapps.music.mp3player.ads;

import android.content.Context;

public class SubscriptionEventBus {

    private static final SubscriptionEventBus instance = new SubscriptionEventBus();

    public static SubscriptionEventBus getInstance() {
        return instance;
    }

    public void release(Context context) {
    }

    public void destroy(Context context) {
        release(context);
    }
}
