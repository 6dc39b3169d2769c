package musicplayer.musicapps.music.mp3player.models;

import android.view.View;
import android.widget.ImageView;

/**
 * A row of MultipleSelectionAdapter: a song's title and artist and whether it is checked. No
 * bitrate is known for it, so its bitrate badge stays hidden.
 */
public class SongSelectionRow {
    public String title;
    public String artist;
    public boolean selected;

    public void setBitRateIcon(ImageView icon) {
        icon.setVisibility(View.GONE);
    }
}
