// Stand-in for ijkplayer's AndroidMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java): not the
// library. Like the library's, it is the framework's android.media.MediaPlayer behind IMediaPlayer.
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
}
