/*
 * Mutable record for one directory-browser row: name, path, kind flags, counts and entry type.
 * copy() builds a new instance with every field assigned from this one, so both share the same
 * String and entry-type references.
 */
package musicplayer.musicapps.music.mp3player.directory;

import musicplayer.musicapps.music.mp3player.media.MediaEntries;

public class DirectoryItem {

    public String name;
    public String path;
    public boolean isFolder;
    public boolean isEmpty;
    public boolean isMedia;

    // -1 = unknown, other = count
    public int subFolderCount = -1;

    // -1 = unknown, other = count
    public int mediaFileCount = -1;
    public MediaEntries.EntryType entryType;

    public DirectoryItem copy() {
        DirectoryItem copy = new DirectoryItem();

        copy.path = path;
        copy.name = name;
        copy.isFolder = isFolder;
        copy.isEmpty = isEmpty;
        copy.subFolderCount = subFolderCount;
        copy.mediaFileCount = mediaFileCount;
        copy.isMedia = isMedia;
        copy.entryType = entryType;

        return copy;
    }
}
