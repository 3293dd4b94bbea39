package com.pocketguideapp.sdk.condition;

/**
 * A yes/no state that is asked for when it is needed.
 */
public interface Condition {

    boolean isSatisfied();
}
