package musicplayer.musicapps.music.mp3player.widgets.indexScroller;

import java.util.List;

import musicplayer.musicapps.music.mp3player.model.SelectableSong;

/**
 * The song lists' index sections, made as IndexHelper makes them for artists.
 */
public class IndexScrollerHelper {

    public static void prepare(List<SelectableSong> songs) {
        IndexHelper.groupSections(songs, item -> item.title);
    }
}
