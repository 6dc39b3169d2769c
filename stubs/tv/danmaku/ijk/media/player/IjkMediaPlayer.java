// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java): not the library.
// The library's player is a native (FFmpeg) decoder, a host that cannot be had here: this one hands
// on to android.media.MediaPlayer. Of its options it keeps the one that changes behaviour at this
// level, "start-on-prepared" (on unless set to 0).
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer extends AbstractMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private boolean startOnPrepared = true;

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) {
            startOnPrepared = value != 0L;
        }
    }

    @Override
    void onPrepared() {
        if (startOnPrepared) {
            start();
        }
        super.onPrepared();
    }
}
