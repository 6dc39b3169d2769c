/*
 * Holds the five parts of a content-resolver query (URI, projection, selection, selection
 * arguments and sort order) in final fields that are filled once from a builder. Callers chain the
 * builder's setters in any order and then call build. Any part that is never set stays null.
 */
package musicplayer.musicapps.music.mp3player.models;

import android.net.Uri;

/**
 * The parts of a content-resolver query.
 */
public class PlaylistQuery {
    public final Uri uri;
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;

    /**
     * Only build reaches this constructor, and it copies the builder's values at that moment.
     * Setter calls made on the builder afterwards do not change a query that is already built.
     */
    private PlaylistQuery(PlaylistQueryBuilder builder) {
        uri = builder.uri;
        projection = builder.projection;
        selection = builder.selection;
        selectionArgs = builder.selectionArgs;
        sortOrder = builder.sortOrder;
    }

    public static class PlaylistQueryBuilder {
        private Uri uri;
        private String[] projection;
        private String selection;
        private String[] selectionArgs;
        private String sortOrder;

        public PlaylistQueryBuilder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public PlaylistQueryBuilder projection(String[] projection) {
            this.projection = projection;
            return this;
        }

        public PlaylistQueryBuilder selection(String selection) {
            this.selection = selection;
            return this;
        }

        public PlaylistQueryBuilder selectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
            return this;
        }

        public PlaylistQueryBuilder sortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        /**
         * Each call returns a new query, so one builder can produce several queries with different
         * settings.
         */
        public PlaylistQuery build() {
            return new PlaylistQuery(this);
        }
    }
}
