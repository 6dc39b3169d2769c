package musicplayer.musicapps.music.mp3player.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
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

    public static void notifySongsAdded(Context context, int count) {
        MessageHelper.makeText(context, context.getString(R.string.songs_added_to_playlist, count), 0).show();
    }

    /**
     * The media store's URI of the file, which other apps can read; null when the store has no row
     * for it.
     */
    private static Uri mediaStoreUri(Context context, String path) {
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
        MessageHelper.makeText(activity, activity.getString(R.string.ringtone_set, song.title), 0).show();
    }

    public static Dialog songInfoDialog(Activity activity, Song song) {
        String info = activity.getString(R.string.song_info_text, song.title, song.artist, song.album,
                song.duration / 60000, song.duration / 1000 % 60, Formatter.formatFileSize(activity, song.size), song.path);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.song_info)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
