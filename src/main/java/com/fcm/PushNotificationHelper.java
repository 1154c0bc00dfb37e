package com.fcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands push messages received while the app is in the foreground to the screens that registered
 * for them. Listeners are always called on the main thread.
 */
public class PushNotificationHelper {

    private final Handler mainHandler;
    private final List<PushNotificationHelperListener> listeners = new ArrayList<>();

    public PushNotificationHelper(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void addNotificationHelperListener(PushNotificationHelperListener listener) {
        synchronized (listeners) {
            // A listener added twice, by equals, is still called only once per message.
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void removeNotificationHelperListener(PushNotificationHelperListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Called from the main thread the listeners run at once; from any other thread they run when
     * the main looper next runs.
     */
    public void triggerNotificationListener(final NotificationModal notificationModal) {
        // Looper identity tells whether the caller is already on the main thread.
        if (Looper.myLooper() == mainHandler.getLooper()) {
            notifyListeners(notificationModal);
            return;
        }
        // A listener removed before this post runs is not called.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(notificationModal);
            }
        });
    }

    private void notifyListeners(NotificationModal notificationModal) {
        // A copy is walked, because a listener may remove itself (or another) while handling it.
        List<PushNotificationHelperListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        // Listeners run outside the lock, so they can add or remove listeners without blocking.
        for (PushNotificationHelperListener listener : copy) {
            listener.onPushNotificationReceived(notificationModal);
        }
    }

    public interface PushNotificationHelperListener {
        void onPushNotificationReceived(NotificationModal notificationModal);
    }
}
