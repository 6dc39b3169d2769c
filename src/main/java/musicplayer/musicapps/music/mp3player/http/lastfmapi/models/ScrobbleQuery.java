package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

/**
 * One played track to report: artist, title and the start time in seconds since the epoch.
 */
public class ScrobbleQuery {
    public String mArtist;
    public String mTrack;
    public long mTimestamp;

    public ScrobbleQuery(String mArtist, String mTrack, long mTimestamp) {
        this.mArtist = mArtist;
        this.mTrack = mTrack;
        this.mTimestamp = mTimestamp;
    }
}
