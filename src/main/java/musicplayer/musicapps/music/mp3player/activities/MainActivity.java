/*
 * The app's main screen: it hosts the swappable fragment container, the navigation drawer, the
 * sliding quick-controls panel and a full-screen ad overlay, and runs its deferred work as
 * messages through the inherited handler (sendMessageDelayed into handleMessage). onCreate binds
 * the views, queues drawer setup and checks storage permission. Once permission is granted,
 * onPermissionGranted picks the first screen from the launch action, starts ads, billing and
 * media-store sync, and schedules the rate prompt. Files opened by VIEW or SEND intents travel
 * through MSG_ACTION_VIEW into playFilePath, which waits for the service connection and queue
 * reload by way of pendingPlayRequest. A static weak reference to the live instance lets
 * postMessage reach it, and every RxJava subscription goes into one CompositeDisposable that is
 * cleared in onDestroy.
 */
package musicplayer.musicapps.music.mp3player.activities;

import io.reactivex.Single;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.customizers.ATEMenuItemCustomizer;
import com.bumptech.glide.Glide;
import com.cantrowitz.rxbroadcast.RxBroadcast;
import com.commons.inappbilling.BillingManager;
import com.rateus.lib.RateUsManager;
import com.rateus.lib.listener.RateUsListener;
import com.obrobex.baseadlib.BaseAdLib;
import com.obrobex.config.AdConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.MusicService;
import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.ads.FunnyAds;
import musicplayer.musicapps.music.mp3player.ads.AdsEventBus;
import musicplayer.musicapps.music.mp3player.ads.BannerAds;
import musicplayer.musicapps.music.mp3player.ads.InterstitialAds;
import musicplayer.musicapps.music.mp3player.ads.SubscriptionEventBus;
import musicplayer.musicapps.music.mp3player.data.SongRepository;
import musicplayer.musicapps.music.mp3player.dialogs.PermissionDeniedDialog;
import musicplayer.musicapps.music.mp3player.dialogs.PermissionSettingsDialog;
import musicplayer.musicapps.music.mp3player.files.StoragePaths;
import musicplayer.musicapps.music.mp3player.directory.DirectoryItem;
import musicplayer.musicapps.music.mp3player.fragments.AlbumDetailFragment;
import musicplayer.musicapps.music.mp3player.fragments.ArtistDetailFragment;
import musicplayer.musicapps.music.mp3player.fragments.FolderFragment;
import musicplayer.musicapps.music.mp3player.fragments.LibraryFragment;
import musicplayer.musicapps.music.mp3player.fragments.PlaylistDetailFragment;
import musicplayer.musicapps.music.mp3player.fragments.PlaylistFragment;
import musicplayer.musicapps.music.mp3player.fragments.QueueFragment;
import musicplayer.musicapps.music.mp3player.fragments.SleepTimerFragment;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.helpers.ActivityResultDelegate;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.permission.PermissionHelper;
import musicplayer.musicapps.music.mp3player.permission.PermissionListener;
import musicplayer.musicapps.music.mp3player.provider.IncludeExcludeTable;
import musicplayer.musicapps.music.mp3player.scanner.MediaScanner;
import musicplayer.musicapps.music.mp3player.slidinguppanel.SlidingUpPanelLayout;
import musicplayer.musicapps.music.mp3player.subfragments.QuickControlsFragment;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.AppLog;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.EqualizerHelper;
import musicplayer.musicapps.music.mp3player.utils.FileUtils;
import musicplayer.musicapps.music.mp3player.utils.Logger;
import musicplayer.musicapps.music.mp3player.utils.MediaStoreSync;
import musicplayer.musicapps.music.mp3player.utils.MimeUtils;
import musicplayer.musicapps.music.mp3player.utils.NavigationIntents;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.PlaylistBackup;
import musicplayer.musicapps.music.mp3player.utils.SleepTimer;
import musicplayer.musicapps.music.mp3player.youtube.activity.YoutubePlayerActivity;
import musicplayer.musicapps.music.mp3player.youtube.fragment.BottomPlayerFragment;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/**
 * Implements the theme engine's customizer interfaces, so the engine asks this activity for its
 * theme, status bar color, light-status-bar mode and menu item tint.
 */
public class MainActivity extends BaseActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer, ATEStatusBarCustomizer, ATEMenuItemCustomizer {
    private static final String TAG = "MainActivity";
    /**
     * Message codes dispatched by handleMessage. They only need to differ from one another inside
     * this handler.
     */
    private static final int MSG_SHOW_DENIED_DIALOG = 8193;
    private static final int MSG_REQUEST_PERMISSION = 8194;
    private static final int MSG_SHOW_SETTINGS_DIALOG = 8195;
    private static final int MSG_GO_SETTINGS = 8196;
    private static final int MSG_CHECK_RATE_US = 8197;
    private static final int MSG_ACTION_VIEW = 8198;
    private static final int MSG_SETUP_NAV = 8199;
    private static final int MSG_NAV_ITEM_SELECTED = 8200;
    private static final int MSG_FINISH = 8208;
    /**
     * Package-visible, unlike the other codes, so other classes in this package can post it
     * through postMessage.
     */
    static final int MSG_CLEAR_IMAGE_CACHE = 8209;

    DrawerLayout drawerLayout;
    SlidingUpPanelLayout slidingLayout;
    NavigationView navigationView;
    TextView songTitleView;
    TextView artistView;
    TextView equalizerLabel;
    TextView sleepTimerLabel;
    ImageView albumArtView;

    /**
     * Action of the intent that launched or was last delivered to the activity. onCreate sets it
     * to null after a state restore for VIEW/SEND, so a restored activity does not replay an
     * open-file request.
     */
    String launchAction;
    /**
     * Read once in onCreate from the default preferences. It picks the activity theme and decides
     * whether applyNavIcons swaps the drawer icons.
     */
    private boolean darkTheme;
    /**
     * Toolbar ad item. It stays null until onCreateOptionsMenu runs, which is why
     * hideRemoveAdsOption checks it.
     */
    private MenuItem adsMenuItem;

    /**
     * Created only after storage permission is granted. Until then onActivityResult skips it.
     */
    private ActivityResultDelegate playerHelper;

    /**
     * Weak, so this static field does not keep a destroyed activity alive. postMessage reads it,
     * and onCreate uses it to finish an older instance.
     */
    private static WeakReference<MainActivity> activeInstance;

    /**
     * One-shot idle callback from scheduleIdleSetup. It resets this field to null itself after
     * running, and onDestroy removes it if it has not run yet.
     */
    private MessageQueue.IdleHandler idleHandler;
    /**
     * Set when a requested file could not start yet, because the service was not ready or the file
     * was being scanned. The queue-reloaded event checks it and retries the request.
     */
    private boolean pendingPlayRequest;

    /**
     * Created lazily by getSubscriptionBilling and getRemoveAdsBilling from the idle handler, and
     * released in onDestroy.
     */
    private BillingManager subscriptionBilling;
    private BillingManager removeAdsBilling;

