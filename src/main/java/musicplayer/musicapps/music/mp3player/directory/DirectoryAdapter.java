/*
 * Shows a list of DirectoryItem rows (folders, media files and other files) in a RecyclerView. A
 * row click sends the item to MainActivity.openFileItem. Media rows also get an overflow button
 * that opens a song action menu. Text and icon colours are read once in the constructor and
 * applied by each new view holder. The menu and action handlers look up a Song by the file's path.
 * If it is not found, they scan that one file and retry once with scanning turned off, so a file
 * that still cannot be resolved stops after one scan.
 */
package musicplayer.musicapps.music.mp3player.directory;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;

import java.util.Collections;
import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.events.DeleteSongs;
import musicplayer.musicapps.music.mp3player.loaders.SongQueries;
import musicplayer.musicapps.music.mp3player.menu.ActionMenu;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.operations.SongOperations;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.NavigationIntents;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlaylistBackup;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

public class DirectoryAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {
    /**
     * Rows to show, looked up by adapter position when binding and again when the menu opens or an
     * action runs. It is null until setItems is called, and getItemCount reports 0 then.
     */
    private List<DirectoryItem> items;
    /**
     * The three colours are captured once in the constructor, so this adapter keeps them even if
     * the theme changes later.
     */
    private int primaryTextColor;
    private int secondaryTextColor;
    private int iconColor;
    private FragmentActivity activity;
    /**
     * Theme key taken from the activity; it is used only to pick the media-file icon.
     */
    private String themeKey;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder creates every holder this adapter receives.
        bindDirectoryItem((DirectoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public DirectoryAdapter(FragmentActivity act) {
        activity = act;
        themeKey = ThemeKeys.getThemeKey(activity);

        // Colours use a theme key read from the application context, separately from themeKey
        // above, which comes from the activity.
        String prefKey = ThemeKeys.getThemeKey(AppContext.get().getContext());
        primaryTextColor = Config.textColorPrimary(AppContext.get().getContext(), prefKey);
        secondaryTextColor = Config.textColorSecondary(AppContext.get().getContext(), prefKey);
        iconColor = Config.iconColor(AppContext.get().getContext(), prefKey);
    }

    public void setItems(List<DirectoryItem> items) {
        this.items = items;
    }

    public DirectoryViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_directory, viewGroup, false);
        return new DirectoryViewHolder(view);
    }

    /**
     * Files hide the count line. Media files show the themed media icon and the overflow button,
     * while other files show a generic icon and no button. Folders show no button and either the
     * empty text or a summary of their counts.
     */
    public void bindDirectoryItem(DirectoryViewHolder holder, int position) {
        DirectoryItem item = items.get(position);
        holder.nameView.setText(item.name);

        if (!item.isFolder) {
            holder.songCountView.setVisibility(View.GONE);
            holder.folderIcon.setImageResource(item.isMedia
                    ? ThemeUtils.getMediaIconRes(activity, themeKey, false) : R.drawable.ic_unknow);
            if (item.isMedia) {
                holder.popupMenuButton.setVisibility(View.VISIBLE);
            } else {
                holder.popupMenuButton.setVisibility(View.GONE);
            }
        } else {
            holder.popupMenuButton.setVisibility(View.GONE);
            holder.songCountView.setVisibility(View.VISIBLE);
            holder.folderIcon.setImageResource(R.drawable.ic_folder_open);

            // Views are recycled, so the text is cleared before the new value is chosen.
            holder.songCountView.setText("");
            if (item.isEmpty) {
                holder.songCountView.setText(R.string.directory_empty);
            } else {
                // Singular or plural resources are chosen by count == 1. For example,
                // subFolderCount 2 and mediaFileCount 1 produce the plural sub-folder string with
                // 2, then ", ", then the singular media-file string with 1.
                StringBuilder builder = new StringBuilder();

                if (item.subFolderCount > 0) {
                    builder.append(activity.getString(item.subFolderCount == 1 ?
                            R.string.count_sub_folder : R.string.count_sub_folders, item.subFolderCount));
                }

                if (item.mediaFileCount > 0) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(activity.getString(item.mediaFileCount == 1 ?
                            R.string.count_media_file : R.string.count_media_files, item.mediaFileCount));
                }
                // The builder is empty only when neither count is above 0. With mediaFileCount 0
                // it falls back to the media-file string formatted with 0. With mediaFileCount -1
                // (unknown) the text stays empty.
                if(builder.length() == 0 && item.mediaFileCount == 0){
                    builder.append(activity.getString(R.string.count_media_file, 0));
                }
                holder.songCountView.setText(builder);
            }
        }

