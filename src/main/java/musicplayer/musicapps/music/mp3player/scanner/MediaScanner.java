package musicplayer.musicapps.music.mp3player.scanner;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.media.MediaEntries;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.MediaStoreSync;

/**
 * Makes files known to the system's media store, then copies the store into the app's library,
 * so that a song can be found by its path afterwards.
 */
public final class MediaScanner {

    public interface Callback {
        void onCompleted();

        void onError(String errMsg);
    }

    private MediaScanner() {
    }

    /**
     * paths name files, or with recursive also folders, whose audio files are all scanned.
     * mimeTypes, when not empty, gives each path's type; otherwise the store tells it by the name.
     * removeMissing also drops the library's songs whose files are gone. The callback runs on the
     * main thread.
     */
    public static void scanFiles(List<String> paths, List<String> mimeTypes, boolean recursive,
                                 boolean removeMissing, Callback callback) {
        Context context = AppContext.getInstance().getContext();
        Completable.fromAction(() -> {
            List<String> files = new ArrayList<>();
            for (String path : paths) {
                collect(new File(path), recursive, files);
            }
            String[] types = mimeTypes.isEmpty() || recursive ? null : mimeTypes.toArray(new String[0]);
            if (files.isEmpty()) {
                finish(context, removeMissing, callback);
                return;
            }
            AtomicInteger left = new AtomicInteger(files.size());
            MediaScannerConnection.scanFile(context, files.toArray(new String[0]), types, (path, uri) -> {
                if (left.decrementAndGet() == 0) {
                    finish(context, removeMissing, callback);
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
        }, e -> callback.onError(e.getMessage()));
    }

    private static void collect(File file, boolean recursive, List<String> files) {
        if (!file.isDirectory()) {
            files.add(file.getAbsolutePath());
            return;
        }
        File[] children = recursive ? file.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    collect(child, true, files);
                }
            } else if (MediaEntries.isAudio(child.getPath())) {
                files.add(child.getAbsolutePath());
            }
        }
    }

    private static void finish(Context context, boolean removeMissing, Callback callback) {
        Completable.fromAction(() -> {
            MediaStoreSync.sync(context);
            if (removeMissing) {
                MediaStoreSync.removeMissingSongs(context);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onCompleted, e -> callback.onError(e.getMessage()));
    }
}
