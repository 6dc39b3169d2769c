package musicplayer.musicapps.music.mp3player.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Keeps the host context from onAttach for the screens that extend it.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
