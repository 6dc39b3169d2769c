/*
 * Backs up playlists to M3U-style text files, restores them, and also holds playlist dialogs,
 * favourite add and remove, and an import of MediaStore playlists. Each playlist becomes one file
 * named from its Base64-encoded name with '/' swapped for '-', plus an extension chosen by type:
 * .m3up for type 0 and .m3uyp for any other type. decodePlaylistName reverses that naming during
 * restore. A backup is staged in a temp directory and summarised by an info file, then renamed
 * into place after the previous backup has been moved to an "old" directory. The totals of each
 * run are also stored in AppPreferences, and readBackupInfo can refill them from a backup's info
 * file.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.sqlbrite2.BriteDatabase;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.core.CursorMapper;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.dialogs.AddToPlaylistDialog;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.models.PlaylistQuery;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.files.StoragePaths;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Static helpers only, with no state of their own, so every step is coordinated through the file
 * system, AppPreferences and PlaylistStore.
 */
public class PlaylistBackup {
    /**
     * Writes one playlist into the user backup temp directory for createBackup. It blocks on the
     * playlist's stream, so it must run off the main thread. Type 0 writes song paths; any other
     * type writes video ids, with titles and artists looked up in the video store.
     */
    public static void writePlaylistFile(Context context, Playlist playlist) throws IOException {
        boolean isLocal = playlist.type == 0;
        String fileExt = isLocal ? ".m3up" : ".m3uyp";

        // the playlist name is stored Base64-encoded in the file name
        String name = playlist.name;
        // Base64 output can contain '/', which would act as a path separator in a file name, so it
        // becomes '-'. '-' is not a standard Base64 character, so decodePlaylistName can map it
        // back without ambiguity.
        name = Base64.encodeToString(name.getBytes("UTF-8"), Base64.DEFAULT);
        name = name.replace("/", "-");
        File backupsDir = new File(StoragePaths.getUserBackupTempDir(context));

        File file = new File(backupsDir, name + fileExt);
        // An existing file of the same name is reused. The writers open it with a non-appending
        // FileOutputStream, so its old content is replaced.
        if (!file.exists()) file.createNewFile();

        if (isLocal) {
            // The empty-list default means a stream that completes without emitting produces a
            // file with no entries instead of throwing.
            List<Song> songs = playlist.getSongs().blockingFirst(Collections.emptyList());

            writeLocalM3u(songs, file);

        } else {
            // Only the ids are taken from the playlist entries. The file then lists whatever
            // getVideos returns for those ids.
            List<Tracker> playlistTracker = PlaylistStore.getYoutubePlaylistVideos((int) playlist.id).blockingFirst(Collections.emptyList());

            List<String> ids = new ArrayList<>();
            for (Tracker t : playlistTracker) {
                ids.add(t.getId());
            }

            List<Tracker> trackers = YoutubeDbHelper.getInstance().getVideoStore().getVideos(ids);

            writeYoutubeM3u(trackers, file);
        }
    }

