/*
 * Lets the user start a scan of the external storage root from one button and shows the outcome in
 * a status line. Tapping the button disables it and shows the spinner until MediaScanner calls
 * back with success or an error. Both outcomes go through done, which hides the spinner and turns
 * the button back on so another scan can start.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.scanner.MediaScanner;

/**
 * Scans the device's storage for music and brings what it finds into the library. Songs whose
 * files are gone leave the library.
 */
public class ScanActivity extends AppCompatActivity {

    private TextView statusView;
    private ProgressBar progressBar;
    private Button scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        setTitle(R.string.scan_music);
        statusView = (TextView) findViewById(R.id.scan_status);
        progressBar = (ProgressBar) findViewById(R.id.scan_progress);
        scanButton = (Button) findViewById(R.id.scan_start);
        // scan can only be reached through this click, and scan disables the button first, so a
        // second scan cannot be started while one is running.
        scanButton.setOnClickListener(v -> scan());
    }

    private void scan() {
        scanButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        statusView.setText(R.string.scanning);
        // The root of external storage is the only path scanned, and the second list is passed
        // empty.
        MediaScanner.scanFiles(Collections.singletonList(Environment.getExternalStorageDirectory().getPath()),
                Collections.emptyList(), true, true, new MediaScanner.Callback() {
                    @Override
                    public void onCompleted() {
                        done(getString(R.string.scan_finished));
                    }

                    @Override
                    public void onError(String errMsg) {
                        done(getString(R.string.scan_failed, errMsg));
                    }
                });
    }

    private void done(String status) {
        // If the activity is already closing, the result is dropped so that its views are not
        // updated after the user has left.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        statusView.setText(status);
        scanButton.setEnabled(true);
    }
}
