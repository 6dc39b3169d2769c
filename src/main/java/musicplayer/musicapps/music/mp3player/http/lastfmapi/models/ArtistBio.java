/*
 * Gson model for an artist biography. It maps the keys published, summary, content and yearformed
 * onto four string fields, and any key absent from the JSON leaves its field null.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class ArtistBio {
    private static final String PUBLISHED = "published";
    private static final String SUMMARY = "summary";
    private static final String CONTENT = "content";
    private static final String YEARFORMED = "yearformed";
    @SerializedName(value = PUBLISHED)
    public String mPublished;
    @SerializedName(value = SUMMARY)
    public String mSummary;
    @SerializedName(value = CONTENT)
    public String mContent;
    @SerializedName(value = YEARFORMED)
    public String mYearFormed;
}
