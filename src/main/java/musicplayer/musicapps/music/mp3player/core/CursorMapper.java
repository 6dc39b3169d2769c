package musicplayer.musicapps.music.mp3player.core;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import musicplayer.musicapps.music.mp3player.models.PlaylistQuery;

/**
 * Runs a content-resolver query and maps each row to an object.
 */
public class CursorMapper {

    /**
     * Emits the mapped rows, or an empty list when the provider returns no cursor.
     */
    public static <T> Single<List<T>> queryList(Context context, Function<Cursor, T> mapper, PlaylistQuery query) {
        return Single.fromCallable(() -> {
            List<T> result = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(query.uri, query.projection,
                    query.selection, query.selectionArgs, query.sortOrder);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        result.add(mapper.apply(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
            return result;
        });
    }
}