        // The tag lets onClick recover the item directly from the clicked view.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // The instanceof check also skips views whose tag is null.
        if (v.getTag() instanceof DirectoryItem) {
            DirectoryItem item = (DirectoryItem) v.getTag();
            ((MainActivity) activity).openFileItem(item);
        }
    }

    /**
     * Inner class, so it can read the adapter's colours, items and activity.
     */
    public class DirectoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView songCountView;
        final ImageView folderIcon;
        final ImageView popupMenuButton;

        private ActionMenu popupMenu;

        DirectoryViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.directory_name);
            songCountView = (TextView) v.findViewById(R.id.directory_song_count);
            folderIcon = (ImageView) v.findViewById(R.id.directoryImage);
            popupMenuButton = (ImageView) v.findViewById(R.id.popup_menu);
            popupMenuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            nameView.setTextColor(primaryTextColor);
            songCountView.setTextColor(secondaryTextColor);

            // Passing true allows one scan if the song is not yet known.
            popupMenuButton.setOnClickListener(v1 -> showPopupMenu(true));
        }

        private void showPopupMenu(boolean showDialogIfMissing) {
            // getAdapterPosition returns NO_POSITION when the holder has no current position, and
            // then there is no item to look up.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final int position = getAdapterPosition();
            final Context context = popupMenuButton.getContext();
            final DirectoryItem item = items.get(position);
            if (!item.isMedia) {
                return;
            }

            Song song = SongQueries.findSong(context, item.path);
            if (song == null || song.id == -1) {
                // the file is not known yet: process it once, then retry without processing again
                if (showDialogIfMissing) {
                    // Only completion matters here; the result text is ignored, and the retry
                    // passes false so it cannot start another scan.
                    SongOperations.scanFiles(Collections.singletonList(item.path), Collections.emptyList(), false, false, new SongOperations.SongOperationCallback() {
                        @Override
                        public void onResult(String resultText) {

                        }

                        @Override
                        public void onComplete() {
                            showPopupMenu(false);
                        }
                    });
                }
                return;
            }

            // Builds the popup_song menu with share, edit tags, ringtone, delete and info forced
            // visible, titled with the song's title. It is kept in popupMenu until dismissed.
            popupMenu = new ActionMenu.ActionMenuBuilder(context, new ActionMenu.ActionMenuCallback() {
                @Override
                public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                    menuInflater.inflate(R.menu.popup_song, menu);
                    MenuItem shareItem = menu.findItem(R.id.popup_song_share);
                    shareItem.setVisible(true);

                    MenuItem editTags = menu.findItem(R.id.edit_tags);
                    editTags.setVisible(true);

                    MenuItem ringtone = menu.findItem(R.id.set_as_ringtone);
                    ringtone.setVisible(true);

                    MenuItem delete = menu.findItem(R.id.popup_song_delete);
                    delete.setVisible(true);

                    MenuItem songInfo = menu.findItem(R.id.song_info);
                    songInfo.setVisible(true);
                }

                @Override
                public void onMenuItemSelected(MenuItem item) {
                    // Passes true, so the action resolves the song again itself and may scan once
                    // if it is missing by then.
                    handlePopupAction(item, true);
                }

                @Override
                public void onDismiss() {
                    popupMenu = null;
                }

            }).setTitle(song.title).show();
        }

        private void handlePopupAction(final MenuItem item, final boolean showDialogIfMissing) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final int position = getAdapterPosition();
            // Local copy of the adapter's activity, used by the action handlers below.
            final Activity activity = DirectoryAdapter.this.activity;

            // The item is read again at the current position because rows may have moved since the
            // menu was opened.
            final DirectoryItem directoryItem = items.get(position);
            if (!directoryItem.isMedia) {
                return;
            }

            final Song song = SongQueries.findSong(activity, directoryItem.path);
            if (song == null || song.id == -1) {
                if (showDialogIfMissing) {
                    SongOperations.scanFiles(Collections.singletonList(directoryItem.path), Collections.emptyList(), false, false, new SongOperations.SongOperationCallback() {
                        @Override
                        public void onResult(String resultText) {

                        }

                        @Override
                        public void onComplete() {
                            handlePopupAction(item, false);
                        }
                    });
                }
                return;
            }

            // Every case except song info logs an analytics event, then acts on this one song by
            // id or by path.
            switch (item.getItemId()) {
                case R.id.popup_song_addto_queue:
                    Analytics.logEvent(activity, "文件浏览歌曲更多", "Add to queue");
                    // -1 and SourceType.NA are passed unchanged to both enqueue and playNext.
                    MusicServiceClient.enqueue(activity, new long[]{song.id}, -1, PlatformUtils.SourceType.NA);
                    break;
                case R.id.popup_song_addto_playlist:
                    Analytics.logEvent(activity, "文件浏览歌曲更多", "Add to playlist");
                    PlaylistBackup.showAddToPlaylistDialog(DirectoryAdapter.this.activity, Collections.singletonList(song.path));
                    break;
                case R.id.popup_song_play_next:
                    Analytics.logEvent(activity, "文件浏览歌曲更多", "PlayNext");
                    MusicServiceClient.playNext(activity, new long[]{song.id}, -1, PlatformUtils.SourceType.NA);
                    break;
                case R.id.popup_song_play:
                    Analytics.logEvent(activity, "文件浏览歌曲更多", "Play");
                    // Playback is started inside BackgroundRunner.run.
                    BackgroundRunner.run(() -> MusicServiceClient.play(activity, new long[]{song.id}, 0, -1, PlatformUtils.SourceType.NA, false));
                    break;
                case R.id.popup_song_share:
                    Analytics.logEvent(activity, "文件浏览歌曲更多", "Share");
                    PlatformUtils.shareFile(activity, song.path);
                    break;
                case R.id.edit_tags:
                    Analytics.logEvent(activity, "文件浏览歌曲更多", "Edit tags");
                    NavigationIntents.openTagEditor(activity, song);
                    break;
                case R.id.set_as_ringtone:
                    Analytics.logEvent(activity, "文件浏览歌曲更多", "Set as ringtone");
                    PlatformUtils.setAsRingtone(DirectoryAdapter.this.activity, song);
                    break;
                case R.id.popup_song_delete:
                    Analytics.logEvent(activity, "文件浏览歌曲更多", "Delete from device");
                    // Deletion is published as a DeleteSongs event on PlayerEvents.deleteRequests,
                    // not performed here.
                    PlayerEvents.deleteRequests.onNext(new DeleteSongs(activity, Collections.singletonList(song)));
                    break;
                case R.id.song_info:
                    PlatformUtils.songInfoDialog(activity,song).show();
                    break;
            }
        }
    }
}
