/*
 * Exercises the online play queue in YoutubePlayerManager. It covers starting at a tapped index,
 * previous and next, play modes on track end, moving and removing items, the network rules,
 * pausing on screen-off and use after release(). The playing() helper idles the main looper and
 * then reads the video id from the player view, so posted loads finish before ids are compared.
 * Other asserts use getCurrentVideo(), which follows the queue position without needing a loaded
 * player.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.SleepTimer;
import musicplayer.musicapps.music.mp3player.youtube.playback.PlaylistController;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;

/** The online play queue in YoutubePlayerManager, with the player stand-in. */
public class YoutubePlaybackTest extends OnlineTest {

    /**
     * Idling first lets a posted load reach the player view; reading the id before that could
     * still give the previous track.
     */
    private String playing() {
        shadowOf(Looper.getMainLooper()).idle();
        return manager.getPlayerView(context).getVideoId();
    }

    @Test
    public void playListPlaysFromTheTappedTrackAndSwitchesToTheOnlinePlayer() {
        manager.playList(tracks("a", "b", "c"), 1);
        assertEquals("b", playing());
        assertTrue(manager.isPlaying());
        // playList also sets the stored player type to 1.
        assertEquals(1, AppPreferences.getInstance(context).getPlayerType());
        // From index 1, playPrevious goes to index 0, "a".
        manager.playPrevious();
        assertEquals("a", playing());
    }

    @Test
    public void trackEndFollowsThePlayMode() {
        manager.playList(tracks("a", "b"), 1);
        PlaylistController queue = manager.getPlaylistController();
        while (manager.getPlayMode() != 0) manager.shuffle();
        queue.onEnded();
        assertEquals("loop all wraps round", "a", playing());
        // Two more steps go from mode 0 to mode 2. In mode 2, the end of "a" moves on to "b".
        manager.shuffle();
        manager.shuffle();
        assertEquals(2, manager.getPlayMode());
        queue.onEnded();
        assertEquals("b", playing());
        // At the last track, mode 2 does not wrap, so the position stays at 1.
        queue.onEnded();
        assertEquals("in order stops after the last track", 1, queue.getPosition());
        // One step on from mode 2 gives the mode where an ended track stays current.
        manager.shuffle();
        queue.onEnded();
        assertEquals("repeat one stays", "b", manager.getCurrentVideo().getId());
    }

    @Test
    public void removingAndMovingKeepTheCurrentTrack() {
        manager.playList(tracks("a", "b", "c", "d"), 1);
        // Moving index 0 to 3 gives b, c, d, a. The current track stays "b", which is now at index
        // 0.
        manager.moveItem(0, 3);
        assertEquals(Arrays.asList("b", "c", "d", "a"), ids(manager.getPlaylistItems()));
        assertEquals("b", manager.getCurrentVideo().getId());
        // Removing a track other than the playing one leaves the current track unchanged.
        manager.remove(manager.getPlaylistItems().get(3));
        assertEquals("b", manager.getCurrentVideo().getId());
        // Removing the playing track hands playback to the track after it, "c".
        manager.remove(manager.getCurrentVideo());
        assertEquals("the next track takes over", "c", playing());
    }

    @Test
    public void mobileDataPlaysUnlessWifiOnly() {
        manager.playList(tracks("a"), 0);
        manager.pause();
        // With "wifi_only" off, resume still plays in this network state.
        network(context, false, true);
        manager.resume();
        assertTrue(manager.isPlaying());
        manager.pause();
        // apply() is enough here because reads in the same process see the in-memory value at
        // once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wifi_only", true).apply();
        manager.resume();
        assertFalse(manager.isPlaying());
    }

    @Test
    public void screenOffPausesAndUnlockResumesWithThePowerSavingTip() {
        manager.playList(tracks("a"), 0);
        assertEquals("a", playing());
        // The effect of each broadcast is posted, so the looper is idled before checking playback.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isPlaying());
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isPlaying());
        assertTrue("the tip offers the power-saving player", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void skippingAfterThePlayerWasReleasedMovesTheQueueAndTheNextStartPlaysIt() {
        manager.playList(tracks("a", "b"), 0);
        // After release(), playNext must still move the queue on to "b".
        manager.release();
        manager.playNext();
        assertEquals("b", manager.getCurrentVideo().getId());
        // The player view is asked for again before toggling, so the next start plays the queued
        // "b".
        manager.getPlayerView(context);
        manager.togglePlayPause();
        assertEquals("b", playing());
    }

    @Test
    public void sleepTimerStillPausesAfterThePlayerWasReleased() throws Exception {
        manager.playList(tracks("a"), 0);
        manager.release();
        manager.playList(tracks("b"), 0);
        assertEquals("b", playing());
        // The sleep timer must pause the player made after release(). waitFor polls until playback
        // has stopped.
        SleepTimer.getInstance().start(1, false);
        waitFor(() -> !manager.isPlaying());
        assertFalse(manager.isPlaying());
    }
}
