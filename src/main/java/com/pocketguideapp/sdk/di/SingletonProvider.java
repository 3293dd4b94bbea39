package com.pocketguideapp.sdk.di;

import javax.inject.Provider;

/**
 * Wraps a provider so that it is asked once; every later get returns the first object.
 */
public class SingletonProvider<T> implements Provider<T> {

    private final Provider<T> provider;

    private T instance;

    public SingletonProvider(Provider<T> provider) {
        this.provider = provider;
    }

    @Override
    public synchronized T get() {
        if (instance == null) {
            instance = provider.get();
        }
        return instance;
    }
}
