/*
 * Tracks whether the app has a resumed activity and, separately, whether the player is active, and
 * tells registered listeners when either state flips. Activity events arrive through
 * lifecycleCallbacks once register is called with the Application. A pause only marks the state
 * and posts a 500 ms check on the shared handler, so a resume within that window cancels it and no
 * background event fires. Player state is driven directly by onPlayerResumed and onPlayerPaused,
 * with no delay. One instance, created on first use, holds all flags and the listener list.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ActivityLifecycleHelper {
  /**
   * Holder class so the single instance is built by class initialization on the first getInstance
   * call, exactly once.
   */
  private static final class InstanceHolder {
    private static final ActivityLifecycleHelper INSTANCE = new ActivityLifecycleHelper();
  }

  private List<Listener> listeners = new LinkedList<>();

  /**
   * Held weakly so the helper does not keep a finished activity alive; getCurrentActivity returns
   * null before any resume or once the activity is collected.
   */
  private WeakReference<Activity> currentActivityRef;

  private final DelayHandler handler = new DelayHandler();

  /**
   * The pending delayed background check, kept so a later resume or pause can cancel it; null when
   * nothing is queued.
   */
  private Runnable backgroundRunnable;

  private boolean inActivityForeground = false;
  private boolean activityPaused = true;

  private Runnable playerBackgroundRunnable;
  private boolean inPlayerForeground = false;
  private boolean playerPaused = true;

  private static class DelayHandler extends Handler {
  }

  private ActivityLifecycleHelper() {
  }

  public static ActivityLifecycleHelper getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void register(Application application) {
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  public Activity getCurrentActivity() {
    if (currentActivityRef == null) {
      return null;
    }
    return currentActivityRef.get();
  }

  public boolean isInBackground() {
    return !inActivityForeground;
  }

  /**
   * Cancels any queued player background task first, then fires onPlayerForeground only on the
   * false-to-true transition, so repeated resumes notify once.
   */
  public void onPlayerResumed() {
    if (playerBackgroundRunnable != null) {
      handler.removeCallbacks(playerBackgroundRunnable);
      playerBackgroundRunnable = null;
    }

    playerPaused = false;
    boolean inForeground = inPlayerForeground;
    inPlayerForeground = true;
    if (!inForeground) {
      Log.d("ActivityLifecycleHelper", "Player Enter foreground");
      notifyPlayerForeground();
    } else {
      Log.d("ActivityLifecycleHelper", "Player Still foreground(Resume)");
    }
  }

  /**
   * Unlike the activity path this posts nothing: a pause while in player foreground notifies
   * background at once, and a second pause without a resume in between only logs.
   */
  public void onPlayerPaused() {
    playerPaused = true;
    if (inPlayerForeground && playerPaused) {
      inPlayerForeground = false;
      Log.d("ActivityLifecycleHelper", "Player Enter background");
      notifyPlayerBackground();
    } else {
      Log.d("ActivityLifecycleHelper", "Player still foreground(Pause)");
    }
  }

  Application.ActivityLifecycleCallbacks lifecycleCallbacks
      = new Application.ActivityLifecycleCallbacks() {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
      // Foreground state is updated before the reference, so an onForeground listener calling
      // getCurrentActivity still sees the previously resumed activity, or null.
      updateForegroundState();
      currentActivityRef = new WeakReference<>(activity);
    }

    // Example: activity A pauses and B resumes 200 ms later; the queued check is removed,
    // inActivityForeground is already true, so only "Still foreground(Resume)" is logged and no
    // listener is called.
    private void updateForegroundState() {
      if (backgroundRunnable != null) {
        handler.removeCallbacks(backgroundRunnable);
        backgroundRunnable = null;
      }

      activityPaused = false;
      boolean inForeground = inActivityForeground;
      inActivityForeground = true;
      if (!inForeground) {
        Log.d("ActivityLifecycleHelper", "Enter foreground");
        notifyForeground();
      } else {
        Log.d("ActivityLifecycleHelper", "Still foreground(Resume)");
      }
    }

    @Override
    public void onActivityPaused(Activity activity) {
      scheduleBackgroundCheck();
    }

    // Replaces any earlier queued check so at most one is pending; if no resume arrives within 500
    // ms, activityPaused is still true when it runs and background is notified once.
    private void scheduleBackgroundCheck() {
      activityPaused = true;
      if (backgroundRunnable != null) {
        handler.removeCallbacks(backgroundRunnable);
        backgroundRunnable = null;
      }

      handler.postDelayed(backgroundRunnable = () -> {
        if (inActivityForeground && activityPaused) {
          inActivityForeground = false;
          Log.d("ActivityLifecycleHelper", "Enter background");
          notifyBackground();
        } else {
          Log.d("ActivityLifecycleHelper", "still foreground(Pause)");
        }
      }, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  };

  /**
   * Listeners are called in the order they were added, on the thread that triggered the change.
   */
  private void notifyPlayerBackground() {
    for (Listener listener : listeners) {
      listener.onPlayerBackground();
    }
  }

  private void notifyPlayerForeground() {
    for (Listener listener : listeners) {
      listener.onPlayerForeground();
    }
  }

  private void notifyBackground() {
    for (Listener listener : listeners) {
      listener.onBackground();
    }
  }

  private void notifyForeground() {
    for (Listener listener : listeners) {
      listener.onForeground();
    }
  }

  /**
   * Null is ignored; adding the same listener twice stores it twice, so it is notified twice, and
   * each removeListener call removes one copy.
   */
  public void addListener(Listener listener) {
    if (listener == null) {
      return;
    }
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    if (listener == null) {
      return;
    }
    listeners.remove(listener);
  }

  public interface Listener {
    void onPlayerBackground();

    void onPlayerForeground();

    void onBackground();

    void onForeground();
  }
}
