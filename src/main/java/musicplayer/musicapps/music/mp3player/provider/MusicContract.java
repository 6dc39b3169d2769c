/*
 * Builds and reads content URIs under one provider authority. Each nested class holds one table's
 * URI, made by appending one path segment to baseUri. The static helpers add or read a "limit"
 * query parameter and append or read an extra path segment.
 */
package musicplayer.musicapps.music.mp3player.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

public class MusicContract {
	public static final Uri baseUri = Uri.parse("content://musicplayer.musicapps.music.mp3player.data");

	/**
	 * Appends "limit" only when it is positive. For limit 5 the URI gains "?limit=5", while 0 or a
	 * negative value returns the URI unchanged, which getLimit then reads back as 0.
	 */
	public static Uri withLimit(Uri contentUri, int limit) {
		if (limit > 0) {
			return contentUri.buildUpon().appendQueryParameter("limit", "" + limit).build();
		} else {
			return contentUri;
		}
	}

	/**
	 * With no "limit" parameter, getQueryParameter gives null and Integer.valueOf throws
	 * NumberFormatException, so the result stays 0 after the trace is printed.
	 */
	public static int getLimit(Uri uri) {
		int result = 0;
		try {
			result = Integer.valueOf(uri.getQueryParameter("limit"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Uri withPath(Uri contentUri, String path) {
		return contentUri.buildUpon().appendPath(path).build();
	}

	/**
	 * Index 1 is the segment after the table name, so Tracks.contentUri extended by withPath(...,
	 * "7") gives "7". A URI with fewer than two segments makes get throw
	 * IndexOutOfBoundsException.
	 */
	public static String getSecondSegment(Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		return pathSegments.get(1);
	}

	public static class Tracks {
		public static final Uri contentUri = baseUri.buildUpon().appendPath("musics").build();
	}

	public static class Albums {
		public static final Uri contentUri = baseUri.buildUpon().appendPath("albums").build();
	}

	public static class IncludeExclude implements BaseColumns {
		public static final Uri contentUri = baseUri.buildUpon().appendPath("incexc").build();
	}

	public static class SongPlayCount implements BaseColumns {
		public static final Uri contentUri = baseUri.buildUpon().appendPath("songplaycount").build();
	}

	public static class PlaybackHistory implements BaseColumns {
		public static final Uri contentUri = baseUri.buildUpon().appendPath("playbackhistory").build();
	}

	public static class PlaybackQueue implements BaseColumns {
		public static final Uri contentUri = baseUri.buildUpon().appendPath("playbackqueue").build();
	}
	
	public static class SearchHistory implements BaseColumns {
		public static final Uri contentUri = baseUri.buildUpon().appendPath("searchhistory").build();
	}
	
	public static class RecentHistory implements BaseColumns {
		public static final Uri contentUri = baseUri.buildUpon().appendPath("recenthistory").build();
	}
}
