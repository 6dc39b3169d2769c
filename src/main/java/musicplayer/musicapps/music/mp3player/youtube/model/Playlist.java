/*
 * Holds a chart playlist as parsed by Gson from the JSON fields openid, name, listid, length and
 * list, and carries it between Android components as a Parcelable. The public constructors set
 * only the id, title and trackers, so youtube_id stays null and trackerCount stays zero unless
 * they are set later.
 */
package musicplayer.musicapps.music.mp3player.youtube.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Playlist implements Parcelable {
    @SerializedName("openid")
    private int id;
    @SerializedName("name")
    private String title;
    @SerializedName("listid")
    private String youtube_id;
    @SerializedName("length")
    private int trackerCount;
    @SerializedName("list")
    private List<Tracker> trackers;

    public Playlist(int id, String title) {
        // Starts with an empty mutable list, so a playlist built this way has no trackers until
        // some are added.
        this(id, title, new ArrayList<>());
    }

    public Playlist(int id, String title, List<Tracker> trackers) {
        this.id = id;
        this.title = title;
        this.trackers = trackers;
    }

    public int getId() {
        return id;
    }

    public int getTrackerCount() {
        return trackerCount;
    }

    public void setTrackerCount(int trackerCount) {
        this.trackerCount = trackerCount;
    }

    public String getTitle() {
        return title;
    }

    public List<Tracker> getTrackers() {
        return trackers;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, youtube_id, title, trackerCount, trackers) must match the reads in
        // the Parcel constructor; swapping two of them would misalign every later field.
        dest.writeInt(this.id);
        dest.writeString(this.youtube_id);
        dest.writeString(this.title);
        dest.writeInt(this.trackerCount);
        dest.writeTypedList(this.trackers);
    }

    protected Playlist(Parcel in) {
        this.id = in.readInt();
        this.youtube_id = in.readString();
        this.title = in.readString();
        this.trackerCount = in.readInt();
        // A null trackers list written by writeTypedList comes back as null here, not as an empty
        // list.
        this.trackers = in.createTypedArrayList(Tracker.CREATOR);
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    @Override
    public String toString() {
        return "Playlist{" +
                "title='" + title + '\'' +
                ", id=" + id +
                ", youtube_id='" + youtube_id + '\'' +
                ", trackerCount=" + trackerCount +
                ", trackers=" + trackers +
                '}';
    }
}
