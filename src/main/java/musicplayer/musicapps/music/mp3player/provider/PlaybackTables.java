/*
 * Persists the playback queue and a list of history positions in two tables.
 * replaceQueueAndHistory clears both through the content resolver, then re-inserts the queue and
 * then the history in batches of up to 20 operations. loadQueue and loadHistory read the rows
 * back, with queue rows sorted by sourceposition so the saved list order returns. The protected
 * helpers act directly on a SQLiteDatabase passed in, while createTables, upgrade and downgrade
 * are called from MusicDatabaseHelper's schema hooks.
 */
package musicplayer.musicapps.music.mp3player.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import musicplayer.musicapps.music.mp3player.helpers.PlaybackEntry;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;

public class PlaybackTables {
	private static PlaybackTables instance = null;

	public static final synchronized PlaybackTables getInstance() {
		if (instance == null) {
			instance = new PlaybackTables();
		}
		return instance;
	}

	public void createTables(SQLiteDatabase db) {
		final String sql = "CREATE TABLE IF NOT EXISTS " + "playbackqueue" + "(" + "trackid" + " LONG NOT NULL,"
				+ "sourceid" + " LONG NOT NULL," + "sourcetype" + " INT NOT NULL,"
				+ "sourceposition" + " INT NOT NULL);";
		db.execSQL(sql);

		db.execSQL("CREATE TABLE IF NOT EXISTS " + "playbackhistory" + "(" + "position"
				+ " INT NOT NULL);");
	}

	/**
	 * Only a move from below version 2 to version 2 or later creates the tables; any other upgrade
	 * leaves them as they are.
	 */
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2 && newVersion >= 2) {
			createTables(db);
		}
	}

	/**
	 * Dropping both tables before recreating them discards any saved queue and history on every
	 * downgrade.
	 */
	public void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS playbackqueue");
		db.execSQL("DROP TABLE IF EXISTS playbackhistory");
		createTables(db);
	}

	/**
	 * Synchronized so two saves on the shared instance cannot interleave their deletes and
	 * inserts. Failures are printed, not thrown, so a batch that fails leaves rows missing while
	 * later batches still run.
	 */
	public synchronized void replaceQueueAndHistory(Context context, ArrayList<PlaybackEntry> queue, LinkedList<Integer> history) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

		batch.add(ContentProviderOperation.newDelete(MusicContract.PlaybackQueue.contentUri).build());
		batch.add(ContentProviderOperation.newDelete(MusicContract.PlaybackHistory.contentUri).build());
		try {
			context.getContentResolver().applyBatch("musicplayer.musicapps.music.mp3player.data", batch);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		batch.clear();

		// Insert in batches of 20 operations
		for (int queuePos = 0; queuePos < queue.size(); queuePos += 20) {
			try {
				for (int itemPos = queuePos; itemPos < queue.size() && itemPos < queuePos + 20; itemPos++) {
					PlaybackEntry entry = queue.get(itemPos);
					ContentValues values = new ContentValues(4);
					values.put("trackid", entry.id);
					values.put("sourceid", entry.sourceId);
					values.put("sourcetype", entry.sourceType.code);
					// Storing the list index as sourceposition is what lets loadQueue's sort order
					// restore the saved order.
					values.put("sourceposition", itemPos);
					batch.add(ContentProviderOperation.newInsert(MusicContract.PlaybackQueue.contentUri).withValues(values).build());
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				try {
					context.getContentResolver().applyBatch("musicplayer.musicapps.music.mp3player.data", batch);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				batch.clear();
			}
		}
		if (history != null) {
			// The outer loop has no update step. The inner loop advances the iterator up to 20
			// times per batch, and the outer loop ends once the iterator is exhausted.
			for (Iterator<Integer> iter = history.iterator(); iter.hasNext();) {
				try {
					for (int batchPos = 0; iter.hasNext() && batchPos < 20; batchPos++) {
						ContentValues values = new ContentValues(1);
						values.put("position", iter.next());
						batch.add(ContentProviderOperation.newInsert(MusicContract.PlaybackHistory.contentUri).withValues(values).build());
					}
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					try {
						context.getContentResolver().applyBatch("musicplayer.musicapps.music.mp3player.data", batch);
					} catch (Throwable t) {
						t.printStackTrace();
					}
					batch.clear();
				}
			}
		}
	}

	public void saveQueue(Context context, ArrayList<PlaybackEntry> queue, LinkedList<Integer> history) {
		replaceQueueAndHistory(context, queue, history);
	}

	public ArrayList<PlaybackEntry> loadQueue(Context context) {
		ArrayList<PlaybackEntry> result = new ArrayList<PlaybackEntry>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(MusicContract.PlaybackQueue.contentUri, null, null, null, "sourceposition");
			if (null != c && c.moveToFirst()) {
				result.ensureCapacity(c.getCount());
				do {
					// Columns are read by index 0 to 3, relying on the provider returning them in
					// the declared order trackid, sourceid, sourcetype, sourceposition.
					result.add(new PlaybackEntry(c.getLong(0), c.getLong(1), PlatformUtils.PlaySource.fromCode(c.getInt(2)), c.getInt(3)));
				} while (c.moveToNext());
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Inserts straight into the table on the given database without going through the content
	 * resolver.
	 */
	protected long insertQueue(SQLiteDatabase db, ContentValues values) {
		return db.insert("playbackqueue", null, values);
	}

	protected long insertHistory(SQLiteDatabase db, ContentValues values) {
		return db.insert("playbackhistory", null, values);
	}

	protected Cursor queryQueue(SQLiteDatabase db, String selection, String[] selectionArgs, String orderBy) {
		// Distinct rows; a track queued twice keeps a row for each of its positions.
		return db.query(true, "playbackqueue", null, selection, selectionArgs, null, null,
				orderBy, null);
	}

	public LinkedList<Integer> loadHistory(Context context, int numberOfTracks) {
		LinkedList<Integer> result = new LinkedList<Integer>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(MusicContract.PlaybackHistory.contentUri, null, null, null, null);
			if (null != c && c.moveToFirst()) {
				do {
					int pos = c.getInt(0);
					// Positions outside the queue's range are dropped; with numberOfTracks 10, a
					// stored 12 or -1 is skipped.
					if (pos >= 0 && pos < numberOfTracks) {
						result.add(pos);
					}
				} while (c.moveToNext());
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return result;
	}

	protected Cursor queryHistory(SQLiteDatabase db) {
		return db.query("playbackhistory", null, null, null, null, null, null);
	}

	protected int deleteQueue(SQLiteDatabase db) {
		return db.delete("playbackqueue", null, null);
	}

	protected int deleteHistory(SQLiteDatabase db) {
		return db.delete("playbackhistory", null, null);
	}
}
