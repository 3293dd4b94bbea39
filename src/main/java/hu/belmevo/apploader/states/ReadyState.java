package hu.belmevo.apploader.states;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.event.AppReadyEvent;

/**
 * Lets the splash show the onboarding, when it is due, while loading goes on.
 */
public class ReadyState extends LoaderState {

    public ReadyState(AppLoader loader, EventBus bus) {
        super(loader, bus, 1);
    }

    @Override
    public void enter() {
        super.enter();
        if (loader.isOnboardingDue()) {
            eventBus.post(new AppReadyEvent());
        }
        proceed();
    }
}
