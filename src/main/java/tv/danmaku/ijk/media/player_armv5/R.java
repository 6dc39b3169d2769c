package tv.danmaku.ijk.media.player_armv5;

final public class R {
    final static public class string {
        final static public int ijkplayer_dummy = 0x7f1000b5;
    }
}