    /**
     * Writes a '#EXTM3U8' header, then for each video an '#EXTINF:title - artist' line followed by
     * a line holding the video id. Entries are encoded and written in chunks of 100, so the
     * builder never holds more than 100 entries: for 250 videos the outer loop runs with i = 0,
     * 100 and 200, and the last chunk holds 50. With an empty list the loop never runs, so the
     * header in the builder is never written and the file ends up empty.
     */
    private static void writeYoutubeM3u(List<Tracker> songs, File m3uFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(m3uFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        StringBuilder sb = new StringBuilder();
        sb.append("#EXTM3U8\n");
        for (int i = 0; i < songs.size(); i += 100) {
            for (int j = i; j < songs.size() && j < (i + 100); j++) {
                Tracker song = songs.get(j);
                sb.append("#EXTINF:").append(song.getTitle()).append(" - ").append(song.getArtist()).append("\n");
                sb.append(song.getId()).append("\n");
            }

            byte[] out = sb.toString().getBytes("UTF-8");
            bos.write(out);
            // Clearing the builder after each chunk is written keeps earlier chunks from being
            // written a second time, including the header that went out with the first chunk.
            sb.delete(0, sb.length());
        }

        // flush pushes the last partly filled buffer to the file before the streams close.
        bos.flush();
        bos.close();
        fos.close();
    }

    /**
     * Parses a file written by writeYoutubeM3u back into Trackers carrying title, artist and id.
     * Header lines produce nothing. An '#EXTINF:' line consumes the following line as the id.
     * FileReader uses the platform default charset, which on Android is UTF-8, matching the
     * writer's encoding.
     */
    public static List<Tracker> readYoutubeM3u(File m3uFile) throws Exception {
        FileReader channel = new FileReader(m3uFile);
        BufferedReader in = new BufferedReader(channel);
        List<Tracker> trackers = new ArrayList<>();

        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("#EXTM3U8")) {

                } else if (line.startsWith("#EXTM3U")) {

                } else if (line.startsWith("#EXTM3UP")) {

                } else if (line.startsWith("#EXTINF:")) {
                    line = line.replace("#EXTINF:", "");
                    // '#EXTINF:Song - Band' gives title 'Song' and artist 'Band'. Without ' - '
                    // the whole text is the title and the artist stays null. 'A - B - C' gives
                    // title 'A' and artist 'B', and the rest is dropped, so a title that itself
                    // contains ' - ' does not survive a round trip.
                    String[] parts = line.split(" - ");
                    String title = null;
                    String artist = null;
                    if (parts.length > 0) {
                        title = parts[0];
                        if (parts.length > 1) {
                            artist = parts[1];
                        }
                    }
                    // The id is the next line. If the file ends right after an '#EXTINF:' line,
                    // readLine returns null and the Tracker gets a null id.
                    line = in.readLine();
                    trackers.add(new Tracker(title, artist, line));
                } else {
                    // Any other line, a blank one included, becomes an entry with only an id.
                    trackers.add(new Tracker(null, null, line));
                }
            }
        } finally {
            // Closing in finally releases the reader even when reading throws; the exception still
            // reaches the caller.
            in.close();
            channel.close();
        }

        return trackers;
    }

    /**
     * Uses the same layout and 100-entry chunking as writeYoutubeM3u, including an empty file for
     * an empty list. The line after each '#EXTINF:' line is the song's file path, which restore
     * and song counting use to identify the song.
     */
    private static void writeLocalM3u(List<Song> songs, File m3uFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(m3uFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        StringBuilder sb = new StringBuilder();

        sb.append("#EXTM3U8\n");
        for (int i = 0; i < songs.size(); i += 100) {
            for (int j = i; j < songs.size() && j < (i + 100); j++) {
                Song song = songs.get(j);
                sb.append("#EXTINF:").append(song.title).append(" - ").append(song.artist).append("\n");
                sb.append(song.path).append("\n");
            }

            byte[] out = sb.toString().getBytes("UTF-8");
            bos.write(out);
            sb.delete(0, sb.length());
        }

        bos.flush();
        bos.close();
        fos.close();
    }

    /**
     * Local counterpart of readYoutubeM3u: each entry becomes a Song holding only the parsed title
     * and artist and the path from the following line. Callers in this class use only the path.
     */
    public static List<Song> readLocalM3u(File m3uFile) throws Exception {
        FileReader channel = new FileReader(m3uFile);
        BufferedReader in = new BufferedReader(channel);
        List<Song> songsPath = new ArrayList<>();

        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("#EXTM3U8")) {

                } else if (line.startsWith("#EXTM3U")) {

                } else if (line.startsWith("#EXTM3UP")) {

                } else if (line.startsWith("#EXTINF:")) {
                    line = line.replace("#EXTINF:", "");
                    String[] parts = line.split(" - ");
                    String title = null;
                    String artist = null;
                    if (parts.length > 0) {
                        title = parts[0];
                        if (parts.length > 1) {
                            artist = parts[1];
                        }
                    }
                    line = in.readLine();
                    // The file holds only title, artist and path, so every other constructor
                    // argument is -1 or null.
                    songsPath.add(new Song(-1, -1, -1, title, artist, null, -1, -1, -1, line));
                } else {
                    songsPath.add(new Song(-1, -1, -1, null, null, null, -1, -1, -1, line));
                }
            }
        } finally {
            in.close();
            channel.close();
        }

        return songsPath;
    }

    /**
     * Runs an automatic backup at most once per 12 hours: 12 * 3600 * 1000 = 43,200,000 ms.
     * Because of Math.abs, a stored time up to 12 hours ahead of the clock also blocks the run.
     */
    public static void backupPlaylistsIfDue(final Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        long lastBackupTime = appPreferences.getLastAutoBackupPlaylist();
        if (Math.abs(System.currentTimeMillis() - lastBackupTime) < 12 * 3600 * 1000) return;

        Analytics.logEvent(context, "BackupPlaylist", "自动备份/开始备份");

        // The work blocks on database streams and does file I/O, so it runs on the io scheduler,
        // and its outcome is delivered on the main thread. The returned Disposable is not kept, so
        // the caller cannot cancel the run.
        Completable.fromAction(() -> {
            List<Playlist> playlists = PlaylistStore.getPlaylists().blockingFirst();
            File backupDir = new File(StoragePaths.getAutoBackupDir(context));
            File oldBackupDir = new File(StoragePaths.getAutoBackupOldDir(context));
            // Rotation: any older backup is deleted, then the current live backup becomes the old
            // directory. The boolean from renameTo is ignored, so when no live backup exists
            // nothing moves.
            if (oldBackupDir.exists()) StoragePaths.deleteRecursive(oldBackupDir);
            backupDir.renameTo(oldBackupDir);

            for (Playlist playlist : playlists) {
                // Playlists with ids -1 to -4 are left out of the backup.
                if (playlist.id != -1 && playlist.id != -2 && playlist.id != -3 && playlist.id != -4) {
                    writePlaylistBackup(context, playlist);
                }
            }

            // This must run after every playlist has been written. It copies into the temp
            // directory only old local files whose names are not already there, so a playlist
            // deleted since the last backup keeps its backed-up file.
            mergeOldBackups(context);

            File backupInfoDir = new File(StoragePaths.getAutoBackupTempDir(context));
            // Only .m3up files are counted, so YouTube playlist files are written but stay out of
            // both totals.
            File[] backuped = backupInfoDir.listFiles(f -> f.getName().endsWith(".m3up"));
            int playlistCount = 0;
            int songCount = 0;
            if (backuped != null) {
                playlistCount = backuped.length;
                // Songs are counted by distinct path across all local files, so a song in several
                // playlists counts once. Files with paths {a,b} and {b,c} give playlistCount 2 and
                // songCount 3.
                Set<String> songs = new HashSet<>();
                for (File file : backuped) {
                    songs.addAll(Stream.of(readLocalM3u(file)).map(song -> song.path).toList());
                }
                songCount = songs.size();
            }
            writeBackupInfo(playlistCount, songCount, backupInfoDir);
            // The staged temp directory, now holding the info file, is renamed to the live auto
            // backup location.
            backupInfoDir.renameTo(backupDir);


            // Preferences are updated last, so the 12-hour check only sees a new backup time once
            // every earlier step has finished without throwing.
            AppPreferences ap = AppPreferences.getInstance(context);
            ap.setLastAutoBackupPlaylist(System.currentTimeMillis());
            ap.setLastAutoBackupSongCount(songCount);
            ap.setLastAutoBackupPlaylistCount(playlistCount);
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(() -> Analytics.logEvent(context, "BackupPlaylist", "自动备份/备份成功"),
                  e -> {
                      // On any failure the live directory is deleted and the old directory is
                      // renamed back into its place, which restores the previous backup.
                      Analytics.logEvent(context, "BackupPlaylist", "自动备份/备份失败");
                      File backupDir = new File(StoragePaths.getAutoBackupDir(context));
                      File oldBackupDir = new File(StoragePaths.getAutoBackupOldDir(context));
                      if (backupDir.exists()) StoragePaths.deleteRecursive(backupDir);
                      oldBackupDir.renameTo(backupDir);
                      e.printStackTrace();
                  });

    }

    /**
     * Carries old local backup files forward into the temp directory. Files are matched by name,
     * that is by encoded playlist name plus extension, and only .m3up files are listed on both
     * sides. With no old files nothing is copied; with no new files every old file is copied.
     */
    private static void mergeOldBackups(Context context) throws Exception {
        File oldBackupDir = new File(StoragePaths.getAutoBackupOldDir(context));
        File newBackupDir = new File(StoragePaths.getAutoBackupTempDir(context));
        File[] oldFiles = oldBackupDir.listFiles(f -> f.getName().endsWith(".m3up"));
        File[] newFiles = newBackupDir.listFiles(f -> f.getName().endsWith(".m3up"));
        if (oldFiles == null || oldFiles.length == 0) return;
        List<File> needCopy = new ArrayList<>();
        if (newFiles == null || newFiles.length == 0) {
            needCopy.addAll(Stream.of(oldFiles).toList());
        } else {
            // copy only the old files that have no counterpart in the new backup
            needCopy.addAll(Stream.of(oldFiles).filterNot(f -> Stream.of(newFiles)
                    .anyMatch(newFile -> newFile.getName().equals(f.getName()))).toList());
        }

        for (File file : needCopy) {
            StoragePaths.copyToDir(file, newBackupDir, false);
        }
    }

    /**
     * Writes one playlist into the auto backup temp directory, reusing the previous backup's list
     * when the playlist has gained nothing new. backupPlaylistsIfDue ignores the returned size.
     */
    private static int writePlaylistBackup(Context context, Playlist playlist) throws Exception {
        boolean isLocal = playlist.type == 0;
        String fileExt = isLocal ? ".m3up" : ".m3uyp";

        String name = playlist.name;
        name = Base64.encodeToString(name.getBytes("UTF-8"), Base64.DEFAULT);
        name = name.replace("/", "-");
        File oldBackupDir = new File(StoragePaths.getAutoBackupOldDir(context));
        File oldFile = new File(oldBackupDir, name + fileExt);
        File backupsDir = new File(StoragePaths.getAutoBackupTempDir(context));
        File file = new File(backupsDir, name + fileExt);
        if (!file.exists()) file.createNewFile();

        if (isLocal) {
            List<Song> playlistSongs = playlist.getSongs().blockingFirst(Collections.emptyList());

            if (oldFile.exists()) {
                List<Song> oldSongs = PlaylistBackup.readLocalM3u(oldFile);
                // needUseNewSongs is true when the current playlist holds at least one path
                // missing from the old file. Otherwise the old list is written again, so removals
                // are not reflected. Old {a,b,c} with current {a,b} keeps {a,b,c}, while current
                // {a,d} writes {a,d}.
                boolean needUseNewSongs = Stream.of(playlistSongs).filterNot(ps -> Stream.of(oldSongs)
                        .anyMatch(os -> ps.path.equals(os.path))).count() > 0;
                if (!needUseNewSongs) {
                    playlistSongs = oldSongs;
                }
            }

            writeLocalM3u(playlistSongs, file);

            return playlistSongs.size();
        } else {
            // This blockingFirst has no default, so a stream that completes without emitting
            // throws and sends the whole run to the error handler. The playlist's own entries are
            // written as they are, with no lookup in the video store.
            List<Tracker> videos = PlaylistStore.getYoutubePlaylistVideos((int) playlist.id).blockingFirst();

            if (oldFile.exists()) {
                //backuped playlist
                List<Tracker> oldVideos = PlaylistBackup.readYoutubeM3u(oldFile);
                // Same rule as for local songs, with videos compared by id.
                boolean needUseNewSongs = Stream.of(videos).filterNot(video -> Stream.of(oldVideos)
                        .anyMatch(oldVideo -> video.getId().equals(oldVideo.getId()))).count() > 0;
                if (!needUseNewSongs) {
                    videos = oldVideos;
                }
            }
            writeYoutubeM3u(videos, file);

            return videos.size();
        }
    }

    /**
     * Shows the add-to-playlist dialog for the given song paths. It shows UI, so it must be called
     * on the main thread.
     */
    public static void showAddToPlaylistDialog(FragmentActivity activity, final List<String> paths) {
        new AddToPlaylistDialog.Builder(activity)
                .title(activity.getString(R.string.add_to_playlist))
                .songs(paths)
                .show();
    }

    /**
     * Writes a JSON summary with the keys time, songs_count and playlist_count to a file named
     * info. writeUTF adds a two-byte length prefix and uses modified UTF-8, so readBackupInfo must
     * read the file with readUTF, and the JSON must stay under 65,535 encoded bytes.
     */
    public static void writeBackupInfo(int playlistCount, int songCount, File backupInfoDir) throws Exception {
        Gson gson = new Gson();
        JsonObject info = new JsonObject();
        info.addProperty("time", System.currentTimeMillis());
        info.addProperty("songs_count", songCount);
        info.addProperty("playlist_count", playlistCount);
        String infoJson = gson.toJson(info);


        File infoFile = new File(backupInfoDir, "info");
        if (!infoFile.exists()) infoFile.createNewFile();
        DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(infoFile));
        outputStream.writeUTF(infoJson);
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Copies the counts from a backup's info file into AppPreferences and does nothing when the
     * file is absent. A missing key makes get return null, and the call then throws.
     */
    public static void readBackupInfo(Context context, File backupDir, boolean isAutoBackup) throws Exception {
        File infoFile = new File(backupDir, "info");
        if (!infoFile.exists()) return;

        DataInputStream dis = new DataInputStream(new FileInputStream(infoFile));
        String infoJson = dis.readUTF();
        dis.close();

        JsonObject info = new Gson().fromJson(infoJson, JsonObject.class);
        long time = info.get("time").getAsLong();
        int songCount = info.get("songs_count").getAsInt();
        int playlistCount = info.get("playlist_count").getAsInt();

        AppPreferences ap = AppPreferences.getInstance(context);
        // For an auto backup the stored time becomes now rather than the file's time, which
        // restarts the 12-hour wait in backupPlaylistsIfDue. For a user backup the file's own time
        // is kept.
        if (isAutoBackup) {
            ap.setLastAutoBackupPlaylist(System.currentTimeMillis());
            ap.setLastAutoBackupSongCount(songCount);
            ap.setLastAutoBackupPlaylistCount(playlistCount);
        } else {
            ap.setLastUserBackupPlaylist(time);
            ap.setLastUserBackupSongCount(songCount);
            ap.setLastUserBackupPlaylistCount(playlistCount);
        }
    }


    /**
     * Playlists are deleted only from the positive button. Exceptions thrown while building or
     * showing the dialog are printed and swallowed.
     */
    public static void showDeletePlaylistDialog(Context context, String name, final List<Long> playlistIds) {
        try {
            new MaterialDialog.Builder(context)
                    .title(R.string.delete_playlist_title)
                    .content(context.getString(R.string.delete_playlist_message, name))
                    .positiveText(R.string.delete)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((dialog, which) -> {
                        PlaylistStore.deletePlaylists(playlistIds);
                    })
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imports MediaStore playlists added after the last sync time into the app's playlist table.
     * An empty MediaStore result stops the work. Otherwise the app's type 0 playlists are loaded,
     * and MediaStore playlists whose names match none of them are inserted together with their
     * members in a single transaction. Both subscriptions go into the caller's
     * CompositeDisposable, so disposing it cancels the work.
     */
    public static void syncFavourites(Context context, CompositeDisposable compositeSubscription) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        final long lastSyncTime = appPreferences.getPlaylistSyncTime();
        final String myFavouriteName = context.getString(R.string.my_favourite_title);
        compositeSubscription.add(queryPlaylists(context, lastSyncTime)
                .filter(playlists -> !playlists.isEmpty())
                .subscribeOn(Schedulers.newThread())
                .subscribe(playlists -> {
                    compositeSubscription.add(getAllPlaylists()
                            .map(allPlaylists -> Stream.of(allPlaylists).filter(playlist -> {
                                // On the first sync (time 0) the local favourite playlist is left
                                // out of the name check. A MediaStore playlist with the favourite
                                // title is then still imported, and its songs go into the existing
                                // favourite playlist instead of a new one.
                                if (lastSyncTime == 0 && myFavouriteName.equals(playlist.name))
                                    return false;
                                return playlist.type == 0;
                            }).toList())
                            .map(local -> {
                                List<Playlist> needInsert = Stream.of(playlists).filter(playlist -> Stream.of(local)
                                        .noneMatch(hasLocal -> playlist.name.equals(hasLocal.name))).toList();
                                if (needInsert.isEmpty()) return false;

                                int maxOrder = 0;
                                // New playlists are ordered after the existing ones and always
                                // above 10. If local orders go up to 7, maxOrder becomes 10 and
                                // the first insert gets 11. If the highest is 25, inserts get 26,
                                // 27 and so on.
                                Optional<Playlist> maxPlaylist = Stream.of(local).max((first, second) -> first.order - second.order);
                                if (maxPlaylist.isPresent()) maxOrder = maxPlaylist.get().order;
                                if (maxOrder < 10) maxOrder = 10;
                                MusicApp app = MusicApp.getInstance();
                                BriteDatabase briteDatabase = app.getDatabase();
                                BriteDatabase.Transaction transaction = briteDatabase.newTransaction();
                                try {
                                    // MediaStore DATE_ADDED is in seconds, so the sync time is
                                    // stored in seconds too, and queryPlaylists can compare
                                    // against it directly on the next sync.
                                    long addTime = System.currentTimeMillis() / 1000;
                                    for (Playlist newPlaylist : needInsert) {
                                        long newPlaylistId;

                                        if (myFavouriteName.equals(newPlaylist.name)) {
                                            newPlaylistId = PlaylistStore.getFavouritePlaylistId(context);
                                        } else {
                                            ContentValues values = new ContentValues();
                                            values.put("name", newPlaylist.name);
                                            values.put("_order", ++maxOrder);
                                            values.put("add_time", addTime);
                                            newPlaylistId = briteDatabase.insert("playlist", values);
                                        }

                                        // An id of -1 skips this playlist and its songs; the other
                                        // playlists go on.
                                        if (newPlaylistId == -1) continue;

                                        List<Song> songs = loadPlaylistSongs(newPlaylist);

                                        if (songs.isEmpty()) continue;

                                        for (Song song : songs) {
                                            ContentValues values = new ContentValues();
                                            values.put("_data", song.path);
                                            values.put("playlist_id", newPlaylistId);
                                            // The MediaStore play order is copied unchanged into
                                            // the app's table.
                                            values.put("_order", song.playOrder);
                                            briteDatabase.insert("playlist_music", values);
                                        }
                                    }

                                    // markSuccessful before end commits every insert at once. If
                                    // anything above throws, end runs without it, all inserts of
                                    // this pass are rolled back and the sync time is not advanced.
                                    transaction.markSuccessful();
                                    AppPreferences.getInstance(context).setPlaylistSyncTime(addTime);
                                } finally {
                                    transaction.end();
                                }
                                return true;
                            }).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(b -> {

                            }, e -> e.printStackTrace()));
                }, e -> e.printStackTrace()));
    }

    /**
     * Reads a MediaStore playlist's members as path-only Songs sorted by PLAY_ORDER. playlist.id
     * must be the MediaStore id, as queryPlaylists produces it. A null cursor gives an empty list.
     */
    private static List<Song> loadPlaylistSongs(Playlist playlist) {
        List<Song> playlistSongs = new ArrayList<>();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
        String[] projection = new String[]{MediaStore.Audio.Playlists.Members.DATA, MediaStore.Audio.Playlists.Members.PLAY_ORDER};
        Cursor cursor = AppContext.getInstance().getContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
                long order = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
                Song song = new Song(-1, -1, -1, "", "", "", 0, 0, 0, data);
                song.playOrder = order;
                playlistSongs.add(song);
            }
            cursor.close();
        }
        // The query passes no sort order, so the list is sorted here, ascending by play order.
        Collections.sort(playlistSongs, (s1, s2) -> LongComparator.compare(s1.playOrder, s2.playOrder));

        return playlistSongs;
    }

    /**
     * Selects MediaStore playlists added strictly after startTime, in seconds, with only id and
     * name, sorted by name. A startTime of 0 selects every playlist whose date is positive.
     */
    private static Single<List<Playlist>> queryPlaylists(Context context, long startTime) {
        String[] projection = new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        String selection = MediaStore.Audio.Playlists.DATE_ADDED + " > ?";
        String[] args = new String[]{startTime + ""};
        PlaylistQuery playlistQuery = new PlaylistQuery.PlaylistQueryBuilder()
                .uri(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)
                .projection(projection)
                .selection(selection)
                .selectionArgs(args)
                .sortOrder(MediaStore.Audio.Playlists.NAME)
                .build();
        return CursorMapper.queryList(context, Playlist::new, playlistQuery);
    }

    /**
     * Takes the first emission of the app's playlist stream, or an empty list if it completes
     * without emitting.
     */
    private static Single<List<Playlist>> getAllPlaylists() {
        return PlaylistStore.getPlaylists()
                .first(Collections.emptyList())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Removes the path from the favourite playlist on the io scheduler and shows a toast on the
     * main thread. The result of removeFromPlaylist is not checked, so the toast appears whenever
     * the call returns without throwing; errors are only printed.
     */
    public static void removeFromFavourites(Context context, String path) {
        Single.fromCallable(() -> PlaylistStore.removeFromPlaylist(path, PlaylistStore.getFavouritePlaylistId(context)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(b -> MessageHelper.makeText(context, context.getString(R.string.removed_from_favourite), Toast.LENGTH_SHORT).show(), e -> e.printStackTrace());
    }

    /**
     * Same flow as removeFromFavourites: the single path is added to the favourite playlist, and a
     * toast follows on success.
     */
    public static void addToFavourites(Context context, String path) {
        Single.fromCallable(() -> PlaylistStore.addToPlaylist(PlaylistStore.getFavouritePlaylistId(context), Collections.singletonList(path)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(insert -> {
                    MessageHelper.makeText(context, context.getString(R.string.added_to_favourite), Toast.LENGTH_SHORT).show();
                }, e -> e.printStackTrace());
    }


    /**
     * Restores from the auto or the user backup directory, local playlists first and then YouTube
     * ones, and emits how many playlist files were restored. The callable blocks and runs on
     * whatever scheduler the caller subscribes on.
     */
    public static Single<Integer> restoreBackup(final Context context, boolean auto) {
        return Single.fromCallable(() -> {
            File dir = new File(auto ? StoragePaths.getAutoBackupDir(context) : StoragePaths.getUserBackupDir(context));
            int localRestored = restoreLocalPlaylists(dir);
            int youtubeRestored = restoreYoutubePlaylists(dir);
            Log.d("Playlist", "restore backup: local music=" + localRestored + " youtube=" + youtubeRestored + " " + System.currentTimeMillis());
            return localRestored + youtubeRestored;
        });

    }

    /**
     * For each .m3up file, decodes the name, reuses a playlist of that name or creates one of type
     * 0, and adds the file's paths. A failing file is printed and skipped without stopping the
     * rest. A null listing, such as for a missing directory, gives 0.
     */
    private static int restoreLocalPlaylists(File dir) {
        File[] files = dir.listFiles(f -> f.getName().endsWith(".m3up"));
        if (files == null) return 0;

        int restored = 0;
        for (File file : files) {
            try {
                String name = decodePlaylistName(file);
                long id = PlaylistStore.getPlaylistIdByName(name);
                if (id == -1) id = PlaylistStore.createPlaylist(name, 0);

                if (id != -1) {
                    List<Song> songs = PlaylistBackup.readLocalM3u(file);
                    PlaylistStore.addToPlaylist(id, Stream.of(songs).map(song -> song.path).toList());
                    restored++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return restored;
    }

    /**
     * Same steps as the local restore for .m3uyp files, creating playlists of type 1. The parsed
     * videos are inserted into the video store before their ids are added to the playlist.
     */
    private static int restoreYoutubePlaylists(File dir) {
        File[] files = dir.listFiles(f -> f.getName().endsWith(".m3uyp"));
        if (files == null) return 0;

        int restored = 0;
        for (File file : files) {
            try {
                String name = decodePlaylistName(file);
                long id = PlaylistStore.getPlaylistIdByName(name);
                if (id == -1) id = PlaylistStore.createPlaylist(name, 1);

                if (id != -1) {
                    List<Tracker> videos = PlaylistBackup.readYoutubeM3u(file);
                    YoutubeDbHelper.getInstance().getVideoStore().insertVideos(videos);
                    PlaylistStore.addToPlaylist(id, Stream.of(videos).map(Tracker::getId).toList());
                    restored++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return restored;
    }

    /**
     * Reverses the writers' naming: the text after the last dot is stripped, '-' becomes '/'
     * again, and the rest is Base64-decoded as UTF-8. A file named 'ab-c.m3up' decodes the text
     * 'ab/c'. A name without a dot is returned as it is, undecoded.
     */
    private static String decodePlaylistName(File currentFile) throws UnsupportedEncodingException {
        if (currentFile == null) {
            return null;
        }
        String fileName = currentFile.getName();
        if (fileName == null) {
            return null;
        }
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return fileName;
        }
        String name = fileName.substring(0, index);
        name = name.replace("-", "/");
        name = new String(Base64.decode(name, Base64.DEFAULT), "UTF-8");
        return name;
    }


    /**
     * Despite their names, oldBackupDir is the live user backup directory and backupDir is the old
     * one. The live backup is moved to the old directory, after any older copy there is deleted.
     * Playlists other than ids -1 to -4 are written to the temp directory, counted and summarised,
     * and the temp directory then becomes the live one. Unlike the auto backup, old files are not
     * merged in. The emitted value is the playlist file count.
     */
    public static Single<Integer> createBackup(final Context context, List<Playlist> playlists) {
        return Single.fromCallable(() -> {
            File oldBackupDir = new File(StoragePaths.getUserBackupDir(context));
            File backupDir = new File(StoragePaths.getUserBackupOldDir(context));
            if (oldBackupDir.exists()) {
                if (backupDir.exists()) {
                    StoragePaths.deleteRecursive(backupDir);
                }
                oldBackupDir.renameTo(backupDir);
            }

            for (Playlist playlist : playlists) {
                if (playlist.id != -1 && playlist.id != -2 && playlist.id != -3 && playlist.id != -4) {
                    writePlaylistFile(context, playlist);
                }
            }
            File backupInfoDir = new File(StoragePaths.getUserBackupTempDir(context));
            File[] backuped = backupInfoDir.listFiles(f -> f.getName().endsWith(".m3up"));
            int playlistCount = 0;
            int songCount = 0;
            if (backuped != null) {
                playlistCount += backuped.length;
                Set<String> songs = new HashSet<>();
                for (File file : backuped) {
                    songs.addAll(Stream.of(PlaylistBackup.readLocalM3u(file)).map(song -> song.path).toList());
                }
                songCount += songs.size();
            }

            // YouTube files are counted too. Read through readLocalM3u, each entry's path holds
            // its video id line, so distinct ids are added to songCount in a set kept apart from
            // the local paths.
            backuped = backupInfoDir.listFiles(file -> file.getName().endsWith(".m3uyp"));
            if (backuped != null) {
                playlistCount += backuped.length;
                Set<String> songs = new HashSet<>();
                for (File file : backuped) {
                    songs.addAll(Stream.of(PlaylistBackup.readLocalM3u(file)).map(song -> song.path).toList());
                }
                songCount += songs.size();
            }

            writeBackupInfo(playlistCount, songCount, backupInfoDir);


            // This rename runs last, after the info file exists, so the live user directory
            // receives a finished set.
            backupInfoDir.renameTo(oldBackupDir);

            AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.setLastUserBackupPlaylist(System.currentTimeMillis());
            appPreferences.setLastUserBackupSongCount(songCount);
            appPreferences.setLastUserBackupPlaylistCount(playlistCount);

            Log.d("Playlist", "user backup: playlist=" + playlistCount + " songCount" + songCount + " " + System.currentTimeMillis());

            return playlistCount;
        });
    }
}
