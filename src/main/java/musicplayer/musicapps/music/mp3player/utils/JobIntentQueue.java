package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Hands intents to JobIntentService one at a time, queueing the rest
 * until {@link #processNext(Context)} is called.
 */
public class JobIntentQueue {

    private Queue<Intent> pendingIntents;
    private boolean busy;

    private JobIntentQueue() {
        pendingIntents = new LinkedList<>();
    }

    public static JobIntentQueue getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null context or intent is dropped silently.
     */
    public synchronized void enqueue(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // Only one dispatch is in flight at a time; later intents wait in FIFO order. The job id
        // comes from the "JobId" extra and defaults to 10000.
        if (busy) {
            pendingIntents.offer(intent);
        } else {
            busy = true;
            JobIntentService.enqueueWork(context, intent.getComponent(), intent.getIntExtra("JobId", 10000), intent);
        }
    }

    /**
     * Must be called when each job finishes, or busy stays true and queued intents are never sent.
     */
    public synchronized void processNext(Context context) {
        if (pendingIntents.isEmpty()) {
            busy = false;
            return;
        }
        Intent intent = pendingIntents.poll();
        if (intent == null) {
            busy = false;
            return;
        }

        if (intent != null) {
            JobIntentService.enqueueWork(context, intent.getComponent(), intent.getIntExtra("JobId", 10000), intent);
        }

        // Busy stays set while the job just dispatched runs; its own processNext clears it once
        // the queue is empty.
        busy = true;
    }

    private static final class InstanceHolder {
        static final JobIntentQueue INSTANCE = new JobIntentQueue();
    }

}
