/*
 * Instance front for the static ServiceRegistry: each method forwards its arguments unchanged, so
 * callers like LazyLoad can hold an object instead.
 */
package com.ixremex.serviceregistry.api;

public class ServiceWrapper {

    public <T> T getService( Class<? extends T> clazz ) {
        return ServiceRegistry.getService(clazz);
    }
    public <T> T registerService( Class<? extends T> clazz ) {
        return ServiceRegistry.registerService(clazz);
    }
    public <T> T registerService( Class<T> clazz, T instance ) {
        return ServiceRegistry.registerService(clazz, instance);
    }
}
