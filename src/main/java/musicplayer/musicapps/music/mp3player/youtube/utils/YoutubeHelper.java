/*
 * Static helpers for the YouTube part of the player. They push playlist detail fragments into the
 * activity's fragment container, send MainActivity intents whose action selects the player screen,
 * share a track through a chooser, and start or stop the power-saving FloatPlayerService. Several
 * entry points first check the power-saving mode, whether the app is in the foreground, and the
 * Wi-Fi-only preference. Dialogs go through one static field. Each dialog-showing method calls
 * dismissDialog before building a new one, and a dismiss listener clears the field only while it
 * still refers to that dialog.
 */
package musicplayer.musicapps.music.mp3player.youtube.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.AppLog;
import musicplayer.musicapps.music.mp3player.utils.LocaleWrapper;
import musicplayer.musicapps.music.mp3player.utils.NetworkUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.PlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.fragment.PlaylistDetailsFragment;
import musicplayer.musicapps.music.mp3player.youtube.fragment.YoutubePlaylistDetailsFragment;
import musicplayer.musicapps.music.mp3player.youtube.service.FloatPlayerService;

public class YoutubeHelper {
    /**
     * The single dialog these helpers track. It is replaced by runWithMobileDataConsent and
     * showPowerSavingTip, and set to null by dismissDialog or by the dialog's own dismiss
     * listener.
     */
    private static MaterialDialog dialog;

    /**
     * Every call adds a new PlaylistDetailsFragment and hides the one currently in the container,
     * so Back reveals the hidden one again. The context must be an AppCompatActivity; the cast
     * runs before the try, so any other context throws here.
     */
    public static void showPlaylistDetails(Context context, Playlist playlist) {
        AppLog.log("Chart详情界面");
        final String tag = PlaylistDetailsFragment.class.getSimpleName();
        AppCompatActivity appCompatActivity = (AppCompatActivity) context;
        FragmentTransaction transaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
        PlaylistDetailsFragment newFrag = PlaylistDetailsFragment.newInstance(playlist);
        Fragment frag = appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (frag != null) {
                transaction.hide(frag);
            }
            transaction.add(R.id.fragment_container, newFrag, tag);
            // commitAllowingStateLoss still commits after the activity has saved its state, at the
            // cost that this change can be missing from the restored state.
            transaction.addToBackStack(tag).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openYoutubePlayer(Context context) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction("musicplayer.musicapps.music.mp3player.youtube_player");
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and hands it the
        // intent instead of stacking a new one. NEW_TASK lets a non-activity context start it.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launchIntent);
    }

