package musicplayer.musicapps.music.mp3player.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that hands its messages to a listener held weakly, so a pending message does not keep
 * a finished activity or service alive.
 */
public class LooperHandler<T extends LooperHandler.MessageListener> extends Handler {

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> listenerRef;

    public LooperHandler(T listener) {
        this(listener, Looper.getMainLooper());
    }

    public LooperHandler(T listener, Looper looper) {
        super(looper);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        T listener = listenerRef.get();
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
