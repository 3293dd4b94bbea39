package hu.belmevo.event;

/**
 * Posted when the onboarding ends, with the time spent on each page and the video error, if any.
 */
public class OnboardingFinishedEvent {

    private final int[] pageTimesMs;

    private final int[] errorArgs;

    public OnboardingFinishedEvent(int[] pageTimesMs, int[] errorArgs) {
        this.pageTimesMs = pageTimesMs;
        this.errorArgs = errorArgs;
    }
}
