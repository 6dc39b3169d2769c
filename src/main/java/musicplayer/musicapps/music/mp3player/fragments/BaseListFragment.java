package musicplayer.musicapps.music.mp3player.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the library's list pages (one page per tab).
 */
public class BaseListFragment extends Fragment {
}
