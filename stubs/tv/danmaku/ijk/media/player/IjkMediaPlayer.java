// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java): not the library.
// The library's player is a native (FFmpeg) decoder, a host that cannot be had here: this one hands
// on to android.media.MediaPlayer. Of its options it keeps the one that changes behaviour at this
// level, "start-on-prepared" (on unless set to 0).
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AbstractMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Long> playerOptions = new HashMap<>();

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    @Override
    void onPrepared() {
        Long startOnPrepared = playerOptions.get("start-on-prepared");
        if (startOnPrepared == null || startOnPrepared != 0L) {
            start();
        }
        super.onPrepared();
    }
}
