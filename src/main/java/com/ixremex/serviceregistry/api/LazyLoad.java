/*
 * Defers resolving a service until getService is first called, then caches the instance returned
 * by the wrapper for all later calls.
 */
package com.ixremex.serviceregistry.api;

@SuppressWarnings( {"unused"} )
public class LazyLoad<T> {

    private final Class<T> serviceClass;
    private final ServiceWrapper serviceWrapper;
    private T service;

    public T getService() {
        // With the shown ServiceWrapper, a missing service already throws inside the registry,
        // before the check below.
        if ( service == null ) service = serviceWrapper.getService( serviceClass );
        if ( service == null ) throw new RuntimeException( String.format("Service instance not found for class: %s", serviceClass.getSimpleName() ));
        return service;
    }

    public LazyLoad( Class<T> serviceClass, ServiceWrapper serviceWrapper ) {
        this.serviceClass = serviceClass;
        this.serviceWrapper = serviceWrapper;
    }
}
