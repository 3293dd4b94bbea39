/*
 * Lets a screen drive the GuideService's notification and foreground mode whether or not the
 * service is connected yet. Each setter stores its value and forwards it when a service is
 * present, and onServiceConnected replays both stored values, so settings made before binding
 * completes are kept. Unbinding clears the service reference, after which the setters only store.
 */
package hu.belmevo.map;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import hu.belmevo.guide.GuideService;

/**
 * A map screen's binding to the {@link GuideService}. The notification and foreground mode set
 * before the service is connected are handed to it on connection.
 */
public class GuideConnection implements ServiceConnection {

	private final Context context;
	private GuideService service;
	private Notification notification;
	private boolean foregroundEnabled;
	private boolean bound;

	public GuideConnection(Context context) {
		this.context = context;
	}

	public void bindGuideService() {
		// bound records whether bindService succeeded, so unbindService is called only after a
		// successful bind.
		bound = context.bindService(new Intent(context, GuideService.class), this, Context.BIND_AUTO_CREATE);
	}

	public void unbindGuideService() {
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		service = null;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
		if (service != null) {
			service.setNotification(notification);
		}
	}

	public void setForegroundEnabled(boolean foregroundEnabled) {
		this.foregroundEnabled = foregroundEnabled;
		if (service != null) {
			service.setForegroundEnabled(foregroundEnabled);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((GuideService.LocalBinder) binder).getService();
		// The service goes into the foreground only once both values are set, so the replay order
		// does not change the end state.
		service.setNotification(notification);
		service.setForegroundEnabled(foregroundEnabled);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
