package musicplayer.musicapps.music.mp3player.operations;

import java.util.List;

import musicplayer.musicapps.music.mp3player.scanner.MediaScanner;

/**
 * Operations on song files from the file browser. Scanning is MediaScanner's, reported through
 * this callback: onResult with the error text when a scan fails, onComplete when it is done.
 */
public final class SongOperations {

    public interface SongOperationCallback {
        void onResult(String resultText);

        void onComplete();
    }

    private SongOperations() {
    }

    public static void scanFiles(List<String> paths, List<String> mimeTypes, boolean recursive,
                                 boolean removeMissing, SongOperationCallback callback) {
        MediaScanner.scanFiles(paths, mimeTypes, recursive, removeMissing, new MediaScanner.Callback() {
            @Override
            public void onCompleted() {
                callback.onComplete();
            }

            @Override
            public void onError(String errMsg) {
                callback.onResult(errMsg);
            }
        });
    }
}
