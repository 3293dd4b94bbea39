package hu.belmevo.guide;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the guide going while its screens are gone: in the foreground, showing its notification,
 * once foreground mode is enabled and a notification is set.
 */
public class GuideService extends Service {

    private static final int NOTIFICATION_ID = 1;

    /** What a bound screen gets: the service itself. */
    public class LocalBinder extends Binder {
        public GuideService getService() {
            return GuideService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private Notification notification;
    private boolean foregroundEnabled;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
        updateForeground();
    }

    public void setForegroundEnabled(boolean foregroundEnabled) {
        this.foregroundEnabled = foregroundEnabled;
        updateForeground();
    }

    public boolean isInForeground() {
        return foregroundEnabled && notification != null;
    }

    private void updateForeground() {
        if (isInForeground()) {
            // Started as well as bound, so it outlives the screens that unbind it.
            startService(new Intent(this, GuideService.class));
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(true);
        }
    }
}
