/*
 * Ends loading in two phases. enter counts down the onboarding latch and then waits on the
 * loader's executor until the latch reaches zero, after which it sends OPEN. processMessage
 * handles OPEN by opening what the dispatcher holds, or the home city, and then posting
 * CloseSplashEvent.
 */
package hu.belmevo.apploader.states;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.pocketguideapp.sdk.ProviderUris;

import de.greenrobot.event.EventBus;

import hu.belmevo.CityActivity;
import hu.belmevo.apploader.AppLoader;
import hu.belmevo.log.flurry.event.CloseSplashEvent;
import hu.belmevo.util.ActivityDispatcher;

/**
 * The end of loading: once the onboarding, when shown, is done too, it opens what the commands
 * chose, or the home screen (the city of this edition), and closes the splash.
 */
public class FinishState extends LoaderState {

    /**
     * Differs from LoaderState.PROCEED (1001), so the two messages are told apart in
     * processMessage.
     */
    private static final int OPEN = 1002;

    private final ActivityDispatcher dispatcher;

    private final Activity activity;

    private final long homeCityId;

    public FinishState(AppLoader loader, EventBus bus, ActivityDispatcher dispatcher, Activity activity,
            long homeCityId) {
        super(loader, bus, 1);
        this.dispatcher = dispatcher;
        this.activity = activity;
        this.homeCityId = homeCityId;
    }

    @Override
    public void enter() {
        super.enter();
        // This step's own count. If the latch still needs another count, the await below blocks
        // until that count comes.
        loader.getOnboardingLatch().countDown();
        loader.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Blocks an executor thread rather than the thread that entered the state.
                    loader.getOnboardingLatch().await();
                    loader.sendMessage(OPEN);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; in this case OPEN is never sent.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    @Override
    public boolean processMessage(Message message) {
        if (message.what != OPEN) {
            return super.processMessage(message);
        }
        // When flush returns false, the home city screen is opened instead.
        if (!dispatcher.flush(activity)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, ProviderUris.cityUri(homeCityId))
                    .setClass(activity, CityActivity.class));
        }
        eventBus.post(new CloseSplashEvent());
        return true;
    }
}
