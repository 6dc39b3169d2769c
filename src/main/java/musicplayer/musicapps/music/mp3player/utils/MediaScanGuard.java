package musicplayer.musicapps.music.mp3player.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Flags that library jobs leave for the others; SCAN_FLAG tells that the library has been checked
 * against the device's files.
 */
public class MediaScanGuard {
    public static final String SCAN_FLAG = "scan";

    private static final Set<String> flags = Collections.synchronizedSet(new HashSet<>());

    public static Set<String> getFlags() {
        return flags;
    }
}
