package com.ixremex.serviceregistry.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;

@SuppressWarnings("unused")
public final class ServiceRegistry {

    private static final Class<? extends Annotation> SERVICE_ANNOTATION_CLASS = Service.class;
    private static final Map<Class<?>, Object> REGISTERED_SERVICES = new HashMap<>();
    private static final Set<Class<?>> CURRENTLY_AUTO_INSTANCING_SERVICES = new HashSet<>();

    /**
     * Scans for classes annotated with @Service within the specified package and registers them.
     *
     * @param basePackage The package to scan for annotated classes.
     */
    public static void scanAndRegisterServices(String basePackage) {
        Reflections reflections = new Reflections(basePackage);
        List<Class<?>> serviceClasses = sortServiceClassesByPriority(reflections.getTypesAnnotatedWith(SERVICE_ANNOTATION_CLASS, true));
        serviceClasses.forEach(ServiceRegistry::registerService);
    }

    /**
     * Registers a service of the specified type.
     *
     * @param clazz The class of the service to register.
     * @param <T>   The type of the service.
     * @return The registered service instance.
     */
    public static <T> T registerService(Class<T> clazz) {
        // Classes mid-construction are tracked here, so a dependency chain that loops back to one
        // throws instead of recursing without end.
        if ( CURRENTLY_AUTO_INSTANCING_SERVICES.contains( clazz ) ) {
            throw new RuntimeException( String.format( "Circular dependency detected for class: %s", clazz.getSimpleName() ) );
        }
        T serviceInstance;
        try {
            serviceInstance = getService(clazz);
        } catch (RuntimeException exception) {
            // Not registered yet, so it gets instantiated below
            serviceInstance = null;
        }
        if (serviceInstance == null) {
            CURRENTLY_AUTO_INSTANCING_SERVICES.add( clazz );
            try {
                if (clazz.isAnnotationPresent(SERVICE_ANNOTATION_CLASS)) {
                    serviceInstance = initializeService( clazz );
                    REGISTERED_SERVICES.put(clazz, serviceInstance);
                } else {
                    throw new RuntimeException(String.format("%s has no @Service annotation.", clazz.getSimpleName()));
                }
            } finally {
                CURRENTLY_AUTO_INSTANCING_SERVICES.remove(clazz);
            }
        }
        return serviceInstance;
    }

    /**
     * The first instance registered for a class wins; a later call returns the existing one and
     * drops the given instance.
     */
    public static <T> T registerService(Class<T> clazz, T instance) {
        // Blocks placing an instance for a class whose auto-construction is still in progress.
        if ( CURRENTLY_AUTO_INSTANCING_SERVICES.contains( clazz ) ) {
            throw new RuntimeException( String.format( "Circular dependency detected for class: %s", clazz.getSimpleName() ) );
        }
        try {
            /*
                If the service is already registered, don't replace it with a new service.
             */
            return getService( clazz );
        } catch ( Exception ignored ) {
            REGISTERED_SERVICES.put( clazz, instance );
            return clazz.cast(instance);
        }
    }

    /**
     * Retrieves a registered service instance by its class.
     *
     * @param clazz The class of the service to retrieve.
     * @param <T>   The type of the service.
     * @return The service instance.
     * @throws RuntimeException if no instance is registered or it does not match the requested class.
     */
    public static <T> T getService(Class<T> clazz) {
        var instance = REGISTERED_SERVICES.get(clazz);
        if (instance == null) {
            throw new RuntimeException(String.format("Service instance not found for class: %s", clazz.getSimpleName()));
        } else if (clazz.isInstance(instance)) {
            return clazz.cast(instance);
        } else {
            throw new RuntimeException( String.format( "Service instance found, but its class does not match the requested class: %s", clazz.getSimpleName() ));
        }
    }

    private static <T> T initializeService(Class<T> clazz) {
        Constructor<?>[] constructors = clazz.getDeclaredConstructors();
        // Only the first declared constructor is used, in reflection order, which is not
        // guaranteed; a class with several constructors may get either.
        for (Constructor<?> constructor : constructors) {
            if (constructor.getParameterCount() > 0) {
                Class<?>[] parameterTypes = constructor.getParameterTypes();
                Object[] dependencies = new Object[parameterTypes.length];
                for (int i = 0; i < parameterTypes.length; i++) {
                    try {
                        // Each parameter type must be registered already or carry @Service, else
                        // registering it throws and construction fails.
                        dependencies[i] = getService(parameterTypes[i]);
                    } catch (RuntimeException exception) {
                        dependencies[i] = registerService(parameterTypes[i]);
                    }
                }
                try {
                    return clazz.cast(constructor.newInstance(dependencies));
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            } else {
                try {
                    return clazz.cast(constructor.newInstance());
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Reached only when the class declares no constructors, such as an interface.
        throw new RuntimeException("No suitable constructor found for autowiring");
    }

    private static List<Class<?>> sortServiceClassesByPriority(Set<Class<?>> serviceClasses) {
        List<Class<?>> sortedClasses = new ArrayList<>(serviceClasses);

        sortedClasses.sort((c1, c2) -> {
            // If c1 lacks @Service while c2 has it, the pair compares equal one way but not the
            // other, which breaks the comparator contract; scanned classes all carry it.
            if (!c1.isAnnotationPresent(SERVICE_ANNOTATION_CLASS)) {
                // If c1 doesn't have the @Service annotation, treat it as equal priority
                return 0;
            }

            int priority1 = getServicePriority(c1);
            int priority2 = getServicePriority(c2);

            // Ascending order: priority -1 registers before 0, which registers before 5; equal
            // priorities keep the set's iteration order.
            return Integer.compare(priority1, priority2);
        });

        return sortedClasses;
    }

    private static int getServicePriority(Class<?> clazz) {
        if (clazz.isAnnotationPresent(SERVICE_ANNOTATION_CLASS)) {
            Service serviceAnnotation = (Service) clazz.getAnnotation(SERVICE_ANNOTATION_CLASS);
            return serviceAnnotation.priority();
        }
        return 0; // Default priority
    }

    /**
     * Should never be instantiated.
     */
    private ServiceRegistry() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