    public static void openPowerSavingPlayer(Context context) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Differs from openYoutubePlayer only in the action, which MainActivity uses to choose the
        // power-saving player.
        launchIntent.setAction("musicplayer.musicapps.music.mp3player.youtube_power_saving_player");
        context.startActivity(launchIntent);
    }

    /**
     * Playback starts only when all three checks pass. For example, with power-saving mode 1, the
     * app in the foreground, and the device on mobile data with Wi-Fi-only enabled, it returns
     * without starting.
     */
    public static void resumeBackgroundPlayback(Context context) {
        if (AppPreferences.getInstance(context).getPowerSavingMode() == 0) {
            return;
        }
        if (!AppStateUtils.isInForeground(context)) {
            return;
        }
        if (!NetworkUtils.isWifiConnected(context)
                && AppPreferences.getInstance(context).isWifiOnly()) {
            return;
        }
        PlayerManager.getInstance().start();
    }

    public static void stopBackgroundPlayback(Context context) {
        PlayerManager.getInstance().stop(false);
    }

    /**
     * Builds the same intent as openYoutubePlayer but returns it to the caller instead of starting
     * it.
     */
    public static Intent createYoutubePlayerIntent(Context context) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction("musicplayer.musicapps.music.mp3player.youtube_player");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return launchIntent;
    }

    public static void shareYoutubeTrack(Context context, Tracker tracker) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The share text combines the track title, a watch link built from the track id, and the
        // app name followed by a store link for this package.
        String summary = context.getString(R.string.share_text,
                tracker.getTitle(),
                "https://www.youtube.com/watch?v=" + tracker.getId(),
                context.getString(musicplayer.musicapps.music.mp3player.youtube.R.string.app_name)
                        + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.share_youtube_tracker_title,
                        context.getString(musicplayer.musicapps.music.mp3player.youtube.R.string.app_name)));
        sendIntent.putExtra(Intent.EXTRA_TEXT, summary);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A failure to open the chooser is caught and recorded as an analytics event, so it never
        // reaches the caller.
        try {
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();

            Analytics.logEvent(context, "分享Youtube失败", "");
        }
    }

    /**
     * Unlike showPlaylistDetails, this reuses any fragment already registered under the class-name
     * tag. In that case the playlist argument is not used.
     */
    public static void showYoutubePlaylistDetails(Context context, Playlist playlist) {
        AppLog.log("Chart详情界面");
        final String tag = YoutubePlaylistDetailsFragment.class.getSimpleName();
        AppCompatActivity appCompatActivity = (AppCompatActivity) context;
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment frag = fragmentManager.findFragmentByTag(tag);
        if (frag == null) {
            frag = YoutubePlaylistDetailsFragment.newInstance(playlist);
        }

        Fragment contentFrag = appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        try {
            // If the container already shows this fragment type, it returns without committing the
            // begun transaction, so nothing changes.
            if (contentFrag instanceof YoutubePlaylistDetailsFragment) {
                return;
            }

            if (contentFrag != null) {
                transaction.hide(contentFrag);
            }

            transaction.add(R.id.fragment_container, frag, tag);
            transaction.addToBackStack(tag).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The runnable runs at once on Wi-Fi or when Wi-Fi-only is off. With no network it shows a
     * toast and never runs. On mobile data with Wi-Fi-only on, it asks first: Continue turns
     * Wi-Fi-only off for good and then runs; Cancel only closes the dialog.
     */
    public static void runWithMobileDataConsent(final AppCompatActivity activity, final Runnable runnable) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            MessageHelper.makeText(activity, activity.getString(R.string.network_error),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!NetworkUtils.isWifiConnected(activity)
                && AppPreferences.getInstance(activity).isWifiOnly()) {
            dismissDialog();
            dialog = new MaterialDialog.Builder(activity)
                    .title(R.string.use_mobile_data_title)
                    .content(R.string.use_mobile_data)
                    .positiveText(R.string._continue)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((consentDialog, which) -> {
                        AppPreferences.getInstance(activity).disableWifiOnly();
                        runnable.run();
                    }).build();
            // Clears the static reference if it holds this one, so a stale dialog is not dismissed
            // later.
            dialog.setOnDismissListener(dismissed -> { if (dialog == dismissed) dialog = null; });
            dialog.show();
            // Set after show: Back and outside taps no longer close the dialog, so only its two
            // buttons end it.
            dialog.setCancelable(false);
        } else {
            runnable.run();
        }
    }

    /**
     * Applies the same three checks as resumeBackgroundPlayback before sending the start action to
     * the service.
     */
    public static void startPowerSavingService(Context context) {
        if (AppPreferences.getInstance(context).getPowerSavingMode() == 0) {
            return;
        }
        if (!AppStateUtils.isInForeground(context)) {
            return;
        }
        if (!NetworkUtils.isWifiConnected(context)
                && AppPreferences.getInstance(context).isWifiOnly()) {
            return;
        }

        Intent serviceIntent = new Intent(context, FloatPlayerService.class);
        serviceIntent.setAction("musicplayer.musicapps.music.mp3player.power_saving_start");

        // From Android O, a service started from the background needs startForegroundService, and
        // the service must then promote itself to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Only the power-saving mode is checked here. The stop is delivered as a service start command
     * carrying the stop action, so on O and later it also goes through startForegroundService.
     */
    public static void stopPowerSavingService(Context context) {
        if (AppPreferences.getInstance(context).getPowerSavingMode() == 0) {
            return;
        }

        Intent serviceIntent = new Intent(context, FloatPlayerService.class);
        serviceIntent.setAction("musicplayer.musicapps.music.mp3player.power_saving_stop");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            try {
                context.startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog is built on the application context, wrapped with the saved language and a light
     * theme rather than on the activity. Because that context has no activity window, the overlay
     * window type is set before showing. The checkbox lets either button store a preference not to
     * show the tip again.
     */
    public static void showPowerSavingTip(final Activity activity) {
        final Context context = AppContext.getInstance().getContext();

        dismissDialog();
        dialog = new MaterialDialog.Builder(new ContextThemeWrapper(LocaleWrapper.wrap(context,
                AppPreferences.getInstance(context).getLanguage()), R.style.AppThemeNormalLight))
                .customView(R.layout.power_saving_tip, true)
                .build();
        // The window type has to be set before show; afterwards the window is already attached
        // with its type.
        dialog.getWindow().setType(getOverlayWindowType());

        TextView tryNow = (TextView) dialog.getCustomView().findViewById(R.id.dialog_button);
        ImageView close = (ImageView) dialog.findViewById(R.id.dialog_close);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_checkBox);

        close.setColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP);
        tryNow.setBackgroundColor(ThemeUtils.getBackgroundColor(context));
        tryNow.setTextColor(ThemeUtils.getTextColor(context));

        // Try now opens the power-saving player, stores the opt-out if checked, then dismisses
        // through dismissDialog, which also clears the static field.
        tryNow.setOnClickListener(v -> {
            openPowerSavingPlayer(v.getContext());
            if (checkBox.isChecked()) {
                AppPreferences.getInstance(v.getContext()).setDoNotShowPowerSavingTip(true);
            }

            dismissDialog();

            Analytics.logEvent(context, "省电引导弹窗", "Try now点击量");
        });

        close.setOnClickListener(v -> {
            if (checkBox.isChecked()) {
                AppPreferences.getInstance(activity).setDoNotShowPowerSavingTip(true);
            }

            dismissDialog();

            Analytics.logEvent(context, "省电引导弹窗", "关闭点击量");
        });

        dialog.setOnDismissListener(dismissed -> { if (dialog == dismissed) dialog = null; });

        dialog.setCancelable(false);

        // A failure to show is caught, and the display event below is still logged in that case.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.logEvent(context, "省电引导弹窗", "展示量");
    }

    // Window type that lets the tip dialog appear on top of other apps
    private static int getOverlayWindowType() {
        // Results by version: below KitKat, TYPE_PHONE; KitKat up to before N, TYPE_TOAST, except
        // models whose name contains "vivo", which keep TYPE_PHONE; N up to before O,
        // TYPE_SYSTEM_ALERT; O and later, TYPE_APPLICATION_OVERLAY. For example, SDK 23 on another
        // model gives TYPE_TOAST.
        int windowType = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    String model = Build.MODEL;
                    if (!TextUtils.isEmpty(model) && model.toLowerCase().contains("vivo")) {
                        return windowType;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }
        return windowType;
    }

    /**
     * Acts only on a dialog that is showing; a tracked dialog that is not showing keeps its
     * reference. Exceptions from dismiss are swallowed, and the field is cleared either way.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog = null;
        }
    }
}
