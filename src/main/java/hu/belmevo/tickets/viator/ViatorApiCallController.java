/*
 * Runs a ViatorApiCallback's call on an injected executor through an AsyncTask and hands the
 * result to the callback's onResult on the main thread. Only one task is tracked: execute cancels
 * any running one and replaces currentTask, and every retry reruns currentTask.request. A
 * ViatorException is first posted as a BookingEvent on the application bus, then leads to a
 * no-network dialog, nothing for validation errors, a retry after five seconds for rate limiting,
 * or an error dialog; any other throwable shows a toast and finishes the activity. After an error
 * dialog, ResultListener listens on the application bus to rerun the request or finish the
 * activity.
 */
package hu.belmevo.tickets.viator;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.controller.BaseController;
import com.pocketguideapp.sdk.download.DownloadEvent;
import com.pocketguideapp.sdk.download.DownloadFailedEvent;
import com.pocketguideapp.sdk.event.ActivityDestroyedEvent;
import com.pocketguideapp.sdk.event.NetworkStateEvent;
import com.pocketguideapp.sdk.fragment.FragmentHelper;
import com.pocketguideapp.sdk.fragment.dialogs.DownloadErrorDialog;
import com.pocketguideapp.sdk.fragment.dialogs.NoNetworkDialog;
import com.pocketguideapp.viatorsdk.ViatorException;

import de.greenrobot.event.EventBus;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.viator.events.BookingEvent;
import hu.belmevo.tickets.viator.events.EmptyListEvent;

import java.util.Collection;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.util.CollectionUtils;

public class ViatorApiCallController extends BaseController {

    /**
     * Subscribed only between showing an error dialog and the next event or result; each handler
     * unregisters first, so one event causes at most one rerun.
     */
    private final ResultListener resultListener = new ResultListener();

    /**
     * The last started task; its request is what the handler and the listener rerun.
     */
    private DownloadTask currentTask;

    private final Condition internetCondition;

    private final Executor executor;

    /**
     * Message 1 reruns the current request unless the activity is finishing.
     */
    private final Handler handler;

    private final EventBus eventBus;

    @Inject
    public ViatorApiCallController(final Activity activity,
                                   FragmentHelper fragmentHelper,
                                   @Named("ACTIVITY_EVENT_BUS") EventBus eventBus,
                                   @Named("INTERNET_AVAILABLE") Condition internetCondition,
                                   Executor executor,
                                   EventBus applicationEventBus) {
        // The activity bus goes to the base class, while the application bus is kept for
        // ResultListener and posted events.
        super(activity, fragmentHelper, eventBus, ViatorApiCallController.class.getCanonicalName());
        this.internetCondition = internetCondition;
        this.executor = executor;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (currentTask != null && !activity.isFinishing()) {
                    execute(currentTask.request);
                }
            }
        };
        this.eventBus = applicationEventBus;
        registerEvents();
    }

    <T> void deliverResult(ViatorApiCallback<T> request, T result) {
        // Unregistering first stops a late event from starting another run once a result has
        // arrived.
        resultListener.unregister();
        request.onResult(result);
    }

    void showNoNetworkDialog() {
        NoNetworkDialog dialog = new NoNetworkDialog();
        showDialog(dialog);
    }

    void showErrorDialog(DownloadErrorDialog dialog) {
        showDialog(dialog);
        // From here a DownloadEvent or a regained connection reruns the request, and a
        // DownloadFailedEvent finishes the activity.
        resultListener.register();
    }

    @Override
    public void onEventMainThread(ActivityDestroyedEvent e) {
        // Stops listening, cancels the running task and drops any pending retry, so nothing reruns
        // against a destroyed activity.
        resultListener.unregister();
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        handler.removeMessages(1);
    }

    /**
     * Synchronized so replacing currentTask happens as one step. A cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so the replaced request never delivers a result.
     */
    synchronized <T> void execute(ViatorApiCallback<T> request) {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        registerEvents();
        currentTask = new DownloadTask<>(request);
        currentTask.executeOnExecutor(executor);
    }

    // Retries the current request after a delay
    void scheduleRetry() {
        // Message 1 after 5000 ms, that is five seconds; the same code is removed when the
        // activity is destroyed.
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    public void postEmptyEvent(Collection<?> c, Class<?> eventClass) {
        // A null or empty collection posts an EmptyListEvent carrying eventClass; a non-empty one
        // posts nothing.
        if (CollectionUtils.isEmpty(c)) {
            eventBus.post(new EmptyListEvent(eventClass));
        }
    }

    public class ResultListener {
        public void onEventMainThread(DownloadEvent e) {
            unregister();
            execute(currentTask.request);
        }

        public void register() {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        }

        void unregister() {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        }

        public void onEventMainThread(DownloadFailedEvent e) {
            unregister();
            activity.finish();
        }

        public void onEventMainThread(NetworkStateEvent networkStateEvent) {
            // Disconnect events leave the listener registered, so it keeps waiting for a
            // connection.
            if (networkStateEvent.isConnected()) {
                unregister();
                execute(currentTask.request);
            }
        }
    }

    private class DownloadTask<T> extends AsyncTask<Object, Void, Object> {
        final ViatorApiCallback<T> request;

        public DownloadTask(ViatorApiCallback<T> request) {
            this.request = request;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object... params) {
            // Any Throwable is returned instead of thrown, so onPostExecute tells failure from
            // success by the type of the value.
            try {
                return request.call();
            } catch (Throwable t) {
                return t;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // A finishing activity gets no callback, dialog or toast.
            if (activity.isFinishing()) {
                return;
            }
            if (o instanceof Throwable) {
                if (o instanceof ViatorException) {
                    handleError((ViatorException) o);
                } else {
                    Toast.makeText(activity, R.string.download_error, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            } else {
                deliverResult(request, (T) o);
            }
        }

        private void handleError(ViatorException viatorException) {
            // Posted for every ViatorException before any other handling, including when offline.
            eventBus.post(new BookingEvent(viatorException, activity.getClass()));
            // Checked before the status, so while offline every status shows the no-network
            // dialog.
            if (!internetCondition.isSatisfied()) {
                showNoNetworkDialog();
                return;
            }

            ViatorException.ValidationStatus viatorStatus = viatorException.getStatus();
            switch (viatorStatus) {
                case VALIDATION:
                    // validation errors show no dialog
                    break;
                case REQUEST_RATE_EXCEEDED:
                    scheduleRetry();
                    break;
                default:
                    DownloadErrorDialog errorDialog = new DownloadErrorDialog();
                    // Only EXCEPTION sets a message, using the exception's text or
                    // booking_failure_message when that is empty; other statuses keep the dialog's
                    // default.
                    if (viatorStatus == ViatorException.ValidationStatus.EXCEPTION) {
                        final String message = viatorException.getMessage();
                        if (TextUtils.isEmpty(message)) {
                            errorDialog.setMessage(R.string.booking_failure_message);
                        } else {
                            errorDialog.setMessage(message);
                        }
                    }
                    showErrorDialog(errorDialog);
            }
        }
    }
}
