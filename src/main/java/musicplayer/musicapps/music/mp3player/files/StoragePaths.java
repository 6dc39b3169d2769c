package musicplayer.musicapps.music.mp3player.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders: the app-specific external files folder (internal files when there is no
 * external storage), with the playlist backups and artwork below it. Each getter creates its
 * folder when missing.
 */
public class StoragePaths {

    public static String getPath(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return dir(root, null);
    }

    public static String getArtworkDir(Context context) {
        return dir(new File(getPath(context)), "artwork");
    }

    public static String getUserBackupDir(Context context) {
        return backupDir(context, "user");
    }

    public static String getUserBackupOldDir(Context context) {
        return backupDir(context, "user_old");
    }

    public static String getUserBackupTempDir(Context context) {
        return backupDir(context, "user_temp");
    }

    public static String getAutoBackupDir(Context context) {
        return backupDir(context, "auto");
    }

    public static String getAutoBackupOldDir(Context context) {
        return backupDir(context, "auto_old");
    }

    public static String getAutoBackupTempDir(Context context) {
        return backupDir(context, "auto_temp");
    }

    private static String backupDir(Context context, String name) {
        return dir(new File(getPath(context), "backup"), name);
    }

    private static String dir(File parent, String name) {
        File dir = name == null ? parent : new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies a file into a folder under its own name; an existing file there is kept unless
     * overwrite is set.
     */
    public static void copyToDir(File file, File dir, boolean overwrite) throws IOException {
        File target = new File(dir, file.getName());
        if (target.exists() && !overwrite) {
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
