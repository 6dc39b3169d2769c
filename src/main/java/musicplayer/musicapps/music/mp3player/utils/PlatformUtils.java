package musicplayer.musicapps.music.mp3player.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.data.MusicApp;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.Song;

public class PlatformUtils {

    /**
     * Where a queue entry was started from; code is the number stored with the saved queue.
     */
    public enum PlaySource {
        NA(0), Album(1);

        public final int code;

        PlaySource(int code) {
            this.code = code;
        }

        /**
         * An unknown code gives NA.
         */
        public static PlaySource fromCode(int code) {
            for (PlaySource source : values()) {
                if (source.code == code) {
                    return source;
                }
            }
            return NA;
        }

        public static PlaySource fromValue(int code) {
            return fromCode(code);
        }
    }

    /**
     * The other name callers use for PlaySource; its constants are PlaySource's own.
     */
    public static final class SourceType {
        public static final PlaySource NA = PlaySource.NA;
    }

    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * From Lollipop on, the player's notification is not marked ongoing, so it can be swiped away
     * once the service leaves the foreground.
     */
    public static boolean shouldClearNotificationFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * seconds as "m:ss", or "h:mm:ss" from an hour on (FormatUtils.formatDuration).
     */
    public static String formatDuration(Context context, long seconds) {
        return FormatUtils.formatDuration(context, seconds);
    }

    /**
     * The installed versionCode, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * A plural of res with count as its one argument, e.g. "3 songs".
     */
    public static String getQuantityString(Context context, int res, int count) {
        return context.getResources().getQuantityString(res, count, count);
    }

    /**
     * A time in seconds as FormatUtils writes durations, e.g. "3:05".
     */
    public static String formatTime(Context context, long seconds) {
        return FormatUtils.formatDuration(context, seconds);
    }

    /**
     * Tells how many songs went into a playlist.
     */
    public static void showAddedToPlaylist(Context context, int count) {
        MessageHelper.makeText(context, getQuantityString(context, R.plurals.NNNtracksToPlaylist, count),
                Toast.LENGTH_SHORT).show();
    }

    public static String getQuantityLabel(Context context, int res, int count) {
        return getQuantityString(context, res, count);
    }

    public static String formatCount(Context context, int res, int count) {
        return getQuantityString(context, res, count);
    }

    /**
     * An icon colour that shows on the given background: black on light colours, else white.
     */
    public static int getIconColor(int background) {
        double luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background)
                + 0.114 * Color.blue(background)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    public static void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Empties "last added": only songs added from now on count (the cutoff is in milliseconds).
     */
    public static void clearLastAdded(Context context) {
        AppPreferences.getInstance(context).setLastAddedCutoff(System.currentTimeMillis());
    }

    public static void clearRecentlyPlayed(Context context) {
        clearTable("recenthistory");
    }

    public static void clearTopTracks(Context context) {
        clearTable("songplaycount");
    }

    private static void clearTable(String table) {
        Completable.fromAction(() -> MusicApp.getInstance().getDatabase().delete(table, null))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {}, Throwable::printStackTrace);
    }

    /**
     * Asks before the playlist is deleted.
     */
    public static void deletePlaylist(Activity activity, Playlist playlist) {
        PlaylistBackup.showDeletePlaylistDialog(activity, playlist.name, Collections.singletonList(playlist.id));
    }

    /**
     * Asks for the playlist's new name; an empty one can't be confirmed.
     */
    public static void renamePlaylist(Activity activity, Playlist playlist) {
        new MaterialDialog.Builder(activity)
                .title(R.string.rename)
                .input(activity.getString(R.string.playlist_edit_hint), playlist.name, false, (dialog, input) -> {
                    String name = input.toString().trim();
                    ContentValues values = new ContentValues(1);
                    values.put("name", name);
                    Completable.fromAction(() -> MusicApp.getInstance().getDatabase()
                            .update("playlist", values, "_id = ?", String.valueOf(playlist.id)))
                            .subscribeOn(Schedulers.io())
                            .subscribe(() -> {}, Throwable::printStackTrace);
                })
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    public static void notifySongsAdded(Context context, int count) {
        showAddedToPlaylist(context, count);
    }

    /**
     * The media store's URI of the file, which other apps can read; null when the store has no row
     * for it.
     */
    public static Uri mediaStoreUri(Context context, String path) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
    }

    public static void shareFile(Activity activity, String path) {
        Uri uri = mediaStoreUri(activity, path);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /**
     * Changing the ringtone needs the system-settings permission; without it, its settings page
     * opens instead.
     */
    public static void setAsRingtone(Activity activity, Song song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        Uri uri = mediaStoreUri(activity, song.path);
        if (uri == null) {
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
        MessageHelper.makeText(activity, activity.getString(R.string.ringtone_set, song.title), Toast.LENGTH_SHORT).show();
    }

    public static Dialog songInfoDialog(Activity activity, Song song) {
        String info = activity.getString(R.string.song_info_text, song.title, song.artist, song.album,
                formatDuration(activity, song.duration / 1000), Formatter.formatFileSize(activity, song.size), song.path);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.song_info)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
