package app.factory;

import functions.FunctionMarker;
import services.ServiceInstance;

/**
 * Wraps one service instance so it can be passed where a FunctionMarker is expected.
 */
public final class ServiceHolder implements FunctionMarker {
    public final ServiceInstance service;

    public ServiceHolder(ServiceInstance object) {
        super();
        this.service = object;
    }
}
