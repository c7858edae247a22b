/*
 * Holds the service that created it, so a client in the same process can reach that object itself
 * through the binder.
 */
package com.mivorio.dev86290.app246546;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to local clients; they cast getService() to the service class they bound.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
