/*
 * Onboarding step that runs the base step's entry (page, scene, video) and then resets the next
 * button to the forward arrow, so coming back from the final step after it showed the done icon
 * restores the arrow.
 */
package hu.belmevo;

import hu.belmevo.bundle.Washington_lite.R;

class FourthStepHandler extends SplashActivity.OnboardingPresenter.OnboardingStep {

    final SplashActivity.OnboardingPresenter presenter;

    FourthStepHandler(final SplashActivity.OnboardingPresenter presenter,
                      final SplashActivity.OnboardingPresenter.OnboardingStep nextStep, final int pageIndex,
                      final int rawResId, final boolean autoAdvance) {
        presenter.super(nextStep, pageIndex, rawResId, autoAdvance);
        this.presenter = presenter;
    }

    @Override
    public void enter() {
        super.enter();
        presenter.nextButton.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
    }

}
