/*
 * Wraps a fixed boolean in a Condition whose isSatisfied always returns the value captured when of
 * was called.
 */
package com.pocketguideapp.sdk.condition;

/**
 * Makes conditions of fixed values.
 */
public final class ConditionFactory {

    private ConditionFactory() {
    }

    public static Condition of(final boolean value) {
        return new Condition() {

            @Override
            public boolean isSatisfied() {
                return value;
            }
        };
    }
}
