package musicplayer.musicapps.music.mp3player.widgets.indexScroller;

import com.annimon.stream.function.Function;

import java.util.ArrayList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.model.Artist;

/**
 * Groups a name-sorted list into index sections: names that start with a letter keep their order,
 * and the "#" section (digits, symbols, empty names) goes to the end.
 */
public class IndexHelper {

    public static void buildSections(List<Artist> artists) {
        groupSections(artists, artist -> artist.name);
    }

    static <T> void groupSections(List<T> items, Function<T, String> name) {
        List<T> others = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            String text = name.apply(items.get(i));
            if (text == null || text.isEmpty() || !Character.isLetter(text.charAt(0))) {
                others.add(0, items.remove(i));
            }
        }
        items.addAll(others);
    }
}
