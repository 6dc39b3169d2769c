/*
 * Wraps the app's default SharedPreferences in a CachedPreferences object and exposes typed
 * getters and setters, one pair per setting key, with each getter supplying the value returned
 * when nothing is stored. Callers normally get the shared object through getInstance, which builds
 * it once from the application context. Every instance reads and writes the static preferences
 * field, which each constructor call replaces. Two getters look elsewhere: getShuffleMode reads
 * the separate "Service" preference file, and getCurrentVersion takes its default from the
 * installed version code.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {

    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * object.
     */
    private static volatile AppPreferences instance;
    /**
     * Static, so it is shared by all instances; constructing another AppPreferences swaps the
     * store that every existing instance reads and writes.
     */
    private static SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = new com.obrobex.simplecache.CachedPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Double-checked locking: the outer null test skips the lock on later calls, and the inner one
     * stops two threads that both saw null from each building an instance. The application context
     * is used so the singleton does not hold on to an Activity or other short-lived context.
     */
    public static final AppPreferences getInstance(Context context){
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Adds the wrapper as a change listener on another SharedPreferences. The cast holds because
     * the constructor is the only place that assigns preferences, and it always stores the wrapper
     * type. A null argument is ignored.
     */
    public void registerPreferences(SharedPreferences sharedPreferences) {
        if (sharedPreferences!= null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(
                    (com.obrobex.simplecache.CachedPreferences) preferences);
        }
    }

    /**
     * The listener is registered on the wrapper, not directly on the default SharedPreferences it
     * was built from.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public boolean isAnimationsEnabled() {
        return preferences.getBoolean("toggle_animations", true);
    }

    public boolean isSystemAnimationsEnabled() {
        return preferences.getBoolean("toggle_system_animations", true);
    }

    public boolean isArtistGridEnabled() {
        return preferences.getBoolean("toggle_artist_grid", false);
    }

    public boolean isAlbumGridEnabled() {
        return preferences.getBoolean("toggle_album_grid", false);
    }

    public boolean isHeadphonePauseEnabled() {
        return preferences.getBoolean("toggle_headphone_pause", true);
    }

    public boolean isScreenLockPlayEnabled() {
        return preferences.getBoolean("toggle_screen_lock_play", true);
    }



    /**
     * Only ever writes false; nothing in this class turns the setting back on.
     */
    public void disableScreenLockPlay() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("toggle_screen_lock_play", false);
        editor.apply();
    }

    public boolean isWifiOnly() {
        return preferences.getBoolean("wifi_only", false);
    }

    /**
     * Like disableScreenLockPlay, this only writes false.
     */
    public void disableWifiOnly() {
        preferences.edit().putBoolean("wifi_only", false).apply();
    }

    public int getStartPageIndex() {
        return preferences.getInt("start_page_index", 0);
    }

    public void setStartPageIndex(int index) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("start_page_index", index);
        editor.apply();
    }

    /**
     * Stored values are found under this exact key string, so changing its spelling would drop
     * users' saved choices.
     */
    public boolean isStartPageLastOpened() {
        return preferences.getBoolean("start_page_preference_latopened", true);
    }

    /**
     * Sets string preference.
     *
     * @param key Preference key.
     * @param val Preference value.
     */
    private void putString(final String key, final String val) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();
    }


    /**
     * 歌手列表排序
     */
    public final String getArtistSortOrder() {
        // Sort values are returned exactly as stored. The album-song default shows that a value
        // can be a comma-separated list of names.
        return preferences.getString("artist_sort_order", "artist_key");
    }

    /**
     * 专辑列表排序
     */
    public final String getAlbumSortOrder() {
        return preferences.getString("album_sort_order", "album_key");
    }

    /**
     * 具体专辑下歌曲排序
     */
    public final String getAlbumSongSortOrder() {
        return preferences.getString("album_song_sort_order", "track, title_key");
    }

    /**
     * Stored through putString exactly as given; the value is not checked against the default
     * forms.
     */
    public void setAlbumSongSortOrder(String value) {
        putString("album_song_sort_order", value);
    }

    /**
     * 歌曲排序
     */
    public final String getSongSortOrder() {
        return preferences.getString("song_sort_order", "title_key");
    }


    public final boolean isNowPlayingTheme() {
        return preferences.getBoolean("now_playing_theme_value", false);
    }

    public void setNowPlayingTheme(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("now_playing_theme_value", value);
        editor.apply();
    }

    /**
     * The player's shuffle mode as the music service last saved it (0 is off).
     */
    public int getShuffleMode() {
        // Reads the "Service" file through AppContext instead of the wrapped store, so no setter
        // in this class affects it. It also returns 0 when nothing has been saved.
        return AppContext.getInstance().getContext().getSharedPreferences("Service", Context.MODE_PRIVATE)
                .getInt("shufflemode", 0);
    }

    public boolean isShowAutoPlaylist() {
        return preferences.getBoolean("toggle_show_auto_playlist", true);
    }

    public boolean hasRatedUs() {
        return preferences.getBoolean("has_rated_us", false);
    }

    public void setHasRatedUs(boolean rated) {
        preferences.edit().putBoolean("has_rated_us", rated).apply();
    }

    /**
     * With the stored counter n (never below 1), the multiplier is 2^(n-1) up to n = 4 and 8·(n-3)
     * after that, times a base of 1800 (30·60). So n=1 gives 1800, 2 gives 3600, 3 gives 7200, 4
     * gives 14400, 5 gives 28800 and 6 gives 43200: growth is exponential for four steps, then
     * linear.
     */
    public long getRateDelay() {
        long delayRateTime = getDelayRateTime();
        long base = 30 * 60L;
        long extra = 0;
        if (delayRateTime > 4) {
            extra = (long) Math.pow(2, 3) * (delayRateTime - 4 + 1);
        } else {
            extra = (long) Math.pow(2, delayRateTime - 1);
        }
        return base * extra;
    }

    private long getDelayRateTime() {
        // Defaults to 1 when unset, and values of 0 or below are raised to 1. Without this, n = 0
        // would give Math.pow(2, -1) = 0.5, which truncates to 0 and would make the delay 0.
        long delayRateTime = preferences.getLong("delay_rate_time", 1);
        if (delayRateTime < 1) {
            delayRateTime = 1;
        }
        return delayRateTime;
    }

    public void incrementDelayRateTime() {
        // Works from the clamped value, so a stored 0 or negative count is replaced by 2 rather
        // than incremented from what was stored.
        long delayTime = getDelayRateTime();
        preferences.edit().putLong("delay_rate_time", delayTime + 1).apply();
    }

    public long getLastCheckRatePlayTime() {
        return preferences
                .getLong("last_check_rate_play_time", 0);
    }

    public void setLastCheckRatePlayTime(long time) {
        preferences.edit()
                .putLong("last_check_rate_play_time", time).apply();
    }

    public long getLastAddedCutoff() {
        return preferences.getLong(
                "last_added_cutoff",0);
    }

    public void setLastAddedCutoff(long time) {
        preferences.edit()
                .putLong("last_added_cutoff", time)
                .apply();
    }

    public boolean isGesturesEnabled() {
        return preferences.getBoolean("gestures", true);
    }

    public long getInterstitialShowTime() {
        // The key is read and written with this exact spelling in both methods, so the two must
        // stay identical.
        return preferences.getLong("INTERSTIAL_SHOW_TIME", 0);
    }

    public void setInterstitialShowTime(long showTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("INTERSTIAL_SHOW_TIME", showTime);
        editor.apply();
    }

    public long getPlayingCardShowTime() {
        return preferences.getLong("Playing_Card_Show_Time", 0);
    }

    public void setPlayingCardShowTime(long showTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("Playing_Card_Show_Time", showTime);
        editor.apply();
    }


    public int getLanguage() {
        // -1 comes back only when no language index has been stored.
        return preferences.getInt("Language", -1);
    }

    public void setLanguage(int lan) {
        preferences.edit().putInt("Language", lan).apply();
    }

    public int getStartVersion() {
        return preferences.getInt("StartVersion", 0);
    }

    public void setStartVersion(int version) {
        preferences.edit().putInt("StartVersion", version).apply();
    }


    public int getCurrentVersion() {
        // Until something is written, the default is the running build's version code from
        // PlatformUtils.
        return preferences.getInt("CurrentVersion",
                PlatformUtils.getVersionCode(AppContext.getInstance().getContext()));
    }

    public void setCurrentVersion(int version) {
        preferences.edit().putInt("CurrentVersion", version).apply();
    }

    public String getDocumentTreeUri() {
        // Null when no tree URI has been stored.
        return preferences.getString("document_tree_uri", null);
    }

    public void setDocumentTreeUri(String uri) {
        preferences.edit().putString("document_tree_uri", uri).apply();
    }

    /**
     * 1.去除广告用户
     * 2.vip会员
     */
    public boolean isAdFreeOrVip() {
        // True if either independently stored flag is set; each flag has its own setter.
        return isNoAdUser() || isVipUser();
    }

    /**
     * 去除广告用户
     */
    public boolean isNoAdUser() {
        return preferences.getBoolean("NoAdUser", false);
    }

    public void setNoAdUser(boolean noAdUser) {
        preferences.edit().putBoolean("NoAdUser", noAdUser).apply();
    }

    /**
     * VIP用户
     */
    public boolean isVipUser() {
        return preferences.getBoolean("VIP_User", false);
    }

    public void setVipUser(boolean isVipUser) {
        preferences.edit().putBoolean("VIP_User", isVipUser).apply();
    }

    /**
     * 音乐库设置项
     */
    public void setIgnoreShortFile(boolean ignoreShortFile) {
        preferences.edit().putBoolean("ignore_short_file", ignoreShortFile).apply();
    }
    public boolean isIgnoreShortFile() {
        return preferences.getBoolean("ignore_short_file", false);
    }


    public void setIgnoreShortSong(boolean ignoreShortSong) {
        preferences.edit().putBoolean("ignore_short_song", ignoreShortSong).apply();
    }

    public boolean isIgnoreShortSong() {
        return preferences.getBoolean("ignore_short_song", false);
    }

    /**
     * 最近一次用户备份 歌单
     */
    public long getLastUserBackupPlaylist() {
        return preferences.getLong("last_user_backup_playlist", 0);
    }

    public void setLastUserBackupPlaylist(long playlist) {
        // This setter and the other backup, theme and playlist-backup setters below use commit,
        // whose boolean result is discarded. The rest of the class uses apply.
        preferences.edit().putLong("last_user_backup_playlist", playlist).commit();
    }

    /**
     * 最近一次自动备份 歌单
     */
    public long getLastAutoBackupPlaylist() {
        return preferences.getLong("last_auto_backup_playlist", 0);
    }

    public void setLastAutoBackupPlaylist(long time) {
        preferences.edit().putLong("last_auto_backup_playlist", time).commit();
    }

    public int getLastUserBackupSongCount() {
        return preferences.getInt("last_user_backup_song_count", 0);
    }

    public void setLastUserBackupSongCount(int last_user_backup_song_count) {
        preferences.edit().putInt("last_user_backup_song_count", last_user_backup_song_count).commit();
    }

    public int getLastUserBackupPlaylistCount() {
        return preferences.getInt("last_user_backup_playlist_count", 0);
    }

    public void setLastUserBackupPlaylistCount(int last_user_backup_playlist_count) {
        preferences.edit().putInt("last_user_backup_playlist_count", last_user_backup_playlist_count).commit();
    }

    public int getLastAutoBackupSongCount() {
        return preferences.getInt("last_auto_backup_song_count", 0);
    }

    public void setLastAutoBackupSongCount(int last_auto_backup_song_count) {
        preferences.edit().putInt("last_auto_backup_song_count", last_auto_backup_song_count).commit();
    }

    public int getLastAutoBackupPlaylistCount() {
        return preferences.getInt("last_auto_backup_playlist_count", 0);
    }

    public void setLastAutoBackupPlaylistCount(int last_auto_backup_playlist_count) {
        preferences.edit().putInt("last_auto_backup_playlist_count", last_auto_backup_playlist_count).commit();
    }

    public int getLastNotPremiumTheme() {
        return preferences.getInt("last_not_premium_theme", 0);
    }

    public void setLastNotPremiumTheme(int last_not_premium_theme) {
        preferences.edit().putInt("last_not_premium_theme", last_not_premium_theme).commit();
    }
    public boolean isPlaylistBackupNew() {
        return preferences.getBoolean("playlist_backup_new", true);
    }

    public void setPlaylistBackupNew(boolean playlist_backup_new) {
        preferences.edit().putBoolean("playlist_backup_new", playlist_backup_new).commit();
    }

    public boolean isSkinPremium(int skinId) {
        String start = "skin_premium_";
        // The key is the prefix plus the id in uppercase hex, for example skinId 255 gives
        // "skin_premium_FF". unlockSkin and lockSkin build the same key, so all three must change
        // together.
        return preferences.getBoolean(start+ FormatUtils.toHex(skinId), false);
    }
    public void unlockSkin(int skinId) {
        String start = "skin_premium_";
        preferences.edit().putBoolean(start + FormatUtils.toHex(skinId), true).apply();
    }

    public void lockSkin(int skinId) {
        String start = "skin_premium_";
        preferences.edit().putBoolean(start+ FormatUtils.toHex(skinId), false).apply();
    }

    /**
     * 最近一次同步歌单的时间
     */
    public long getPlaylistSyncTime() {
        return preferences.getLong("playlist_sync_time", 0);
    }

    public void setPlaylistSyncTime(long time) {
        preferences.edit().putLong("playlist_sync_time", time).apply();
    }
    /**
     *  播放器类型 0为本地
     */
    public void setPlayerType(int type) {
        preferences.edit().putInt("player_type", type).apply();
    }

    public int  getPlayerType() {
        // Returns 0 when unset. PlayerEvents treats any other value as the non-local player and
        // resets it to 0 when a global player_type_change broadcast arrives.
        return preferences.getInt("player_type", 0);
    }

    public void setDoNotShowPowerSavingTip(boolean isDisabled) {
        preferences.edit().putBoolean("do_not_show_power_saving_tip", isDisabled).apply();
    }

    public boolean isDoNotShowPowerSavingTip() {
        return preferences.getBoolean("do_not_show_power_saving_tip", false);
    }

    /**
     * Background (power-saving) playback of online music, the setting "power_saving_mode": 1 on,
     * 0 off.
     */
    public int getPowerSavingMode() {
        // The key holds a boolean; only the returned form is an int.
        return preferences.getBoolean("power_saving_mode", false) ? 1 : 0;
    }
}
