/*
 * Describes one YouTube track: its title, artist, video id (JSON field videoid), position (JSON
 * field index) and duration. It can travel as a Parcelable and also as a Serializable, which is
 * how a list of trackers is put into a Bundle. Equality and hashing use only the title, artist and
 * id, so two trackers that differ only in order or duration are equal.
 */
package musicplayer.musicapps.music.mp3player.youtube.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tracker implements Parcelable, Serializable {
    private String title;
    private String artist;
    @SerializedName("videoid")
    private String id;
    @SerializedName("index")
    private int order;
    private int duration;

    /**
     * Leaves every field null or zero; Gson can use this constructor when parsing.
     */
    public Tracker() {
    }

    public Tracker(String title, String artist, String id) {
        this.title = title;
        this.artist = artist;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tracker track = (Tracker) o;
        // Each field is compared null-safely: two null titles count as equal, but a null and a
        // non-null title do not.
        return (title != null ? title.equals(track.title) : track.title == null)
                && (artist != null ? artist.equals(track.artist) : track.artist == null)
                && (id != null ? id.equals(track.id) : track.id == null);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal trackers always get the same hash. For
        // example, title null, artist null and id "a" give 31 * (31 * 0 + 0) + 97 = 97.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (title, artist, id, order, duration) must match the reads in the Parcel
        // constructor.
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.id);
        dest.writeInt(this.order);
        dest.writeInt(this.duration);
    }

    protected Tracker(Parcel in) {
        this.title = in.readString();
        this.artist = in.readString();
        this.id = in.readString();
        this.order = in.readInt();
        this.duration = in.readInt();
    }

    public static final Parcelable.Creator<Tracker> CREATOR = new Parcelable.Creator<Tracker>() {
        @Override
        public Tracker createFromParcel(Parcel source) {
            return new Tracker(source);
        }

        @Override
        public Tracker[] newArray(int size) {
            return new Tracker[size];
        }
    };

    @Override
    public String toString() {
        return "Tracker{" +
                "title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", id='" + id + '\'' +
                ", order=" + order +
                ", duration=" + duration +
                '}';
    }
}
