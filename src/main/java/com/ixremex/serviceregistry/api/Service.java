package com.ixremex.serviceregistry.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A TYPE annotation marking a class as a service that the ServiceRegistry can instantiate and register.
 * Constructor parameters of a service are resolved from, or registered in, the ServiceRegistry.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface Service {
    /**
     * The priority of the service construction, for use in dependency injection.
     *
     * Scanned services are registered in ascending order of priority, lowest first.
     *
     * @return The priority of the service, or 0 (default) if not specified.
     */
    int priority() default 0;
}
