package musicplayer.musicapps.music.mp3player.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Audio file types by extension.
 */
public final class MimeUtils {

    /** Lower-case extensions, without the dot, of the audio files the players can open. */
    private static final List<String> SUPPORTED_TYPES = Collections.unmodifiableList(Arrays.asList(
            "mp3", "m4a", "aac", "ogg", "oga", "opus", "flac", "wav", "mid", "midi", "amr", "3gp",
            "mka", "ape", "ac3", "wma", "mp2"));

    private MimeUtils() {
    }

    public static List<String> getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    /**
     * The part of the file name after its last dot, lower-cased: "/a/b.song.FLAC" gives "flac".
     * A name without a dot, or null, gives "".
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** True when the file lies directly in the folder, not in one of its sub-folders. */
    public static boolean isInFolder(String path, String folderPath) {
        if (path == null || folderPath == null) {
            return false;
        }
        String parent = new File(path).getParent();
        return parent != null && new File(parent).equals(new File(folderPath));
    }
}
