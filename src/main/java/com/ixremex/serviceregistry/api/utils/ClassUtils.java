/*
 * Finds the types in a package that carry a given annotation, building a fresh Reflections scanner
 * on each call.
 */
package com.ixremex.serviceregistry.api.utils;

import java.lang.annotation.Annotation;
import java.util.Set;

import org.reflections.Reflections;

public final class ClassUtils {

    public static Set<Class<?>> findAllAnnotatedClasses( String packageToScan, Class<? extends Annotation> annotation) {
        Reflections reflections = new Reflections( packageToScan );
        // Uses the one-argument lookup, whereas ServiceRegistry's scan passes true to honor
        // inheritance.
        return reflections.getTypesAnnotatedWith( annotation );
    }

    private ClassUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
