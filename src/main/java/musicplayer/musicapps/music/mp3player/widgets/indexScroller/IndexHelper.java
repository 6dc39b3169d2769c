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

    /** The index section of a name: its first letter in upper case, else "#". */
    public static String sectionOf(String name) {
        return name == null || name.isEmpty() || !Character.isLetter(name.charAt(0)) ? "#" : name.substring(0, 1).toUpperCase();
    }

    static <T> void groupSections(List<T> items, Function<T, String> name) {
        List<T> others = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (sectionOf(name.apply(items.get(i))).equals("#")) {
                others.add(0, items.remove(i));
            }
        }
        items.addAll(others);
    }
}
