/*
 * Always yields a TMobileHungaryOperator, taken from the injected Provider on each call; whether
 * that is one shared instance depends on its binding.
 */
package hu.belmevo.operator;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The operator this edition is bound to.
 */
public class OperatorProvider {

    private final Provider<TMobileHungaryOperator> operator;

    @Inject
    public OperatorProvider(Provider<TMobileHungaryOperator> operator) {
        this.operator = operator;
    }

    public Operator getOperator() {
        return operator.get();
    }
}
