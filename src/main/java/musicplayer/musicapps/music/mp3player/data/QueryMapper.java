package musicplayer.musicapps.music.mp3player.data;

import android.database.Cursor;

import com.squareup.sqlbrite2.QueryObservable;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Turns a BriteDatabase query into lists of objects, one per row; it emits again whenever one of
 * the query's tables is written through the same BriteDatabase.
 */
public class QueryMapper {

    public static <T> Observable<List<T>> mapToList(QueryObservable query, Function<Cursor, T> mapper) {
        return query.mapToList(mapper);
    }
}
