/*
 * Lists local and online playlists in a RecyclerView and turns row taps and each row's popup menu
 * into navigation, playback, queueing, add-to-playlist, delete and rename actions. The constructor
 * reads the theme colours, placeholder and favourite titles once. bindItem fills a holder with the
 * name, art, type icon and song count, moves the shared header into row 0, shows or hides the ad
 * slot, and rebinds the click handlers to the current playlist. Menu actions look the playlist up
 * again from the row's current position, load its tracks through RxJava and deliver the results on
 * the main thread. replaceItems refills the same list that getItems returns.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.ads.AdsEventBus;
import musicplayer.musicapps.music.mp3player.menu.ActionMenu;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.NavigationIntents;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.PlaylistBackup;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.utils.ViewUtils;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.dialog.PlaylistDialog;
import musicplayer.musicapps.music.mp3player.youtube.playback.PlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

public class PlaylistAdapter extends RecyclerView.Adapter {
  private List<Playlist> items;

  private int artistColor;
  private int titleColor;
  private int popupTint;
  private Drawable placeholderDrawable;
  private FragmentActivity activity;
  int[] transparentColors = new int[]{R.color.pink_transparent,
      R.color.green_transparent,
      R.color.blue_transparent,
      R.color.red_transparent,
      R.color.purple_transparent};

  /**
   * Edge length in pixels of the 50dp cover; Glide decodes the art to this square size.
   */
  private int albumArtSize;
  /**
   * One header view shared by the whole list; bindItem moves it into whichever holder is showing
   * row 0.
   */
  private View headerView;
  private boolean useBlurIcons;
  /**
   * Localized names compared with each playlist's name to choose the built-in favourite icons.
   */
  private String favouriteTitle;
  private String onlineFavouriteTitle;

  private String themeName;

  public PlaylistAdapter(FragmentActivity activity, List<Playlist> items, View headerView) {
    this.items = items;
    this.activity = activity;
    this.headerView = headerView;

    new Random().nextInt(transparentColors.length);

    // The colours, placeholder and blur choice all come from the theme read here once, so a theme
    // change is seen only by a new adapter.
    themeName = ThemeKeys.getCurrentTheme(activity);

    this.placeholderDrawable = AppCompatResources.getDrawable(activity, ThemeUtils.getPlaceholderRes(this.activity, themeName, false, false));
    this.popupTint = Config.iconColor(this.activity, themeName);
    this.titleColor = Config.textColorPrimary(this.activity, themeName);
    this.artistColor = Config.textColorSecondary(this.activity, themeName);
    this.albumArtSize = com.obrobex.funnyad.effects.DisplayUtils.dpToPx(this.activity, 50.0F);

    useBlurIcons = ThemeUtils.isBlurTheme(this.activity);
    favouriteTitle = activity.getString(R.string.my_favourite_title);
    onlineFavouriteTitle = activity.getString(R.string.my_favourite_online_title);
    // A row keeps its holder across a refresh, so an open menu stays on its playlist.
    setHasStableIds(true);
  }

  /**
   * Stable ids come straight from the playlist id, so ids must be distinct across the list,
   * including negative ones such as -4.
   */
  @Override
  public long getItemId(int position) {
    return items.get(position).id;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ItemHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public class ItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.album_title)
    protected TextView title;

    @BindView(R.id.album_artist)
    protected TextView artist;

    @BindView(R.id.album_art)
    protected ImageView albumArt;

    @BindView(R.id.popup_menu)
    protected ImageView popupMenu;

    @BindView(R.id.ad_layout)
    protected LinearLayout adWrapper;

    @BindView(R.id.header_layout)
    protected LinearLayout headerLayout;

    @BindView(R.id.playlist_type_icon)
    protected ImageView playlistTypeIcon;

    private ActionMenu popupHelper;

    /**
     * SRC_ATOP tints only the menu icon's visible pixels with the theme icon colour, so its shape
     * is kept.
     */
    public ItemHolder(View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);

      popupMenu.setColorFilter(popupTint, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Called on every bind, so the listeners always capture the playlist now shown in this row.
     * Type 0 opens the local playlist screen, type 1 opens the online detail screen, and any other
     * type does nothing on tap.
     */
    public void setupClicks(final Playlist playlist) {
      itemView.setOnClickListener(v -> {
          if (playlist.type == 0) {
            // The transition name built here matches the one bindItem sets on albumArt for the
            // same position, which pairs the cover with the destination for the shared-element
            // animation.
            NavigationIntents.navigateToPlaylist(activity, playlist,
                    new Pair<View, String>(albumArt, "transition_playlist_art" + getAdapterPosition()));
          } else if (playlist.type == 1) {
            // The online model takes an int id, so the long id is narrowed. The count is copied so
            // the detail screen starts with it.
            musicplayer.musicapps.music.mp3player.youtube.model.Playlist youtubePlaylist = new musicplayer.musicapps.music.mp3player.youtube.model.Playlist((int)playlist.id, playlist.name);
            youtubePlaylist.setTrackerCount(playlist.count);
            YoutubeHelper.showYoutubePlaylistDetails(activity, youtubePlaylist);
          }
      });
      setupPopupMenu(playlist);
    }

    private void setupPopupMenu(final Playlist playlist) {
      popupMenu.setOnClickListener(v -> {
        Analytics.logEvent(activity, "Playlist更多", "点击");
        // popupHelper holds the open menu until onDismiss clears it.
        popupHelper = new ActionMenu.ActionMenuBuilder(PlaylistAdapter.this.activity,
                new ActionMenu.ActionMenuCallback() {
                  @Override
                  public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                    menuInflater.inflate(R.menu.popup_song, menu);
                    // Delete and rename appear only for native playlists past the first three
                    // rows. A native list at position 3 gets both, while one at position 2 gets
                    // neither.
                    int pos = getAdapterPosition();
                    if (Playlist.PlaylistType.fromId(items.get(pos).id) == Playlist.PlaylistType.NativeList
                            && pos > 2) {
                      menu.findItem(R.id.popup_delete).setVisible(true);
                      menu.findItem(R.id.popup_rename).setVisible(true);
                    }
                    int shuffleMode = AppPreferences.getInstance(activity).getShuffleMode();
                    // The condition reduces to "hide unless the playlist is local and shuffle mode
                    // is 0". A local list with shuffle mode 1, or any online list, loses Play next
                    // and Add to queue.
                    if ((playlist.type == 0 && shuffleMode != 0) || playlist.type != 0) {
                      menu.findItem(R.id.popup_song_play_next).setVisible(false);
                      menu.findItem(R.id.popup_song_addto_queue).setVisible(false);
                    }
                    // -4 is the list of recently played online tracks
                    if (playlist.id == -4L) {
                      menu.findItem(R.id.popup_song_addto_playlist).setVisible(false);
                    }
                  }

                  @Override
                  public void onMenuItemSelected(MenuItem item) {
                    handleMenuItem(item);
                  }

                  @Override
                  public void onDismiss() {
                    popupHelper = null;
                  }
                })
                .setTitle(playlist.name)
                .show();
      });
    }

    /**
     * The playlist is read again by current position rather than taken from the one captured at
     * bind time. A row that has left the adapter since the menu opened yields NO_POSITION and is
     * ignored.
     */
    private void handleMenuItem(MenuItem item) {
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      final Playlist playlist = items.get(position);
      switch (item.getItemId()) {
        case R.id.popup_song_play:
          Analytics.logEvent(activity, "Playlist更多", "Play");
          if (playlist.type == 0) {
              // Ids are loaded on the io scheduler, then handed on the main thread to
              // BackgroundRunner, which calls playAll starting at index 0.
              getTrackIds(playlist)
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(list -> {
                          BackgroundRunner.run(() -> MusicServiceClient.playAll(activity,
                          list, 0, -1L, PlatformUtils.SourceType.NA, false));
                      }, error -> error.printStackTrace());
          } else {
            // Online playback needs the network, so without it the user is told and nothing is
            // loaded.
            if (!AppStateUtils.isNetworkAvailable(activity)) {
              AppStateUtils.showNetworkUnavailable(activity);
              return;
            }
            // No subscribeOn is applied, so the callable runs on the subscribing thread and only
            // the result is moved to the main thread.
            io.reactivex.Single
                    .fromCallable(
                        () -> {
                          if (playlist.id == -4L) {
                            return YoutubeDbHelper.getInstance().getRecentStore().getRecentTrackers(-1);
                          }
                          // blockingFirst waits for the first list from the store, or returns an
                          // empty list if it completes without one.
                          List<Tracker> trackers = PlaylistStore.getPlaylistTrackers((int)playlist.id).blockingFirst(Collections.emptyList());
                          List<String> ids = new ArrayList<String>();
                          for(Tracker tracker: trackers) {
                            ids.add(tracker.getId());
                          }
                          // Stored trackers are refreshed from the video store. For each one, the
                          // first entry with the same id supplies the artist, title and duration;
                          // unmatched trackers keep their stored values, and the playlist order is
                          // kept. Stored [a, b] with store result [b'] gives [a, b carrying b'
                          // fields].
                          List<Tracker> newTrackers = YoutubeDbHelper.getInstance().getVideoStore().getTrackersByIds(ids);
                          return Stream.of(trackers).map(tracker -> {
                            Optional<Tracker> match  = Stream.of(newTrackers).filter(newTracker -> newTracker.getId().equals(tracker.getId())).findFirst();
                            if (match != null && match.isPresent()) {
                              Tracker newTracker = match.get();
                              tracker.setArtist(newTracker.getArtist());
                              tracker.setTitle(newTracker.getTitle());
                              tracker.setDuration(newTracker.getDuration());
                            }
                            return tracker;
                          }).toList();
                        })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((List<Tracker> trackers) -> {
                      // An empty playlist starts nothing and logs no event.
                      if (trackers.size() == 0) return;
                      Analytics.logEvent(activity, "Online歌曲播放方式", "Shuffle All");
                      // The queue is loaded before play is called, and then background playback is
                      // resumed for the activity.
                      YoutubePlayerManager.getInstance().loadPlaylist(trackers);
                      PlayerManager.getInstance().play();
                      YoutubeHelper.resumeBackgroundPlayback(activity);
                    }, error -> error.printStackTrace());
          }
          break;
        case R.id.popup_song_play_next:
          Analytics.logEvent(activity, "Playlist更多", "PlayNext");
          // Play next and Add to queue send local song ids; the menu hides both for online
          // playlists.
          getTrackIds(playlist)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(list -> {
                  MusicServiceClient.playNext(activity, list, -1L, PlatformUtils.SourceType.NA);
              }, error -> error.printStackTrace());
          break;
        case R.id.popup_song_addto_queue:
          Analytics.logEvent(activity, "Playlist更多", "Add to queue");
          getTrackIds(playlist)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(list -> {
                  MusicServiceClient.addToQueue(activity, list, -1L, PlatformUtils.SourceType.NA);
              }, error -> error.printStackTrace());
          break;
        case R.id.popup_song_addto_playlist:
          Analytics.logEvent(activity, "Playlist更多", "Add to playlist");
          if (playlist.type == 0) {
            // Only the first emission of the song list is used; with none, an empty path list
            // reaches the dialog.
            playlist
                  .loadSongs()
                  .first(Collections.emptyList())
                  .map(songs -> {
                    // Local songs are reduced to their file paths for the playlist dialog.
                    return Stream.of(songs).map(song -> song.path).toList();
                  })
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(list -> {
                    PlaylistBackup.showAddToPlaylistDialog(activity, list);
                  }, error -> error.printStackTrace());
          } else {
              // Same merge as in the online play case, but without the recent-tracks branch, since
              // the menu hides this item for playlist -4.
              io.reactivex.Single
                      .fromCallable(
                          () -> {
                            List<Tracker> trackers = PlaylistStore.getPlaylistTrackers((int)playlist.id).blockingFirst(Collections.emptyList());
                            List<String> ids = new ArrayList<String>();
                            for(Tracker tracker: trackers) {
                              ids.add(tracker.getId());
                            }
                            List<Tracker> newTrackers = YoutubeDbHelper.getInstance().getVideoStore().getTrackersByIds(ids);
                            return Stream.of(trackers).map(tracker -> {
                              Optional<Tracker> match  = Stream.of(newTrackers).filter(newTracker -> newTracker.getId().equals(tracker.getId())).findFirst();
                              if (match != null && match.isPresent()) {
                                Tracker newTracker = match.get();
                                tracker.setArtist(newTracker.getArtist());
                                tracker.setTitle(newTracker.getTitle());
                                tracker.setDuration(newTracker.getDuration());
                              }
                              return tracker;
                            }).toList();
                          })
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe((List<Tracker> list) -> {
                          new PlaylistDialog.PlaylistDialogBuilder(activity)
                                .setTitle(activity.getString(R.string.add_to_playlist))
                                .setTrackers(list)
                                .show();
                      }, error -> error.printStackTrace());
          }
          break;
        case R.id.popup_delete:
          Analytics.logEvent(activity, "Playlist更多", "Delete");
          // Deleting and renaming are left to PlatformUtils; this adapter's list is not touched
          // here.
          PlatformUtils.deletePlaylist(activity, playlist);
          break;
        case R.id.popup_rename:
          Analytics.logEvent(activity, "Playlist更多", "Rename");
          PlatformUtils.renamePlaylist(activity, playlist);
          break;
      }
    }

    /**
     * The wrapper is made visible before the ad is placed in it. With no ad loaded, the slot is
     * hidden and emptied instead.
     */
    public void showAd() {
      // show the ad if one is loaded
      if (AdsEventBus.getInstance().isAdLoaded()) {
        adWrapper.setVisibility(View.VISIBLE);
        AdsEventBus.getInstance().showAd(activity, adWrapper);
      } else {
        hideAd();
      }
    }

    /**
     * Removing the children keeps a recycled holder from carrying an ad view into a row that
     * should have none.
     */
    public void hideAd() {
      adWrapper.setVisibility(View.GONE);
      if (adWrapper.getChildCount() > 0) {
        adWrapper.removeAllViews();
      }
    }
  }

  public ItemHolder createHolder(ViewGroup parent, int viewType) {
    final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
    return new ItemHolder(v);
  }

  public void bindItem(ItemHolder holder, int position) {
    final Playlist playlist = items.get(position);
    // Favourites are recognised by name, not id. Glide.clear cancels any load a recycled holder
    // still has pending, so it cannot later overwrite the fixed icon.
    if (favouriteTitle.equals(playlist.name)) {
      holder.title.setText(activity.getString(R.string.my_favourite));
      Glide.clear(holder.albumArt);
      holder.albumArt.setImageDrawable(AppCompatResources.getDrawable(activity, useBlurIcons ? R.drawable.ic_my_favourite_blur : R.drawable.ic_my_favourite_white));
    } else if (onlineFavouriteTitle.equals(playlist.name)) {
      holder.title.setText(R.string.my_favourite_online_title);
      Glide.clear(holder.albumArt);
      holder.albumArt.setImageDrawable(AppCompatResources.getDrawable(activity, useBlurIcons ? R.drawable.favorite_online_blur : R.drawable.favorite_online_white));
    } else {
      holder.title.setText(playlist.name);
      // A remote art URL wins over the local art file. Either one is decoded as a bitmap at
      // albumArtSize square and centre-cropped.
      if (playlist.artUrl != null) {
        Glide
          .with(activity.getApplicationContext())
          .load(playlist.artUrl)
          .asBitmap()
          .placeholder(placeholderDrawable)
          .error(placeholderDrawable)
          .centerCrop()
          .override(albumArtSize, albumArtSize)
          .into(holder.albumArt);
      } else {
        Glide
          .with(activity.getApplicationContext())
          .load(playlist.artFile)
          .asBitmap()
          .placeholder(placeholderDrawable)
          .error(placeholderDrawable)
          .centerCrop()
          .override(albumArtSize, albumArtSize)
          .into(holder.albumArt);
      }
    }
    // 0: local playlist, 1: online playlist
    switch (playlist.type) {
      case 0:
        holder.playlistTypeIcon.setVisibility(View.GONE);
        break;
      case 1:
        holder.playlistTypeIcon.setVisibility(View.VISIBLE);
        holder.playlistTypeIcon.setImageResource(R.drawable.icon_cloud);
        com.afollestad.appthemeengine.util.TintHelper.setTint(holder.playlistTypeIcon.getDrawable(), ThemeUtils.getAccentColor(activity));
        break;
      case 2:
        holder.playlistTypeIcon.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
    // The Nsongs plural resource picks its form from the playlist's count.
    String countText = PlatformUtils.getQuantityLabel(activity, R.plurals.Nsongs, playlist.count);
    holder.artist.setText(countText);
    holder.title.setTextColor(titleColor);
    holder.artist.setTextColor(artistColor);
    // Transition names exist from Lollipop on, and this one matches the name setupClicks passes
    // for the same position.
    if (PlatformUtils.isLollipop()) {
      holder.albumArt.setTransitionName("transition_playlist_art" + position);
    }
    // The ad slot shows only in row 0, and only when currentSongId equals 2 while playerTypeReady
    // is true, or 1 while it is false. Any other row or id hides and empties the slot.
    int showAd = (position == 0 &&
            PlayerEvents.currentSongId == (PlayerEvents.playerTypeReady ? 1 : 0) + 1) ? View.VISIBLE : View.GONE;
    if (showAd == View.VISIBLE) {
      holder.showAd();
    } else {
      holder.hideAd();
    }
    // A view can have only one parent, so the header is detached from its previous holder before
    // going into row 0's layout. Other rows drop it in case this holder last showed row 0.
    if (position == 0) {
      ViewUtils.removeFromParent(headerView);
      holder.headerLayout.addView(headerView);
      holder.headerLayout.setVisibility(View.VISIBLE);
    } else {
      if (holder.headerLayout.getChildCount() > 0) {
        holder.headerLayout.removeAllViews();
      }
      holder.headerLayout.setVisibility(View.GONE);
    }
    holder.setupClicks(playlist);
  }

  /**
   * Loads the playlist's songs on the io scheduler and maps them to an array of ids in list order.
   * Songs with ids 5 and 9 give [5, 9], and no emission gives an empty array; callers choose the
   * delivery thread.
   */
  public io.reactivex.Single<long[]> getTrackIds(Playlist playlist) {
    return playlist
            .loadSongs()
            .first(Collections.emptyList())
            .map(songs -> {
              return Stream.of(songs).mapToLong(song -> song.id).toArray();
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return items != null ? items.size() : 0;
  }

  /**
   * Refills the same list object in place, so getItems sees the new contents, but nothing here
   * notifies the adapter, so the caller has to for rows to redraw. Passing the list that getItems
   * returned empties it before the copy, leaving it empty.
   */
  public void replaceItems(List<Playlist> items) {
    this.items.clear();
    this.items.addAll(items);
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<Playlist> getItems() {
    return items;
  }

}
