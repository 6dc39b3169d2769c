/*
 * Lists one folder's direct children for the file browser and turns each into a DirectoryItem.
 * Folders also count their visible sub-folders and audio files. Audio is judged by file extension
 * alone, against the supported types.
 */
package musicplayer.musicapps.music.mp3player.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import musicplayer.musicapps.music.mp3player.directory.DirectoryItem;
import musicplayer.musicapps.music.mp3player.utils.MimeUtils;

/**
 * The entries of one folder as the file browser shows them: folders first, then files, each by
 * name without regard to case. Hidden entries are left out.
 */
public final class MediaEntries {

    public enum EntryType {
        FOLDER, AUDIO, OTHER
    }

    private MediaEntries() {
    }

    public static List<DirectoryItem> list(String folderPath) {
        List<DirectoryItem> folders = new ArrayList<>();
        List<DirectoryItem> files = new ArrayList<>();
        // listFiles gives null for a path that is not a readable folder, and then the result is an
        // empty list.
        File[] children = new File(folderPath).listFiles();
        if (children != null) {
            for (File child : children) {
                // Names starting with a dot are skipped, both here and when counting inside
                // folders.
                if (child.getName().startsWith(".")) {
                    continue;
                }
                DirectoryItem item = toItem(child);
                (item.isFolder ? folders : files).add(item);
            }
        }
        // Both lists are sorted the same way; for example, "b", "A" and "c" come out as "A", "b",
        // "c".
        Collections.sort(folders, (first, second) -> first.name.compareToIgnoreCase(second.name));
        Collections.sort(files, (first, second) -> first.name.compareToIgnoreCase(second.name));
        // The folders list is reused as the result, with the files appended after it.
        folders.addAll(files);
        return folders;
    }

    /**
     * Only the extension is checked, so a renamed non-audio file with an audio extension still
     * counts.
     */
    public static boolean isAudio(String path) {
        return MimeUtils.getSupportedTypes().contains(MimeUtils.getExtension(path));
    }

    /**
     * A folder counts the sub-folders and audio files directly inside it.
     */
    private static DirectoryItem toItem(File file) {
        DirectoryItem item = new DirectoryItem();
        item.name = file.getName();
        item.path = file.getAbsolutePath();
        item.isFolder = file.isDirectory();
        if (item.isFolder) {
            item.entryType = EntryType.FOLDER;
            File[] children = file.listFiles();
            if (children != null) {
                // The counts are reset only when the folder could be listed; otherwise they keep
                // DirectoryItem's defaults.
                item.subFolderCount = 0;
                item.mediaFileCount = 0;
                for (File child : children) {
                    if (child.getName().startsWith(".")) {
                        continue;
                    }
                    if (child.isDirectory()) {
                        item.subFolderCount++;
                    } else if (isAudio(child.getPath())) {
                        item.mediaFileCount++;
                    }
                }
                // isEmpty counts hidden entries too: a folder holding only ".nomedia" has both
                // counts at 0 but is not empty.
                item.isEmpty = children.length == 0;
            }
        } else {
            item.isMedia = isAudio(file.getPath());
            item.entryType = item.isMedia ? EntryType.AUDIO : EntryType.OTHER;
        }
        return item;
    }
}
