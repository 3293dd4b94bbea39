/*
 * Last onboarding step. When its video finishes (message 3), the presenter's next button switches
 * to the done icon. Every other message goes to the base step, which finishes onboarding on
 * advance because the presenter builds this step with a null next step.
 */
package hu.belmevo;

import android.os.Message;

import hu.belmevo.bundle.Washington_lite.R;

class FinalStepHandler extends SplashActivity.OnboardingPresenter.OnboardingStep {

    final SplashActivity.OnboardingPresenter presenter;

    FinalStepHandler(final SplashActivity.OnboardingPresenter presenter,
                     final SplashActivity.OnboardingPresenter.OnboardingStep nextStep, final int pageIndex,
                     final int rawResId, final boolean autoAdvance) {
        // OnboardingStep is an inner class of the presenter, so this qualified super call supplies
        // the enclosing instance.
        presenter.super(nextStep, pageIndex, rawResId, autoAdvance);
        this.presenter = presenter;
    }

    // message 3 is sent when the video has played to the end
    @Override
    public boolean processMessage(final Message message) {
        switch (message.what) {
            case 3:
                presenter.nextButton.setImageResource(R.drawable.ic_done_white_24dp);
                return true;
            default:
                return super.processMessage(message);
        }
    }
}
