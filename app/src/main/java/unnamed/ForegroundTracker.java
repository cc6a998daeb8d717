/*
 * Tracks whether the app as a whole is in the foreground from activity resume and pause events,
 * and notifies listeners on each switch. A resume after a background state reports foreground at
 * once; a pause only schedules a check 500 ms later, so moving between activities, where the next
 * resume cancels the check, does not count as going to the background. install creates and
 * registers the single instance; getInstance throws until then.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ForegroundTracker.class.getName();
    private static ForegroundTracker instance;

    public static interface Listener {

        public void onForeground();

        public void onBackground();
    }

    /**
     * resumed means foreground was last reported; paused means the latest of the two events was a
     * pause.
     */
    private boolean resumed = false;
    private boolean paused = true;

    /**
     * Bound to the thread that constructs the tracker, so the delayed check runs on that thread.
     */
    private Handler handler = new Handler();//we will use it to delay check method call

    /**
     * Copy-on-write so a listener added during a notification does not disturb the loop in
     * progress.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private Runnable delayedCheck;

    /**
     * Creates the tracker once and registers it with the application.
     *
     * @param application
     * @return an initialised Foreground instance
     */
    public static ForegroundTracker install(Application application) {
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke "
                    + "at least once with parameterised init/get");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, " onActivityResumed ");
        paused = false;
        // Only the very first resume, or the first after a background report, fires onForeground.
        boolean wasBackground = !resumed;
        resumed = true;

        if (delayedCheck != null) {
            handler.removeCallbacks(delayedCheck);
        }

        if (wasBackground) {
            for (Listener l : listeners) {
                try {
                    l.onForeground();
                } catch (Exception exc) {
                }
            }

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (delayedCheck != null) {
            handler.removeCallbacks(delayedCheck);
        }

        handler.postDelayed(delayedCheck = new Runnable() {
            @Override
            public void run() {
                // Example: pausing A at t and resuming B at t+100 ms cancels this check; with no
                // resume by t+500 ms both flags hold and onBackground fires once.
                if (resumed && paused) {
                    resumed = false;
                    for (Listener l : listeners) {
                        try {
                            l.onBackground();
                        } catch (Exception exc) {
                        }
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, " onActivityStarted ");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, " onActivityStopped ");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, " onActivityDestroyed ");
    }

}
