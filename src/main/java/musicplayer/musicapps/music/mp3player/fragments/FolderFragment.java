/*
 * Lists one folder's entries through DirectoryAdapter, read with MediaEntries.list on the io
 * scheduler. The path and a root flag come from the arguments set by newInstance. Non-root folders
 * show their own toolbar and, on each resume, make it the activity's action bar titled with the
 * folder name. While the view exists, a ContentObserver on the external audio media store reloads
 * the entries on every change. Each load replaces the adapter's items and shows the empty view
 * when there are none.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.directory.DirectoryAdapter;
import musicplayer.musicapps.music.mp3player.media.MediaEntries;

/**
 * One folder's sub-folders and files. The root folder is a page of the library; every other
 * folder opens over it with its own toolbar, and back returns. The list is read again when the
 * media store changes, e.g. after a delete.
 */
public class FolderFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_ROOT = "root_folder";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private DirectoryAdapter adapter;
    private View emptyView;
    private Toolbar toolbar;

    /**
     * Callbacks arrive on the main looper. The observer is registered in onCreateView and
     * unregistered in onDestroyView, so reloads happen only while the views exist.
     */
    private final ContentObserver mediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadEntries();
        }
    };

    public static FolderFragment newInstance(String path, boolean rootFolder) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putBoolean(ARG_ROOT, rootFolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.folder_list);
        emptyView = view.findViewById(R.id.folder_empty);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The root folder sits inside a library page that already has its own toolbar, so this one
        // stays hidden.
        toolbar.setVisibility(getArguments().getBoolean(ARG_ROOT) ? View.GONE : View.VISIBLE);
        adapter = new DirectoryAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // With notifyForDescendants set to true, a change to any single audio item's URI also
        // triggers a reload.
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        loadEntries();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so when back returns from a deeper folder, this folder's
        // toolbar and title become the action bar again.
        if (!getArguments().getBoolean(ARG_ROOT)) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            // The title is the last path segment: /storage/Music/Rock gives Rock.
            actionBar.setTitle(new File(getArguments().getString(ARG_PATH)).getName());
            // Passing null restores the theme's default up arrow.
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void loadEntries() {
        String path = getArguments().getString(ARG_PATH);
        // The folder is read off the main thread and the result is applied on the main thread,
        // which the adapter and empty view require.
        disposables.add(Single.fromCallable(() -> MediaEntries.list(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> e.printStackTrace()));
    }

    @Override
    public void onDestroyView() {
        // The observer is unregistered before clearing, so no new load can start after pending
        // loads are disposed.
        getContext().getContentResolver().unregisterContentObserver(mediaObserver);
        disposables.clear();
        super.onDestroyView();
    }
}
