/*
 * Listens to PlayerEvents.deleteRequests from construction, confirms each request with a dialog,
 * then deletes the files and their media rows on an io thread. Songs that still exist after a
 * direct delete and a document-tree delete are kept in waitingForTree, and on Lollipop and later
 * the user is asked to pick a tree. handleActivityResult stores the granted tree and runs the
 * delete again for just those songs. Every subscription goes into the container the screen passes
 * in, so the screen decides when they end.
 */
package musicplayer.musicapps.music.mp3player.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.MediaStoreSync;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

/**
 * Deletes the songs that its screen asks to delete from the device, after the user confirms.
 * Files that cannot be deleted directly (on a removable volume) are deleted through the volume's
 * document tree, which the user grants once; the grant comes back as an activity result, which
 * the screen hands here first.
 */
public class ActivityResultDelegate {

    /**
     * Request code of the tree picker; handleActivityResult claims only results that carry it.
     */
    private static final int REQUEST_DOCUMENT_TREE = 903;

    private final Activity activity;
    private final CompositeDisposable disposables;
    /**
     * The songs that failed the last delete run; replaced at the end of each run.
     */
    private List<Song> waitingForTree = new ArrayList<>();

    public ActivityResultDelegate(Activity activity, CompositeDisposable disposables) {
        this.activity = activity;
        this.disposables = disposables;
        // Compared by identity, so each screen's delegate handles only the requests sent for its
        // own activity.
        disposables.add(PlayerEvents.deleteRequests
                .filter(event -> event.activity == activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> confirmDelete(event.songs), e -> e.printStackTrace()));
    }

    private void confirmDelete(List<Song> songs) {
        // Nothing to delete, or a finishing activity that cannot show a dialog: the request is
        // dropped.
        if (songs.isEmpty() || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_songs_title)
                .setMessage(activity.getString(R.string.delete_songs_message, songs.size()))
                .setPositiveButton(R.string.delete, (dialog, which) -> delete(songs))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void delete(List<Song> songs) {
        // Read once on the main thread before the background work, so the whole run uses the same
        // tree.
        String treeUri = AppPreferences.getInstance(activity).getDocumentTreeUri();
        disposables.add(Single.fromCallable(() -> {
            List<Song> failed = new ArrayList<>();
            int deleted = 0;
            for (Song song : songs) {
                File file = new File(song.path);
                Uri row = PlatformUtils.mediaStoreUri(activity, song.path);
                // Tried in order with short-circuit: a direct delete, then a file already gone
                // counts as deleted, then the tree, which is only tried when the file is still
                // there. The media row goes only for songs counted as deleted.
                if (file.delete() || !file.exists() || deleteInTree(treeUri, file)) {
                    if (row != null) {
                        activity.getContentResolver().delete(row, null, null);
                    }
                    deleted++;
                } else {
                    failed.add(song);
                }
            }
            // Run once after every file has been tried, not per song.
            MediaStoreSync.removeMissingSongs(activity);
            // Set before returning so the main-thread callback sees this run's failures.
            waitingForTree = failed;
            return deleted;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(deleted -> {
            // Shows how many were deleted, even 0; with 3 songs and 1 failure it reports 2.
            MessageHelper.makeText(activity, activity.getString(R.string.songs_deleted, deleted), Toast.LENGTH_SHORT).show();
            // The picker is asked for only when something failed, and only from Lollipop, where
            // ACTION_OPEN_DOCUMENT_TREE was added.
            if (!waitingForTree.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_DOCUMENT_TREE);
            }
        }, e -> e.printStackTrace()));
    }

    /**
     * The tree is a volume's root, e.g. "1234-ABCD:", and the file is found below it by the path
     * under that volume's mount point.
     */
    private boolean deleteInTree(String treeUri, File file) {
        // No tree stored yet, or an older platform: the tree route is not tried.
        if (treeUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Uri tree = Uri.parse(treeUri);
        // The volume is the tree's document id up to its first colon.
        String volume = DocumentsContract.getTreeDocumentId(tree).split(":")[0];
        String path = file.getAbsolutePath();
        // With volume "1234-ABCD" and path "/storage/1234-ABCD/Music/a.mp3", start is 8, and the
        // substring below begins at 8 + 9 + 2 = 19, giving "Music/a.mp3".
        int start = path.indexOf("/" + volume + "/");
        DocumentFile document = DocumentFile.fromTreeUri(activity, tree);
        if (start < 0 || document == null) {
            return false;
        }
        // Walks one name per level from the tree's root; any missing step ends with false.
        for (String name : path.substring(start + volume.length() + 2).split("/")) {
            document = document.findFile(name);
            if (document == null) {
                return false;
            }
        }
        return document.delete();
    }

    /**
     * Returns whether the result was this delegate's: the granted tree is kept and the waiting
     * songs are deleted through it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes give false, so the screen handles them itself.
        if (requestCode != REQUEST_DOCUMENT_TREE) {
            return false;
        }
        // On cancel or an empty result nothing is stored, the waiting songs stay, and true is
        // still returned.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // A persistable grant lasts past restarts, so later deletes can use the stored tree
            // without asking again.
            activity.getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            AppPreferences.getInstance(activity).setDocumentTreeUri(data.getData().toString());
            // Swapped out before the retry, so that run's failures replace the list instead of
            // adding to it.
            List<Song> songs = waitingForTree;
            waitingForTree = new ArrayList<>();
            delete(songs);
        }
        return true;
    }

    /**
     * Same as handleActivityResult, with its result dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }
}
