package hu.belmevo.apploader;

import android.os.Looper;

import com.pocketguideapp.sdk.KeyValueStore;
import com.state.machine.core.base.IState;
import com.state.machine.core.base.StateMachine;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.event.DownloadProgressEvent;
import hu.belmevo.apploader.states.ErrorState;
import hu.belmevo.apploader.states.LoaderState;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * Loads the app behind the splash: runs the steps of the StateFactory one after the other on the
 * main looper, and goes to the error state when one fails. The onboarding latch counts the
 * loading and, when it is due, the onboarding; the last step waits for both.
 */
public class AppLoader extends StateMachine {

    /** Sent to the error state with the error as object. */
    public static final int DOWNLOAD_ERROR = 2000;

    private final StateFactory stateFactory;

    private final EventBus eventBus;

    private final ExecutorService executor;

    private final boolean lite;

    private final boolean showOnboarding;

    private List<LoaderState> steps;

    private IState errorState;

    private LoaderState currentStep;

    private CountDownLatch onboardingLatch;

    private boolean started;

    private boolean running;

    private int progress;

    public AppLoader(StateFactory stateFactory, EventBus eventBus, ExecutorService executor,
            boolean developerToolsEnabled, boolean lite, KeyValueStore store, boolean shouldShowOnboarding) {
        super("AppLoader", Looper.getMainLooper());
        this.stateFactory = stateFactory;
        this.eventBus = eventBus;
        this.executor = executor;
        this.lite = lite;
        this.showOnboarding = shouldShowOnboarding && !"true".equals(store.getString("KEY_ONBOARDING_SEEN"));
    }

    /**
     * Starts loading; after a cancel it starts again at the step that was running.
     */
    public void start() {
        if (steps == null) {
            onboardingLatch = new CountDownLatch(showOnboarding ? 2 : 1);
            steps = stateFactory.createStates(this);
            errorState = stateFactory.createErrorState(this);
            for (LoaderState step : steps) {
                addState(step);
            }
            addState(errorState);
            setInitialState(steps.get(0));
            super.start();
        } else {
            reload();
        }
        started = true;
        running = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isLite() {
        return lite;
    }

    /** Whether the onboarding is shown while loading. */
    public boolean isOnboardingDue() {
        return showOnboarding;
    }

    public CountDownLatch getOnboardingLatch() {
        return onboardingLatch;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Stops loading at the running step; start or retry takes it up again.
     */
    public void cancel(boolean mayInterrupt) {
        started = false;
        running = false;
        transitionTo(errorState);
    }

    /** Runs the step that failed, or was running, again. */
    public void reload() {
        running = true;
        transitionTo(currentStep);
    }

    /** Asks the error state to load again. */
    public void retry() {
        sendMessage(ErrorState.RETRY_DOWNLOAD);
    }

    public void onEnter(LoaderState step) {
        currentStep = step;
    }

    /**
     * The error is a Throwable, or an event that names the error.
     */
    public void onError(Object error) {
        transitionTo(errorState);
        sendMessage(DOWNLOAD_ERROR, error);
    }

    /**
     * Moves on from the given step, if loading is running.
     */
    public void next(LoaderState step) {
        if (!running) {
            return;
        }
        progress += step.getWeight();
        int total = 0;
        for (LoaderState each : steps) {
            total += each.getWeight();
        }
        eventBus.post(new DownloadProgressEvent(progress, total));
        final int index = steps.indexOf(step) + 1;
        if (index < steps.size()) {
            transitionTo(steps.get(index));
        }
    }
}
