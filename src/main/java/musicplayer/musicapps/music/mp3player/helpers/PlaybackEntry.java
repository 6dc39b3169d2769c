package musicplayer.musicapps.music.mp3player.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import musicplayer.musicapps.music.mp3player.utils.PlatformUtils.PlaySource;

/**
 * One queue entry of MusicService: the track id and where it was queued from. Two entries are
 * equal when they hold the same track, which is how the queue keeps a track only once.
 */
public class PlaybackEntry implements Parcelable {
    public final long id;
    public final long sourceId;
    public final PlaySource sourceType;
    public final int sourcePosition;

    public PlaybackEntry(long id, long sourceId, PlaySource sourceType, int sourcePosition) {
        this.id = id;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.sourcePosition = sourcePosition;
    }

    protected PlaybackEntry(Parcel in) {
        this(in.readLong(), in.readLong(), PlaySource.fromCode(in.readInt()), in.readInt());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlaybackEntry && ((PlaybackEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(sourceId);
        dest.writeInt(sourceType.code);
        dest.writeInt(sourcePosition);
    }

    public static final Creator<PlaybackEntry> CREATOR = new Creator<PlaybackEntry>() {
        @Override
        public PlaybackEntry createFromParcel(Parcel in) {
            return new PlaybackEntry(in);
        }

        @Override
        public PlaybackEntry[] newArray(int size) {
            return new PlaybackEntry[size];
        }
    };
}
