package musicplayer.musicapps.music.mp3player.model;

import java.io.Serializable;

/**
 * A folder of the device, used as a source of songs.
 */
public class Folder implements Serializable {
    public String path;

    public Folder(String path) {
        this.path = path;
    }
}
