/*
 * Shows a list of songs with a tick image on each row and lets the user toggle rows by tapping
 * them. onCreateViewHolder inflates a row, and its holder binds the views and installs the click
 * handler. onBindViewHolder fills the title, artist, cover and bitrate icon from the row at that
 * position. A tap flips the row's flag, asks for that row to be rebound and reports the new total
 * to the listener set from outside.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.SongsMultipleSelectFragment;
import musicplayer.musicapps.music.mp3player.models.SongSelectionRow;

/**
 * Each SongSelectionRow carries its own selected flag, and selectedCount keeps a running total of those flags
 * so the listener never needs a rescan of the list.
 */
public class MultipleSelectionAdapter extends RecyclerView.Adapter {
  private List<SongSelectionRow> songs;

  private int titleColor;
  private Drawable placeholderDrawable;
  private Drawable selectedDrawable;
  private Drawable unselectedDrawable;
  private FragmentActivity activity;

  /**
   * Starts at 0 and changes only in onClick, so it equals the number of selected rows only if
   * every row arrives unselected.
   */
  private int selectedCount = 0;
  private SongsMultipleSelectFragment.SelectionListener selectionListener;

  public MultipleSelectionAdapter(FragmentActivity activity, List<SongSelectionRow> songs) {
    this.activity = activity;
    this.songs = songs;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem(((ItemHolder) holder), position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.song_title)
    protected TextView title;

    @BindView(R.id.song_artist)
    protected TextView artist;

    @BindView(R.id.albumArt)
    protected ImageView albumArt;

    @BindView(R.id.iv_bitrate)
    protected ImageView bitRate;

    @BindView(R.id.iv_selection)
    protected ImageView selection;

    @BindView(R.id.song_layout)
    protected View songLayout;

    public ItemHolder(View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);

      title.setTextColor(titleColor);
      songLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // A holder whose row was removed, or is not yet laid out, reports NO_POSITION, and tapping
      // it must not touch the list.
      if (getAdapterPosition() == RecyclerView.NO_POSITION) {
        return;
      }
      int pos = getAdapterPosition();
      SongSelectionRow song = songs.get(pos);
      song.selected = !song.selected;
      // The rebind runs bindItem again, which swaps the tick image to match the new flag.
      notifyItemChanged(getAdapterPosition());

      // update selectedCount
      if (song.selected) {
        selectedCount++;
      } else {
        selectedCount--;
      }
      if (selectionListener != null) {
        selectionListener.onSelectionChanged(selectedCount);
      }
    }
  }

  public ItemHolder createHolder(ViewGroup parent, int viewType) {
    final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_selection, parent, false);
    return new ItemHolder(v);
  }

  public void bindItem(ItemHolder holder, int position) {
    final SongSelectionRow song = songs.get(position);
    holder.title.setText(song.title);
    holder.artist.setText(song.artist);
    // The row object itself is handed to Glide as the model. The same drawable serves as both
    // placeholder and error image, and dontAnimate shows the result without a crossfade.
    Glide
            .with(activity.getApplicationContext())
            .load(song)
            .placeholder(placeholderDrawable)
            .error(placeholderDrawable)
            .centerCrop()
            .dontAnimate()
            .into(holder.albumArt);
    song.setBitRateIcon(holder.bitRate);
    if (song.selected) {
      holder.selection.setImageDrawable(selectedDrawable);
    } else {
      holder.selection.setImageDrawable(unselectedDrawable);
    }
  }

  @Override
  public int getItemCount() {
    return songs.size();
  }
}
