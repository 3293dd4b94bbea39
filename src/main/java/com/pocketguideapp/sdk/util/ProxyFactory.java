/*
 * Wraps an interface implementation in a dynamic proxy that checks the condition on every call,
 * not once at creation. While the condition is unsatisfied, calls are refused with an IOException.
 */
package com.pocketguideapp.sdk.util;

import com.pocketguideapp.sdk.condition.Condition;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes proxies that pass each call to the target only while a condition is satisfied; otherwise
 * the call fails with an IOException.
 */
public final class ProxyFactory {

    private ProxyFactory() {
    }

    public static <T> T create(final T target, final Condition condition, Class<T> type) {
        final InvocationHandler handler = new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods declared by Object, such as equals, hashCode and toString, skip the
                // check, so the proxy can be compared and printed at any time.
                if (method.getDeclaringClass() != Object.class && !condition.isSatisfied()) {
                    // Where the interface method does not declare IOException, the Proxy mechanism
                    // delivers this as an UndeclaredThrowableException.
                    throw new IOException("Network access is restricted: " + method.getName());
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping gives the caller the target's own exception instead of the
                    // reflective wrapper.
                    throw e.getCause();
                }
            }
        };
        // type has to be an interface, as Proxy.newProxyInstance requires.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
