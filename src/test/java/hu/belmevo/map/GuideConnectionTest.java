/*
 * Binds a GuideConnection to a real GuideService set up by Robolectric and checks that, with
 * foreground mode enabled, the notification the connection was given becomes the service's
 * foreground notification.
 */
package hu.belmevo.map;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.support.v4.app.NotificationCompat;

import hu.belmevo.guide.GuideService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A map screen binds the guide service, which keeps the guide's notification in the
 * foreground once foreground mode is on.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideConnectionTest {

    @Test
    public void theBoundGuideServiceShowsTheNotificationInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        GuideService service = Robolectric.setupService(GuideService.class);
        // Routes bindService calls for GuideService from the app to this service instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GuideService.class), service.onBind(null));
        GuideConnection connection = new GuideConnection(app);
        Notification notification = new NotificationCompat.Builder(app).setContentTitle("Guide is on").build();

        // The notification is handed over before binding, so the service can use it once the
        // connection is up.
        connection.setNotification(notification);
        connection.bindGuideService();
        // The bind callback is delivered on the main looper; idling lets it run before foreground
        // mode is enabled.
        ShadowLooper.idleMainLooper();
        connection.setForegroundEnabled(true);

        // assertSame requires the same Notification instance, not an equal copy.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
    }
}
