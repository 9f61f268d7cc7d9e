/*
 * Lets a client bound in the same process call the service directly through getService, with no
 * interprocess calls.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.os.Binder;

/**
 * Hands a bound client of this process the service itself.
 */
public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder(final T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
