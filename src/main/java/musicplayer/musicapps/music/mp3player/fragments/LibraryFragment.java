package musicplayer.musicapps.music.mp3player.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.fragment.GenresFragment;
import musicplayer.musicapps.music.mp3player.youtube.fragment.OnlineHomeFragment;

/**
 * The main screen's library: artists, playlists, the device's folders, the online home and the
 * online genres, one page each. Its toolbar opens the drawer.
 */
public class LibraryFragment extends Fragment {

    private static final int[] TITLES = {R.string.artists, R.string.playlists, R.string.folders, R.string.online, R.string.genre_title};

    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        pager.setOffscreenPageLimit(TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ArtistsFragment();
                    case 1:
                        return new PlaylistFragment();
                    case 3:
                        return new OnlineHomeFragment();
                    case 4:
                        return new GenresFragment();
                    default:
                        return FolderFragment.newInstance(Environment.getExternalStorageDirectory().getPath(), true);
                }
            }

            /**
             * The genres page makes its own toolbar the action bar when it is made; the
             * library's toolbar is put back.
             */
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                if (isResumed()) onResume();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        tabs.setupWithViewPager(pager);
        return view;
    }

    /**
     * Also called when the library shows again after a screen over it is popped, so its toolbar
     * is the action bar again.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.library);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