    /**
     * Full-screen container that FunnyAds draws into. showFunnyAds makes it visible.
     */
    private FrameLayout adContainer = null;
    private WeakReference<List<Playlist>> cachedPlaylists = null;

    /**
     * Hides the current fragment instead of removing it, so the old one stays in the manager with
     * its state and is revealed again when the back stack pops. The back-stack entry is named
     * after the new fragment's simple class name. commitAllowingStateLoss lets this run after
     * onSaveInstanceState, and any failure is printed rather than thrown to the caller.
     */
    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, boolean backstack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        try {
            if (prevFragment != null) {
                fragmentTransaction.hide(prevFragment);
            }
            fragmentTransaction.add(R.id.fragment_container, fragment);
            if (backstack) {
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Silently drops the message when no instance has registered yet or the registered one has
     * been collected. The delay is in milliseconds.
     */
    public static void postMessage(Message msg, int delayMillis) {
        if (activeInstance == null) {
            return;
        }
        MainActivity instance = activeInstance.get();
        if (instance == null) {
            return;
        }
        instance.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        // The superclass sees every message first. Codes not listed below fall through to the
        // empty default.
        super.handleMessage(msg);
        Log.d(TAG, "Process msg:" + msg.what);
        Logger.getInstance(this).log("Process msg:" + msg.what);
        switch (msg.what) {
            case MSG_SHOW_DENIED_DIALOG:
                new PermissionDeniedDialog(this).show();
                break;
            case MSG_REQUEST_PERMISSION:
                requestStoragePermission();
                break;
            case MSG_SHOW_SETTINGS_DIALOG:
                new PermissionSettingsDialog(this).show();
                break;
            case MSG_GO_SETTINGS:
                // Opens the system app settings and finishes. A later launch runs onCreate again,
                // which re-checks the permission.
                Analytics.event(this, "Storage权限", "进入系统设置");
                PermissionHelper.openAppSettings(this);
                finish();
                break;
            case MSG_CHECK_RATE_US:
                checkRateUs();
                break;
            case MSG_ACTION_VIEW:
                // Reads the activity's current intent, which onNewIntent may have replaced, so the
                // request handled is always the latest one.
                Intent intent = getIntent();
                if (intent != null) {
                    Uri uri = null;
                    // VIEW carries the target in its data URI, SEND in the EXTRA_STREAM extra. Any
                    // other action leaves uri null and nothing is played.
                    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                        uri = intent.getData();
                    } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                        Bundle extras = intent.getExtras();
                        if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                            uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        }
                    }
                    if (uri != null) {
                        // A URI that cannot be mapped to a local path, or whose file no longer
                        // exists, is skipped without any message to the user.
                        String path = FileUtils.getPath(this, uri);
                        if (path != null && new File(path).exists()) {
                            playFilePath(path);
                        }
                    }
                }
                break;
            case MSG_SETUP_NAV:
                // Runs 700 ms after onCreate posts it, so drawer wiring and icon changes stay off
                // the first layout.
                setupNavigation(navigationView);
                applyNavIcons(navigationView);
                break;
            case MSG_NAV_ITEM_SELECTED:
                // The menu item id travels in arg1, put there by the drawer listener in
                // setupNavigation.
                onNavItemSelected(msg.arg1);
                break;
            case MSG_FINISH:
                finish();
                break;
            case MSG_CLEAR_IMAGE_CACHE:
                clearImageCache();
                break;
            default:
                break;
        }
    }

    /**
     * Glide requires clearMemory on the main thread and clearDiskCache off it, so the disk part
     * runs on the io scheduler. The completion is ignored and errors are only printed.
     */
    private void clearImageCache() {
        Glide.get(this).clearMemory();
        disposables.add(Completable.fromAction(() -> {
            Glide.get(this).clearDiskCache();
        }).subscribeOn(Schedulers.io()).subscribe(() -> {

        }, e -> e.printStackTrace()));
    }

    private void playFilePath(String filePath) {
        // Both conditions are needed: a bound service, and a queue that has finished reloading.
        // Otherwise the request is only flagged, and the queue-reloaded event in
        // subscribePlayerEvents replays it.
        if (MusicServiceClient.isConnected() && PlayerEvents.queueReloaded) {
            // A file unknown to the media store has no song id, so it is scanned first. When the
            // scan completes, schedulePendingPlay re-runs MSG_ACTION_VIEW, which comes back here
            // with the file now indexed.
            if (!FileUtils.isInMediaStore(this, filePath)) {
                // Not in the media store yet: scan it first and retry afterwards
                MediaScanner.scanFiles(Collections.singletonList(filePath), Collections.emptyList(), false, false, new MediaScanner.Callback() {
                    @Override
                    public void onCompleted() {
                        schedulePendingPlay();
                    }

                    @Override
                    public void onError(String errMsg) {
                    }
                });
                // Stays true if the scan reports an error, so a later queue-reloaded event still
                // retries the same intent.
                pendingPlayRequest = true;
                return;
            }
            // Clearing the queue before openFile makes the chosen file the only item that play
            // starts.
            disposables.add(Completable.fromAction(() -> {
                MusicServiceClient.clearQueue();
                MusicServiceClient.openFile(filePath);
                MusicServiceClient.play();
            })
                    // Not on the single scheduler: the service's binder waits for its work there.
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                        // Cleared only after the service calls succeed, and then the now-playing
                        // screen opens from the main thread.
                        pendingPlayRequest = false;
                        nowPlayingNavigation.run();
                    }, e -> e.printStackTrace()));

        } else {
            pendingPlayRequest = true;
        }
    }

    /**
     * Opens the given path as a root folder listing and pushes it on the back stack.
     */
    public void openFolder(String path) {
        showFolder(path, true, true);
    }

    /**
     * Subfolders open as non-root listings on the back stack, media files play, and anything else
     * shows a short toast.
     */
    public void openFileItem(DirectoryItem item) {
        if (item.isFolder) {
            showFolder(item.path, false, true);
        } else if (item.isMedia) {
            Log.e(TAG, "File path:" + item.path);
            playFileItem(item, true);
        } else {
            MessageHelper.makeText(this, "Unknown file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks the path up in the song repository on the io thread. A song with a real id (not -1) is
     * played as a one-item list from position 0. Otherwise the file is scanned once and this
     * method is called again with scanIfMissing false, so there is at most one scan per tap. A
     * second miss, or a scan error, shows the playing-error toast with the item name.
     */
    private void playFileItem(DirectoryItem item, boolean scanIfMissing) {
        disposables.add(Single.fromCallable(() -> SongRepository.getSongByPath(this, item.path)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(song -> {
                    if (song != null && song.id != -1L) {
                        BackgroundRunner.run(() -> MusicServiceClient.playAll(this,
                                new long[]{song.id}, 0, -1L, PlatformUtils.SourceType.NA, false));
                    } else if (scanIfMissing) {
                        MediaScanner.scanFiles(Collections.singletonList(item.path), Collections.emptyList(),
                                false, false, new MediaScanner.Callback() {
                            @Override
                            public void onCompleted() {
                                MainActivity.this.playFileItem(item, false);
                            }

                            @Override
                            public void onError(String errMsg) {
                                MessageHelper.makeText(MainActivity.this, getString(R.string.error_playing_track, item.name), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        MessageHelper.makeText(this, getString(R.string.error_playing_track, item.name), Toast.LENGTH_SHORT).show();
                    }
                }, e -> e.printStackTrace()));
    }

    /**
     * Thin wrapper around showFragment, so folder screens also hide the current fragment rather
     * than replace it.
     */
    private void showFolder(String path, boolean rootFolder, boolean backstack) {
        showFragment(getSupportFragmentManager(), FolderFragment.newInstance(path, rootFolder), backstack);
    }

    /**
     * Maps launch-intent action strings to navigation runnables. onCreate fills it, and navigateTo
     * falls back to the library for a null or unknown action.
     */
    Map<String, Runnable> navigationActions = new HashMap<>();
    /**
     * Assigned in onCreate. checkRateUs reads the rating state from this instance.
     */
    AppPreferences settings = null;


    /**
     * Does nothing if the library is already in the container or is registered under its tag, for
     * example while hidden under a detail screen. Otherwise replace drops whatever the container
     * holds, without adding a back-stack entry, so the library becomes the base screen.
     */
    Runnable libraryNavigation = new Runnable() {
        @Override
        public void run() {
            if (!isLibraryShown()) {
                AppLog.log("Library主界面");

                Fragment fragment = getSupportFragmentManager().findFragmentByTag(LibraryFragment.class.getSimpleName());
                if (fragment != null) {
                    return;
                }

                fragment = new LibraryFragment();
                try {
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment, LibraryFragment.class.getSimpleName());
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The timer screen is a dialog fragment. It is shown under its class-name tag so the lookup
     * above can find an existing one.
     */
    Runnable sleepTimerNavigation = new Runnable() {
        @Override
        public void run() {
            AppLog.log("定时器界面");

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SleepTimerFragment.class.getSimpleName());
            if (fragment == null) {
                fragment = new SleepTimerFragment();
            }

            ((SleepTimerFragment) fragment).show(getSupportFragmentManager(), SleepTimerFragment.class.getSimpleName());
        }
    };

    /**
     * Makes sure the library is the base screen before opening the now-playing activity. Returning
     * from that activity then lands on the library, not an empty container. The custom transition
     * slides the new screen in from the bottom.
     */
    Runnable nowPlayingNavigation = new Runnable() {
        @Override
        public void run() {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(LibraryFragment.class.getSimpleName());
            if (fragment == null) {
                libraryNavigation.run();
            }

            startActivity(new Intent(MainActivity.this, NowPlayingActivity.class));

            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_half_fade);
        }
    };

    /**
     * Replaces the container's content under the playlist tag, without a back-stack entry. This
     * uses commit, not commitAllowingStateLoss, so a call after state is saved throws; the
     * exception is caught and printed.
     */
    Runnable playlistNavigation = new Runnable() {
        @Override
        public void run() {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(PlaylistFragment.class.getSimpleName());
            if (fragment == null) {
                fragment = new PlaylistFragment();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment prevFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            try {
                if (prevFragment != null) {
                    fragmentTransaction.hide(prevFragment);
                }
                fragmentTransaction.replace(R.id.fragment_container, fragment, PlaylistFragment.class.getSimpleName());
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same pattern as the playlist screen, keyed by the queue fragment's class name.
     */
    Runnable queueNavigation = new Runnable() {
        @Override
        public void run() {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(QueueFragment.class.getSimpleName());
            if (fragment == null) {
                fragment = new QueueFragment();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment prevFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            try {
                if (prevFragment != null) {
                    fragmentTransaction.hide(prevFragment);
                }
                fragmentTransaction.replace(R.id.fragment_container, fragment, QueueFragment.class.getSimpleName());
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only reached through the navigate_album action. It expects the launching intent's extras to
     * hold a serialized Album under "album" and pushes the detail screen on the back stack.
     */
    Runnable albumNavigation = new Runnable() {
        @Override
        public void run() {
            AppLog.log("专辑详情界面");
            Album album = (Album) getIntent().getExtras().getSerializable("album");
            AlbumDetailFragment albumFragment = AlbumDetailFragment.newInstance(album, false, null);
            MainActivity.showFragment(getSupportFragmentManager(), albumFragment, true);
        }
    };

    /**
     * Counterpart of albumNavigation for the navigate_artist action, reading the Artist from the
     * "Extra_Artist" extra.
     */
    Runnable artistNavigation = new Runnable() {
        @Override
        public void run() {
            AppLog.log("艺术家详情界面");
            Artist artist = (Artist) getIntent().getExtras().getSerializable("Extra_Artist");
            ArtistDetailFragment artistFragment = ArtistDetailFragment.newInstance(artist, false, null);
            MainActivity.showFragment(getSupportFragmentManager(), artistFragment, true);
        }
    };

    /**
     * Opens the subscription screen with the same extra_from value whether it is reached from the
     * drawer or through the navigate_remove_ad action.
     */
    Runnable removeAdsNavigation = () -> {
        Intent intent = new Intent(MainActivity.this, SubscriptionActivity.class);
        intent.putExtra("extra_from", 2);
        startActivity(intent);
    };

    /**
     * Created once per activity. The static nested callback holds the activity only weakly, so a
     * permission helper that keeps the listener does not keep the activity alive.
     */
    final PermissionListener permissionListener = new PermissionCallback(this);

    /**
     * Each callback first checks the weak reference and does nothing once the activity is gone.
     */
    static class PermissionCallback implements PermissionListener {
        WeakReference<MainActivity> activityRef;

        public PermissionCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAccepted() {
            MainActivity mainActivity = activityRef.get();
            if (mainActivity != null){
                Analytics.event(mainActivity, "Storage权限", "同意");
                mainActivity.onPermissionGranted();
            }
        }

        /**
         * Android reports "should show rationale" only while the user can still be asked. So true
         * leads to the explanation dialog, and false (a remembered denial) leads to the dialog
         * that points to system settings. Both are posted as messages rather than shown inside the
         * callback.
         */
        @Override
        public void onDenied() {
            MainActivity mainActivity = activityRef.get();
            if (mainActivity != null) {
                Analytics.event(mainActivity, "Storage权限", "拒绝");
                if (PermissionHelper.shouldShowRationale(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    mainActivity.sendMessageDelayed(Message.obtain(null, MSG_SHOW_DENIED_DIALOG), 0L);
                } else {
                    Analytics.event(mainActivity, "Storage权限", "记住拒绝");
                    mainActivity.sendMessageDelayed(Message.obtain(null, MSG_SHOW_SETTINGS_DIALOG), 0L);
                }
            }
        }
    }

    /**
     * The system's answer arrives in onRequestPermissionsResult, which passes it to
     * PermissionHelper, which in turn calls permissionListener.
     */
    private void requestStoragePermission() {
        Analytics.event(this, "Storage权限", "系统权限弹窗展示");
        AppStateUtils.requestStoragePermission(this, permissionListener);
    }

    RateUsListener rateUsListener = null;

    /**
     * Collects every long-lived subscription in this activity. onDestroy clears it, which disposes
     * them all.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    Runnable sleepTimerUpdater = new Runnable() {
        @Override
        public void run() {
            // The label is only refreshed while the start drawer is visible. Otherwise
            // this runnable does not repost, and the 500 ms loop ends.
            if (drawerLayout.isDrawerVisible(Gravity.START)) {
                // updateSleepTimerLabel reposts this runnable 500 ms after each non-negative
                // value, which keeps the loop running.
                updateSleepTimerLabel();
            }
        }
    };

    @Override
    public void onTrimMemory(int level) {
        // Levels reached while the app is running release the ad event buses and the banner.
        // Background levels also destroy the interstitial. UI_HIDDEN deliberately releases
        // nothing.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
                AdsEventBus.getInstance().release(this);
                SubscriptionEventBus.getInstance().release(this);
                BannerAds.getInstance().release(this);
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                break;

            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE:
                AdsEventBus.getInstance().release(this);
                SubscriptionEventBus.getInstance().release(this);
                BannerAds.getInstance().release(this);
                InterstitialAds.getInstance().destroy(this);
                break;
        }
    }

    /**
     * The idle handler is removed before billing is released, so it cannot recreate the managers
     * afterwards. The subscriptions in disposables are cleared before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (idleHandler != null) {
            Looper.myQueue().removeIdleHandler(idleHandler);
            idleHandler = null;
        }

        if (subscriptionBilling != null) {
            subscriptionBilling.release();
            subscriptionBilling = null;
        }

        if (removeAdsBilling != null) {
            removeAdsBilling.release();
            removeAdsBilling = null;
        }
        disposables.clear();
        // Closes any open ad overlay before the superclass tears the activity down.
        dismissFunnyAds();
        super.onDestroy();
    }

    private void schedulePendingPlay() {
        // The 50 ms delay lets the current callback, such as a scan completion, return first. The
        // message then re-reads the intent on the main thread.
        sendMessageDelayed(Message.obtain(null, MSG_ACTION_VIEW), 50L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Captured before any navigation. navigateTo and handleLaunchAction both read this value
        // later.
        launchAction = getIntent().getAction();
        if (savedInstanceState != null) {
            if (Intent.ACTION_VIEW.equals(launchAction) || Intent.ACTION_SEND.equals(launchAction)) {
                // Restored from saved state: don't handle the view/send action again.
                launchAction = null;
            }
        }

        //添加这个，应该不会再有同时启动Activity了
        if (activeInstance != null && activeInstance.get() != null && savedInstanceState == null) {
            // Only a fresh launch (no saved state) finishes the other live instance. A restored
            // activity never closes its sibling.
            Log.d(TAG, "finish last activty");
            activeInstance.get().finish();
            activeInstance = null;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        darkTheme = sp.getBoolean("dark_theme", false);
        settings = AppPreferences.getInstance(this);

        // Registered before the message-based setup below, so postMessage from elsewhere can
        // already reach this instance.
        activeInstance = new WeakReference<>(this);
        setTitle(getString(R.string.app_name));

        if (ThemeUtils.needsWindowSetup(this)) {
            setupWindow(this);
        }

        // Keys are the intent actions that can open this activity on a specific screen. Any other
        // action shows the library.
        navigationActions.put("navigate_library", libraryNavigation);
        navigationActions.put("navigate_playlist", playlistNavigation);
        navigationActions.put("navigate_queue", queueNavigation);
        navigationActions.put("navigate_nowplaying", nowPlayingNavigation);
        navigationActions.put("navigate_album", albumNavigation);
        navigationActions.put("navigate_artist", artistNavigation);
        navigationActions.put("navigate_remove_ad", removeAdsNavigation);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        navigationView = (NavigationView)findViewById(R.id.nav_view);
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header);
        // The equalizer and sleep timer labels are the action views of their drawer menu items, so
        // they are updated in place inside the drawer.
        equalizerLabel = (TextView)navigationView.getMenu().findItem(R.id.nav_equalizer).getActionView();
        sleepTimerLabel = (TextView) navigationView.getMenu().findItem(R.id.nav_sleep_timer).getActionView();
        albumArtView = (ImageView)headerView.findViewById(R.id.album_art);
        songTitleView = (TextView)headerView.findViewById(R.id.song_title);
        artistView = (TextView)headerView.findViewById(R.id.song_artist);
        adContainer = (FrameLayout) findViewById(R.id.ad_full_layout);

        setupSlidingPanel(slidingLayout);

        sendMessageDelayed(Message.obtain(null, MSG_SETUP_NAV), 700L);

        checkFirstLaunch();
        reportLaunchSource();

        // Every navigation and data loading step waits for storage permission. Without it, only
        // the request, or later the dialogs from PermissionCallback, happen here.
        if (AppStateUtils.hasStoragePermission(this)) {
            onPermissionGranted();
        } else {
            requestStoragePermission();
        }

        // These subscriptions are made whether or not permission is held, so header, events and
        // cache clearing work as soon as permission arrives.
        registerBackStackListener();
        updateMiniPlayerInfo();
        subscribePlayerEvents();
        subscribePlayerTypeChanges();
        subscribeClearCacheEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void subscribePlayerEvents() {
        // Only the newest player-info pair is kept and repeats are skipped. When its second value
        // is true, the service client is told to set its player-info flag, off the main thread.
        disposables.add(PlayerEvents.playerInfoSubject.toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged().observeOn(Schedulers.single())
                .subscribe(info -> {
                    if ((Boolean) info.second) {
                        MusicServiceClient.setPlayerInfoFlag(true);
                    }
                },
                e -> {
                    e.printStackTrace();
                }));

        disposables.add(PlayerEvents.intentSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    // Queue reload is the moment playFilePath waits for. A request flagged earlier
                    // is replayed through MSG_ACTION_VIEW.
                    if (intent.getAction().equals("musicplayer.musicapps.music.mp3player.queuereloaded")) {
                        if (pendingPlayRequest) {
                            Log.e(TAG, "handle pending play request");
                            schedulePendingPlay();
                        }
                    }
                }, e -> {
                    Logger.logError("Queue", "PlayerPresenter: Error sending broadcast",  e);
                }));
    }

    private void subscribePlayerTypeChanges() {
        disposables.add(RxBroadcast.fromLocalBroadcast(this, new IntentFilter("musicplayer.musicapps.music.mp3player.player_type_change"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                            // Every player type change rebuilds the bottom controls for the new
                            // type.
                            setupQuickControls();
                        }, e -> {
                            e.printStackTrace();
                        }
                ));
    }

    private void subscribeClearCacheEvents() {
        // The emitted value is ignored. Each emission clears both Glide caches.
        disposables.add(PlayerEvents.cacheClearSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(flag -> {
                    clearImageCache();
                }, e -> {
                    e.printStackTrace();
                }
            ));
    }

    private void scheduleIdleSetup() {
        // Adds at most one idle callback at a time. It runs when the main queue first goes idle,
        // creates both billing managers and runs the playlist backup check. Returning false
        // removes it from the queue, and nulling the field lets a later call schedule it again.
        if (idleHandler == null) {
            idleHandler = () -> {
                getSubscriptionBilling();
                getRemoveAdsBilling();
                PlaylistBackup.backupPlaylistsIfDue(this);
                idleHandler = null;
                return false;
            };
            Looper.myQueue().addIdleHandler(idleHandler);
        }
    }

    /**
     * Lazily connects the subscription product ("subs"). onPurchased sets the no-ad flag and hides
     * the ad options only on a change, and onNotPurchased clears the flag. The stored flag
     * therefore follows what the store reports on each query.
     */
    private BillingManager getSubscriptionBilling() {
        if (subscriptionBilling == null) {
            subscriptionBilling = new BillingManager(this, "musicplayer.musicapps.music.mp3player.no_ads", "subs", new BillingManager.Listener() {
                @Override
                public void onPurchased() {
                    Log.e("iab", "subscription purchased succeed");
                    Logger.getInstance(MainActivity.this).log("subscription purchased succeed");
                    AppPreferences appPreferences = AppPreferences.getInstance(MainActivity.this);
                    if (!appPreferences.isNoAdUser()){
                        appPreferences.setNoAdUser(true);
                        hideRemoveAdsOption();
                    }
                }

                @Override
                public void onNotPurchased() {
                    Log.e("iab", "remove ads not purchased");
                    Logger.getInstance(MainActivity.this).log("subscription not purchased");
                    AppPreferences appPreferences = AppPreferences.getInstance(MainActivity.this);
                    if (appPreferences.isNoAdUser()) {
                        appPreferences.setNoAdUser(false);
                    }
                }

                @Override
                public void onPurchaseSuccess() {
                    Log.e("iab", "Purchase success");
                    Logger.getInstance(MainActivity.this).log("subscription Purchase success");
                    hideRemoveAdsOption();
                }
            });
        }
        return subscriptionBilling;
    }

    /**
     * Same pattern for the one-time "inapp" product, which drives the VIP flag instead of the
     * no-ad flag.
     */
    private BillingManager getRemoveAdsBilling() {
        if (removeAdsBilling == null) {
            removeAdsBilling = new BillingManager(this, "musicplayer.musicapps.music.mp3player.premium", "inapp", new BillingManager.Listener() {
                @Override
                public void onPurchased() {
                    Log.e("iab", "remove ads purchased succeed");
                    Logger.getInstance(MainActivity.this).log("remove ads purchased succeed");
                    AppPreferences appPreferences = AppPreferences.getInstance(MainActivity.this);
                    if (!appPreferences.isVipUser()){
                        appPreferences.setVipUser(true);
                        hideRemoveAdsOption();
                    }

                }

                @Override
                public void onNotPurchased() {
                    Log.e("iab", "remove ads not purchased");
                    Logger.getInstance(MainActivity.this).log("remove ads not purchased");
                    AppPreferences appPreferences = AppPreferences.getInstance(MainActivity.this);
                    if (appPreferences.isVipUser()) {
                        appPreferences.setVipUser(false);
                    }
                }

                @Override
                public void onPurchaseSuccess() {
                    Log.e("iab", "Purchase success");
                    Logger.getInstance(MainActivity.this).log("Purchase success");
                    hideRemoveAdsOption();
                }
            });
        }
        return removeAdsBilling;
    }

    /**
     * Hides both the toolbar ad item and the drawer entry. Each is null-checked because purchase
     * callbacks can arrive before the menus exist.
     */
    private void hideRemoveAdsOption() {
        if (adsMenuItem != null && adsMenuItem.isVisible()) {
            adsMenuItem.setVisible(false);
        }

        if (navigationView != null && navigationView.getMenu() != null){
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_remove_ad);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * Builds the ad library options from app config and the storage path. An init failure is
     * printed and the app continues without it.
     */
    private void initAds() {
        BaseAdLib.Options config = new BaseAdLib.Options();
        config.url = "https://ads.example/music_player";
        config.storagePath = StoragePaths.getPath(this);
        config.debug = false;
        config.appId = AdConfig.getAppId(this);
        config.enabled = true;
        try {
            BaseAdLib.init(this, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A start version of 0 means none is recorded yet. If the rate-check time is also 0, this is
     * treated as a fresh install: it records the running version code (say 50), sets first-launch
     * defaults and refreshes the library. A non-zero rate-check time means the app was used before
     * this tracking existed, so 1 is stored instead.
     */
    private void checkFirstLaunch() {
        AppPreferences settings = AppPreferences.getInstance(this);
        long lastTime = settings.getLastCheckRatePlayTime();
        int currentVersionCode = PlatformUtils.getVersionCode(MainActivity.this);
        int startVersionCode = settings.getStartVersion();
        if (startVersionCode == 0) {
            if (lastTime == 0) {
                settings.setStartVersion(currentVersionCode);
                settings.setPlayingCardShowTime(System.currentTimeMillis());
                settings.setPlaylistBackupNew(false);
                refreshLibrary();
            } else {
                startVersionCode = 1;
                settings.setStartVersion(startVersionCode);
            }
        }
    }

    private void refreshLibrary() {
        // Runs off the main thread. It updates the include/exclude table with the supported MIME
        // types and an empty second list.
        BackgroundRunner.run(() -> {
            IncludeExcludeTable provider = IncludeExcludeTable.getInstance();
            provider.update(MainActivity.this, MimeUtils.getSupportedTypes(), Collections.emptyList());
        });
    }

    /**
     * Non-null while the overlay is showing. Back key, back press and onDestroy all close it and
     * reset this field to null.
     */
    private FunnyAds funnyAds = null;

    private void showFunnyAds() {
        AppLog.log("Show Funny Ads");
        // An existing overlay is reused unless it has already closed itself.
        if (funnyAds == null || funnyAds.isClosed()) {
            funnyAds = new FunnyAds(this);
        }
        adContainer.setVisibility(View.VISIBLE);
        funnyAds.show(adContainer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A back key press while the overlay is open only closes the overlay and is
                // consumed.
                if (funnyAds != null) {
                    funnyAds.close();
                    funnyAds = null;
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when there was an overlay to close, which lets onBackPressed stop there.
     */
    private boolean dismissFunnyAds() {
        if (funnyAds != null) {
            funnyAds.close();
            funnyAds = null;
            return true;
        } else {
            return false;
        }
    }

    private void onPermissionGranted() {
        // Called once from onCreate (permission already held) or from
        // PermissionCallback.onAccepted.
        onStorageReady();
        // Navigate to the default screen first, then handle the launch action.
        navigateTo(launchAction);
        handleLaunchAction(launchAction);

        // Ads, the rate check (2 s later), quick controls, billing and favourites sync all start
        // only after storage access is known.
        initAds();
        sendMessageDelayed(Message.obtain(null, MSG_CHECK_RATE_US), 2000L);
        setupQuickControls();
        scheduleIdleSetup();
        PlaylistBackup.syncFavourites(this, disposables);

        // Syncs the media store and prunes missing songs on a new thread. The result is ignored
        // and errors are only printed.
        disposables.add(Completable.fromAction(() -> {
            MediaStoreSync.sync(this);
            MediaStoreSync.removeMissingSongs(this);
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {

        }, e -> e.printStackTrace()));

        // Created last, so activity results that arrive before permission is granted skip the
        // delegate.
        playerHelper = new ActivityResultDelegate(this, disposables);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // Each track change refreshes the drawer labels and, through startMusicService, makes sure
        // the service is running.
        updateEqualizerLabel();
        updateSleepTimerLabel();
        startMusicService();
    }

    /**
     * Player type 1 hides the quick controls and the panel. Other types put a new
     * QuickControlsFragment into the container on every call, including on each player_type_change
     * broadcast. Any failure is logged and swallowed.
     * In their place, type 1 puts a new BottomPlayerFragment (the YouTube bar) into its own
     * container; other types remove it.
     */
    protected void setupQuickControls() {
        try {
            View quickControls = findViewById(R.id.quickcontrols_container);
            View fragmentContainer = findViewById(R.id.fragment_container);
            SlidingUpPanelLayout.LayoutParams params = (SlidingUpPanelLayout.LayoutParams) fragmentContainer.getLayoutParams();
            if (AppPreferences.getInstance(this).getPlayerType() == 1) {
                quickControls.setVisibility(View.GONE);
                slidingLayout.hidePanel();
                getSupportFragmentManager().beginTransaction().replace(R.id.bottom_player_container, new BottomPlayerFragment()).commitAllowingStateLoss();

            } else {
                Fragment bottomPlayer = getSupportFragmentManager().findFragmentById(R.id.bottom_player_container);
                if (bottomPlayer != null) getSupportFragmentManager().beginTransaction().remove(bottomPlayer).commitAllowingStateLoss();
                quickControls.setVisibility(View.VISIBLE);
                slidingLayout.showPanel();
                // Sets the container's own layout params again, which asks for a new layout pass
                // now that the panel is shown.
                fragmentContainer.setLayoutParams(params);
                QuickControlsFragment fragment = new QuickControlsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.quickcontrols_container, fragment).commitAllowingStateLoss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void startMusicService() {
        // Waits one second, then on the single scheduler restarts the service only if no current
        // song is known. From Android O on, a service started from the background must use
        // startForegroundService. Clearing disposables cancels a pending timer.
        disposables.add(Completable.timer(1L, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(() -> {
            if (PlayerEvents.currentSong == null) {
                Intent intent = new Intent(this, MusicService.class);
                intent.setAction("musicplayer.musicapps.music.mp3player.ui_recreated");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        }, e -> e.printStackTrace()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_ads, menu);
        adsMenuItem = menu.findItem(R.id.action_ads);

        // Ad-free or VIP users never see the toolbar ad item. For everyone else its icon is tinted
        // with the theme's menu item color.
        if (AppPreferences.getInstance(this).isAdFreeOrVip()) {
            adsMenuItem.setVisible(false);
        } else {
            int textColorSecondary = com.afollestad.appthemeengine.Config.menuItemColor(this, getATEKey());
            adsMenuItem.getIcon().setColorFilter(textColorSecondary, PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // Home opens the drawer only on the library screen. Elsewhere it acts as back.
                // Opening the drawer also refreshes its labels, and that starts the 500 ms sleep
                // timer refresh loop.
                if (isLibraryShown()) {
                    if (slidingLayout.isPanelExpanded()){
                        slidingLayout.collapsePanel();
                    }
                    drawerLayout.openDrawer(Gravity.START);
                    updateSleepTimerLabel();
                    updateEqualizerLabel();
                    Analytics.event(this, "首页", "Drawer");
                } else {
                    try {
                        // Back-press failures, such as a fragment transaction after state save,
                        // are printed instead of crashing.
                        super.onBackPressed();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                return true;
            }
            case R.id.action_ads: {
                showFunnyAds();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the ad overlay, then the expanded panel, then the
        // drawer. Only after that does it perform the default back navigation.
        if (dismissFunnyAds()) {
            return;
        }

        if (slidingLayout.isPanelExpanded()) {
            slidingLayout.collapsePanel();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells local listeners that the main screen has stopped.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("on_stop_action"));
    }

    private void setupNavigation(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The selection is posted as a message instead of handled inline, so the drawer
                // starts closing before the chosen screen loads.
                MainActivity.this.sendMessageDelayed(Message.obtain(null, MSG_NAV_ITEM_SELECTED, menuItem.getItemId(), 0), 0L);
                MainActivity.this.drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        });
        // The remove-ads entry follows the stored entitlement at setup time. hideRemoveAdsOption
        // hides it later if a purchase arrives.
        navigationView.getMenu().findItem(R.id.nav_remove_ad).setVisible(!AppPreferences.getInstance(this).isAdFreeOrVip());
    }

    private void applyNavIcons(NavigationView navigationView) {
        // Only the light theme swaps in these icons. The dark theme keeps the ones from the menu
        // resource.
        if (!darkTheme) {
            navigationView.getMenu().findItem(R.id.nav_library).setIcon(R.drawable.ic_library);
            navigationView.getMenu().findItem(R.id.nav_equalizer).setIcon(R.drawable.ic_equalizer);
            navigationView.getMenu().findItem(R.id.nav_scan).setIcon(R.drawable.ic_scan);
            navigationView.getMenu().findItem(R.id.nav_sleep_timer).setIcon(R.drawable.ic_sleep_timer);
            navigationView.getMenu().findItem(R.id.nav_theme).setIcon(R.drawable.ic_theme);
            navigationView.getMenu().findItem(R.id.nav_settings).setIcon(R.drawable.ic_settings);
            navigationView.getMenu().findItem(R.id.nav_remove_ad).setIcon(R.drawable.icon_remove_ads);
        }
    }

    private void onNavItemSelected(int itemId) {
        Runnable action = null;
        // Equalizer, settings, themes and scan open their own activities right here. Library,
        // sleep timer and remove ads go through the shared runnables that launch actions also use.
        switch (itemId) {
            case R.id.nav_library:
                action = libraryNavigation;
                break;
            case R.id.nav_equalizer:
                Analytics.event(this, "Drawer", "均衡器");
                NavigationIntents.openEqualizer(this);
                break;
            case R.id.nav_sleep_timer:
                Analytics.event(this, "Drawer", "睡眠定时");
                action = sleepTimerNavigation;
                break;
            case R.id.nav_remove_ad:
                Analytics.event(this, "Drawer", "Remove Ads");
                action = removeAdsNavigation;
                break;
            case R.id.nav_settings:
                Analytics.event(this, "Drawer", "设置");
                NavigationIntents.openSettings(this);
                action = null;
                break;
            case R.id.nav_theme:
                Analytics.event(this, "Drawer", "皮肤主题");
                NavigationIntents.openThemes(this);
                break;
            case R.id.nav_scan:
                startActivity(new Intent(this, ScanActivity.class));
                break;
        }

        if (action != null) {
            action.run();
        }
    }

    public void updateMiniPlayerInfo() {
        // The header shows the newest distinct song. Title and artist are written only when both
        // are non-null, but the artwork is always reloaded. Glide is given the application
        // context, so the load is not tied to this activity's lifecycle, and the default image
        // covers both loading and failure.
        disposables.add(PlayerEvents.songSubject.toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(song -> {
                    String songName = song.title;
                    String artistName = song.artist;
                    if (songName != null && artistName != null) {
                        songTitleView.setText(songName);
                        artistView.setText(artistName);
                    }
                    Glide.with(getApplicationContext())
                            .load(song)
                            .centerCrop()
                            .placeholder(R.drawable.ic_music_default_big)
                            .error(R.drawable.ic_music_default_big)
                            .dontAnimate().into(albumArtView);
                }, e -> {
                    e.printStackTrace();
                }));

    }

    private void updateEqualizerLabel() {
        EqualizerHelper equalizer = EqualizerHelper.getInstance(this);
        int currentPreset = equalizer.getCurrentPreset();
        // Presets are stored 1-based, and 0 or less means custom. For example, preset 3 with names
        // "A|B|C|D" gives index 2 and shows "C". With the equalizer disabled the label is blank.
        int presetIndex = currentPreset - 1;
        String value = "";

        if (equalizer.isEnabled()) {
            if (presetIndex < 0) {
                value = getString(R.string.equ_custom);
            } else {
                String presetNames = equalizer.getPresetNames();
                if (!TextUtils.isEmpty(presetNames)) {
                    value = presetNames.split("\\|")[presetIndex];
                }
            }
        }

        equalizerLabel.setText(value);
        equalizerLabel.setTextColor(com.afollestad.appthemeengine.Config.textColorSecondary(this, getATEKey()));
    }

    private void updateSleepTimerLabel() {
        // Player type 0 asks MusicServiceClient for the remaining time, in milliseconds, off the main
        // thread. Every other type reads the SleepTimer countdown, which is in seconds.
        if (AppPreferences.getInstance(this).getPlayerType() == 0) {
            Single.fromCallable(MusicServiceClient::getSleepTimerRemaining).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    value -> {
                        if (sleepTimerLabel == null) {
                            return;
                        }
                        // A negative value blanks the label and returns before reposting, which
                        // ends the refresh loop.
                        if (value < 0) {
                            sleepTimerLabel.setText("");
                            return;
                        }
                        // The service reports milliseconds. For example, 3,725,000 ms becomes 3725
                        // s: 1 hour, 125 s left, so 2 minutes and 5 seconds, shown as "01:02:05".
                        // 125,000 ms has no hours and shows "02:05".
                        long timeValue = value/1000L;
                        int hour = (int) (timeValue/3600);
                        long remainder = timeValue - hour * 3600;
                        int minutes = (int) (remainder/60);
                        remainder -= minutes * 60;
                        int seconds = (int) remainder;
                        String label;
                        if (hour > 0) {
                            label = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour,
                                    minutes, seconds);
                        } else {
                            label = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                        }
                        sleepTimerLabel.setText(label);
                        sleepTimerLabel.setTextColor(com.afollestad.appthemeengine.Config.textColorSecondary(this, getATEKey()));
                        // Removing before posting keeps at most one pending refresh, even when
                        // several calls overlap.
                        sleepTimerLabel.removeCallbacks(sleepTimerUpdater);
                        sleepTimerLabel.postDelayed(sleepTimerUpdater, 500);
                    }, e -> e.printStackTrace());
        } else {
            SleepTimer.getInstance().getCountdown().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    value -> {
                        if (sleepTimerLabel == null) {
                            return;
                        }
                        if (value < 0) {
                            sleepTimerLabel.setText("");
                            return;
                        }
                        // The countdown is already in seconds. For example, 600 gives 0 hours, 10
                        // minutes and 0 seconds, shown as "10:00".
                        int timeValue = (int)(long)value;
                        int hour = timeValue/3600;
                        int remainder = timeValue - hour * 3600;
                        int minutes = remainder/60;
                        remainder -= minutes * 60;
                        int seconds = remainder;
                        String label;
                        if (hour > 0) {
                            label = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour,
                                    minutes, seconds);
                        } else {
                            label = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                        }
                        sleepTimerLabel.setText(label);
                        sleepTimerLabel.setTextColor(com.afollestad.appthemeengine.Config.textColorSecondary(this, getATEKey()));
                        sleepTimerLabel.removeCallbacks(sleepTimerUpdater);
                        sleepTimerLabel.postDelayed(sleepTimerUpdater, 500);
                    });
        }

    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
    }

    private void checkRateUs() {
        // If the ad consent dialog is shown, the rate prompt waits for the next check.
        if (BaseAdLib.showConsentDialog(this, "\"" + getString(R.string.settings) + "\" - \"" + getString(R.string.ad_privacy_policy) + "\"")) {
            return;
        }

        Disposable disposable = Single.fromCallable(MusicServiceClient::getTotalPlayedTime).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(playedTime -> {
            Log.d("TEST", "Played Time " + String.valueOf(playedTime));

            boolean hasRated = settings.hasRatedUs();
            long rateDelay = settings.getRateDelay();
            long lastCheck = settings.getLastCheckRatePlayTime();

            // The prompt needs more total play than the last recorded point plus the current
            // delay. For example, with last check 600,000 and delay 300,000, it appears only once
            // played time passes 900,000. Once rated, the prompt never appears again.
            if ((playedTime > rateDelay + lastCheck) && !hasRated) {
                // Records the played time before showing the prompt, and incrementDelayRateTime
                // below pushes the next threshold further out.
                settings.setLastCheckRatePlayTime(playedTime);

                if (rateUsListener == null) {
                    rateUsListener = new RateUsListener() {
                        @Override
                        public void onRated() {
                            // Rating, feedback and declining all count as answered. Only a
                            // dismissal leaves the flag false, so the prompt can come back.
                            MainActivity.this.settings.setHasRatedUs(true);
                        }

                        @Override
                        public void onFeedback() {
                            MainActivity.this.settings.setHasRatedUs(true);
                        }

                        @Override
                        public void onDeclined() {
                            MainActivity.this.settings.setHasRatedUs(true);
                        }

                        @Override
                        public void onDismissed() {
                            MainActivity.this.settings.setHasRatedUs(false);
                        }
                    };
                }

                settings.incrementDelayRateTime();
                new RateUsManager().show(this, rateUsListener);
                }
            }, e -> e.printStackTrace());

        disposables.add(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ad_log", "Main on resume");
        // Hides the ad options again on return, covering a purchase completed on another screen.
        if (AppPreferences.getInstance(this).isAdFreeOrVip()) {
            hideRemoveAdsOption();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards to PermissionHelper, which calls the listener that was passed when the request
        // was made.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean isLibraryShown() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // True only when the library is the fragment on top in the container, not when it is
        // hidden beneath another.
        return fragment instanceof LibraryFragment;
    }

    private boolean isDetailShown() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Detail screens get a status bar color of 0, which is fully transparent.
        return fragment instanceof AlbumDetailFragment || fragment instanceof ArtistDetailFragment
         || fragment instanceof PlaylistDetailFragment;
    }

    private void registerBackStackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                //fragment gets resumed if the previous fragment has been popped off the stack
                Fragment fragment = MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment == null) return;
                fragment.onResume();

                //fix the actioncolor on back-stack here
                if (fragment instanceof LibraryFragment) {
                    // Back on the library, the status bar and menu are themed again.
                    com.afollestad.appthemeengine.ATE.themeStatusBarAndMenu(MainActivity.this, MainActivity.this.getATEKey());
                }
            }
        });
    }

    @Override
    public int getActivityTheme() {
        // darkTheme is fixed in onCreate, so a theme change needs the activity to be recreated.
        return darkTheme ? R.style.AppThemeNormalDark : R.style.AppThemeNormalLight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The delegate gets the first chance, and anything it consumes skips the playlist and
        // fragment handling below.
        if (playerHelper != null && playerHelper.handleActivityResult(requestCode, resultCode, intent)) {
            return;
        }

        // Result of a playlist change: refresh the playlist screens
        if (requestCode == 120 && intent != null) {
            Playlist playlist = (Playlist) intent.getSerializableExtra("Extra_Playlist");
            boolean fromPlaylist = intent.getBooleanExtra("from_playlist_detail", false);
            // The returned playlist's count is used as the number of songs added. If the change
            // was not started from a playlist detail screen, that detail screen is opened. From
            // detail, a positive count shows the added-songs notice and refreshes that playlist.
            int itemCountDiff = playlist.count;
            if (!fromPlaylist) {
                NavigationIntents.openPlaylistDetail(this, playlist, null);
            } else if (itemCountDiff > 0) {
                PlatformUtils.notifySongsAdded(this, itemCountDiff);
                PlaylistFragment.refreshPlaylist(this, playlist.id);
            }
        }

        // Every result the delegate does not consume is also forwarded to the fragment in the
        // container, when there is one.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public int getStatusBarColor() {
        if(isDetailShown()){
            // 0 is a fully transparent color, so detail screens show their content under the
            // status bar.
            return 0;
        } else {
            return com.afollestad.appthemeengine.Config.statusBarColor(getApplicationContext(), getATEKey());
        }
    }

    @Override
    public int getLightStatusBarMode() {
        return com.afollestad.appthemeengine.Config.lightStatusBarMode(getApplicationContext(), getATEKey());
    }

    @Override
    public int getMenuItemColor(int menuItemId) {
        // Only the ad item gets a themed color. Any other id returns 0, and isMenuItemTinted
        // leaves those items untinted.
        switch (menuItemId) {
            case R.id.action_ads:
                return com.afollestad.appthemeengine.Config.menuItemColor(this, getATEKey());
        }
        return 0;
    }

    @Override
    public boolean isMenuItemTinted(int menuItemId) {
        return menuItemId == R.id.action_ads;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes MSG_ACTION_VIEW and the detail runnables read the new
        // request rather than the launching one.
        setIntent(intent);
        launchAction = intent.getAction();
        String sender = getIntent().getStringExtra("Sender");
        // Runs before the sender check, so every launch from a notification or widget is counted
        // even though it only brings the app forward.
        reportLaunchSource();
        if ("Notification".equals(sender) || "SmallWidget".equals(sender)
                || "StandardWidget".equals(sender) || "Standard4x1Widget".equals(sender)
                || "IconWidget".equals(sender)) {
            return;
        }
        // An intent with no action keeps the current screen.
        if (TextUtils.isEmpty(launchAction)) {
            return;
        }
        // Without permission a new intent is ignored. The permission flow from onCreate handles
        // navigation once access is granted.
        if (AppStateUtils.hasStoragePermission(this)) {
            navigateTo(launchAction);
            handleLaunchAction(launchAction);
        }
    }

    private void reportLaunchSource() {
        // Only the known notification and widget senders are reported. Any other sender, or none,
        // sends no event.
        if (getIntent() == null) {
            return;
        }
        String sender = getIntent().getStringExtra("Sender");
        if ("Notification".equals(sender)) {
            Analytics.event(this, "通知栏播放器", "进入程序");
        } else if ("SmallWidget".equals(sender)) {
            Analytics.event(this, "小插件播放器", "进入程序");
        } else if ("StandardWidget".equals(sender)) {
            Analytics.event(this, "标准小插件播放器", "进入程序");
        } else if ("Standard4x1Widget".equals(sender)) {
            Analytics.event(this, "4*1小插件播放器", "进入程序");
        } else if ("IconWidget".equals(sender)) {
            Analytics.event(this, "IconWidget", "进入程序");
        }
    }

    private void handleLaunchAction(String launchAction) {
        if (Intent.ACTION_VIEW.equals(launchAction) || Intent.ACTION_SEND.equals(launchAction)) {
            // The 350 ms delay lets the navigation just run by navigateTo settle before the file
            // is resolved and played.
            sendMessageDelayed(Message.obtain(null, MSG_ACTION_VIEW), 350L);
        } else if ("musicplayer.musicapps.music.mp3player.youtube_player".equals(this.launchAction)) {
            openYoutubePlayer();
        } else if ("musicplayer.musicapps.music.mp3player.youtube_power_saving_player".equals(this.launchAction)) {
            openYoutubePowerSavingPlayer();
        } else if ("musicplayer.musicapps.music.mp3player.network_denied".equals(this.launchAction)) {
            // Runs the mobile-data consent flow with nothing to do after consent.
            YoutubeHelper.runWithMobileDataConsent(MainActivity.this, () -> {

            });
        }
    }

    private void navigateTo(String action) {
        // A null or unmapped action returns null from the map, which leads to the library screen.
        Runnable navigationAction = navigationActions.get(action);
        if (navigationAction != null) {
            navigationAction.run();
        } else {
            libraryNavigation.run();
        }
    }

    private void openYoutubePlayer() {
        startActivity(new Intent(this, YoutubePlayerActivity.class));
    }

    private void openYoutubePowerSavingPlayer() {
        Intent intent = new Intent(this, YoutubePlayerActivity.class);
        // Player type 1 selects the power-saving mode of the same YouTube player activity. The
        // plain player omits the extra.
        intent.putExtra("Extra_Player_Type", 1);
        startActivity(intent);
    }
}
