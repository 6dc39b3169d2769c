package musicplayer.musicapps.music.mp3player.youtube.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;

/**
 * The online play queue: its tracks, the current position and second, and the play mode
 * (0 loop all, 1 shuffle, 2 in order, 3 repeat one, kept across starts). Every change of the
 * current track is reported to the track-changed callback, which loads it into the player.
 */
public class PlaylistController {
    private final List<Tracker> tracks = new ArrayList<>();
    private final Random random = new Random();
    private final SharedPreferences prefs;
    private int position = -1;
    private int currentSecond;
    private int playMode;
    private Runnable onTrackChanged;

    private PlaylistController(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        playMode = prefs.getInt("youtube_play_mode", 0);
    }

    public static PlaylistController create(Context context) {
        return new PlaylistController(context);
    }

    public void setOnTrackChanged(Runnable onTrackChanged) {
        this.onTrackChanged = onTrackChanged;
    }

    /** The live queue; screens that show it edit it through this controller. */
    public List<Tracker> getTracks() {
        return tracks;
    }

    public Tracker getCurrentTrack() {
        return position >= 0 && position < tracks.size() ? tracks.get(position) : null;
    }

    public int getPosition() {
        return position;
    }

    public int getCurrentIndex() {
        return position;
    }

    public int getCurrentSecond() {
        return currentSecond;
    }

    public int getPlayMode() {
        return playMode;
    }

    /** Moves to the next play mode. */
    public void shuffle() {
        playMode = (playMode + 1) % 4;
        prefs.edit().putInt("youtube_play_mode", playMode).apply();
    }

    /** Replaces the queue with the given tracks in random order and plays the first. */
    public void setTracks(List<Tracker> items) {
        List<Tracker> copy = new ArrayList<>(items);
        Collections.shuffle(copy, random);
        tracks.clear();
        tracks.addAll(copy);
        playFrom(tracks.isEmpty() ? -1 : 0, 0);
    }

    /**
     * Replaces the queue and plays the track at startIndex. When that track is already the current
     * one it keeps playing, unless restart is set.
     */
    public void play(List<Tracker> items, int startIndex, boolean restart) {
        Tracker current = getCurrentTrack();
        List<Tracker> copy = new ArrayList<>(items);
        tracks.clear();
        tracks.addAll(copy);
        boolean same = current != null && startIndex >= 0 && startIndex < copy.size()
                && current.equals(copy.get(startIndex));
        if (same && !restart) {
            position = startIndex;
        } else {
            playFrom(startIndex, 0);
        }
    }

    public void playFrom(int index, int second) {
        if (index < 0 || index >= tracks.size()) {
            position = -1;
            return;
        }
        position = index;
        currentSecond = second;
        notifyTrackChanged();
    }

    /** Plays the current track again from its start. */
    public void reset() {
        playFrom(position, 0);
    }

    public void enqueue(Tracker tracker) {
        if (tracks.contains(tracker)) return;
        tracks.add(tracker);
        if (position < 0) playFrom(tracks.size() - 1, 0);
    }

    /** Removes a track; removing the playing one plays the track that takes its place. */
    public void remove(Tracker tracker) {
        int index = tracks.indexOf(tracker);
        if (index < 0) return;
        tracks.remove(index);
        if (index < position) {
            position--;
        } else if (index == position) {
            playFrom(tracks.isEmpty() ? -1 : position % tracks.size(), 0);
        }
    }

    /** Positions come from DragSortRecycler, which reports only real moves within the list. */
    public void move(int from, int to) {
        tracks.add(to, tracks.remove(from));
        if (position == from) {
            position = to;
        } else if (from < position && to >= position) {
            position--;
        } else if (from > position && to <= position) {
            position++;
        }
    }

    public void next() {
        if (tracks.isEmpty()) return;
        playFrom(playMode == 1 ? randomOther() : (position + 1) % tracks.size(), 0);
    }

    public void previous() {
        if (tracks.isEmpty()) return;
        playFrom(playMode == 1 ? randomOther() : (position - 1 + tracks.size()) % tracks.size(), 0);
    }

    /** The player finished the current track: what follows depends on the play mode. */
    public void onEnded() {
        if (playMode == 3) {
            reset();
        } else if (playMode != 2 || position < tracks.size() - 1) {
            next();
        }
    }

    public void updateProgress(float second) {
        currentSecond = (int) second;
    }

    /** A track the player cannot play is skipped. */
    public void notifyError(String error) {
        if (tracks.size() > 1) next();
    }

    private int randomOther() {
        if (tracks.size() < 2) return Math.max(position, 0);
        int index = random.nextInt(tracks.size() - 1);
        return index >= position ? index + 1 : index;
    }

    private void notifyTrackChanged() {
        if (onTrackChanged != null) onTrackChanged.run();
    }
}
