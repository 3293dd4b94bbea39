package hu.belmevo.apploader.states;

import de.greenrobot.event.EventBus;

import hu.belmevo.apploader.AppLoader;
import hu.belmevo.apploader.OperatorMismatchEvent;
import hu.belmevo.operator.Operator;

/**
 * The operator lock: this edition loads only with a SIM card of its operator.
 */
public class OperatorState extends LoaderState {

    private final Operator operator;

    public OperatorState(AppLoader loader, EventBus bus, Operator operator) {
        super(loader, bus, 1);
        this.operator = operator;
    }

    @Override
    public void enter() {
        super.enter();
        if (operator.isSimMatching()) {
            proceed();
        } else {
            handleError(new OperatorMismatchEvent());
        }
    }
}
