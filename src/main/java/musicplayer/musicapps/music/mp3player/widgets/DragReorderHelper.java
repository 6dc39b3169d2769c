package musicplayer.musicapps.music.mp3player.widgets;

/**
 * Drag-to-reorder for the local playlist screen: the same helper as the online lists use.
 */
public class DragReorderHelper extends DragSortRecycler {
}
