/*
 * Turns touches on one attached view into playback commands: a double tap toggles play and pause,
 * a rightward fling goes to the previous track and a leftward fling goes to the next. attach makes
 * the controller the view's touch listener and feeds every event to a GestureDetector. detach
 * removes the listener, drops the detector and disposes the tasks the gestures started. Each
 * command runs through BackgroundRunner, and its disposable is kept in the shared container so
 * detach can clear it.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;

public class GestureController implements View.OnTouchListener {

    private View view;

    private GestureDetector detector;

    private CompositeDisposable disposables = new CompositeDisposable();

    public void attach(View view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), new GestureListener());
        view.setOnTouchListener(this);
    }

    public void detach() {
        // clear disposes the pending tasks but leaves the container usable, so attach can be
        // called again afterwards.
        disposables.clear();

        if (view != null) {
            view.setOnTouchListener(null);
            view = null;
        }

        detector = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Valid only between attach and detach, since detector is null outside that window.
        return detector.onTouchEvent(event);
    }

    public void onSwipeRight() {
        // The local copy lets the background task keep the view even if detach sets the field to
        // null before the task runs.
        View view = this.view;
        disposables.add(BackgroundRunner.run(() -> {
           MusicServiceClient.previous(view.getContext(), true);
        }));
    }

    public void onSwipeLeft() {
        disposables.add(BackgroundRunner.run(() -> {
            MusicServiceClient.next();
        }));
    }

    public void onSwipeUp() {
    }

    public void onTap() {

    }

    public void onSwipeDown() {

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes onTouch report it handled, so the view keeps
            // receiving the rest of the gesture. Without that, no fling or double tap would ever
            // be detected.
            return true;
        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            disposables.add(BackgroundRunner.run(() -> {
                MusicServiceClient.playOrPause();
            }));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean result;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger travel decides the direction, and a fling counts only
                // past 200 px of travel and 100 px/s of speed on that axis. For example, dx -250,
                // dy 40 and vx -600 gives a left swipe (next track), while dx 150 is ignored.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 200 &&
                            Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > 200 &&
                        Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Called only after the detector has ruled out a double tap.
            onTap();
            return super.onSingleTapConfirmed(e);
        }
    }
}
