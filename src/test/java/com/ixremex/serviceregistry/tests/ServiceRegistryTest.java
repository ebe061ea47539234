/*
 * Exercises the static service registry through its public calls: constructor autowiring, circular
 * and missing-service errors, first-instance-wins registration, the wrapper, lazy lookup and
 * package scanning ordered by priority. Registrations persist across tests in the shared registry,
 * so each test declares its own nested classes. The assertMessage helper checks the exact
 * RuntimeException message that each failing call is expected to raise.
 */
package com.ixremex.serviceregistry.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.ixremex.serviceregistry.api.LazyLoad;
import com.ixremex.serviceregistry.api.Service;
import com.ixremex.serviceregistry.api.ServiceRegistry;
import com.ixremex.serviceregistry.api.ServiceWrapper;
import com.ixremex.serviceregistry.api.utils.ClassUtils;
import com.ixremex.serviceregistry.tests.scanned.Scanned;

/** The registry is static and global, so each test has service classes of its own. */
class ServiceRegistryTest {

    @Service public static class Engine { }
    /**
     * Car's only constructor takes an Engine, so registering Car is expected to build and register
     * Engine first and hand that same instance to Car.
     */
    @Service public static class Car { final Engine engine; public Car( Engine engine ) { this.engine = engine; } }

    @Test
    void registerServiceBuildsItsDependenciesThroughTheRegistry() {
        // Engine is never registered directly; the registry is expected to resolve it as a
        // dependency of Car.
        Car car = ServiceRegistry.registerService( Car.class );
        assertSame( car.engine, ServiceRegistry.getService( Engine.class ) );
        assertSame( car, ServiceRegistry.getService( Car.class ) );
    }

    @Service public static class Chicken { public Chicken( Egg egg ) { } }
    @Service public static class Egg { public Egg( Chicken chicken ) { } }
    @Service public interface Abstract { }
    public static class Missing { }

    @Test
    void registrationErrors() {
        // Repeating the call expects the same circular-dependency message on the second attempt,
        // rather than some other error caused by state left over from the first.
        for ( int attempt = 0; attempt < 2; attempt++ ) {
            assertMessage( "Circular dependency detected for class: Chicken", () -> ServiceRegistry.registerService( Chicken.class ) );
        }
        // An interface has no constructor, so autowiring is expected to fail with this message.
        assertMessage( "No suitable constructor found for autowiring", () -> ServiceRegistry.registerService( Abstract.class ) );
        // Missing was never registered, and getService is expected to throw rather than return
        // null.
        assertMessage( "Service instance not found for class: Missing", () -> ServiceRegistry.getService( Missing.class ) );
    }

    public static class Plain { }
    @Service public static class NeedsPlain { final Plain plain; public NeedsPlain( Plain plain ) { this.plain = plain; } }

    @Test
    void failedRegistrationLeavesNoCircularMark() {
        // This fails because the dependency Plain lacks @Service; the next lines check that the
        // failure leaves NeedsPlain registerable once Plain is supplied.
        assertMessage( "Plain has no @Service annotation.", () -> ServiceRegistry.registerService( NeedsPlain.class ) );
        Plain plain = new Plain();
        assertSame( plain, ServiceRegistry.registerService( Plain.class, plain ) );
        // This passes only if the failed attempt did not leave NeedsPlain marked as in progress,
        // which would otherwise be reported as a circular dependency.
        assertSame( plain, ServiceRegistry.registerService( NeedsPlain.class ).plain );
    }

    public static class Config { }

    @Test
    void firstRegisteredInstanceWins() {
        Config first = new Config();
        assertSame( first, ServiceRegistry.registerService( Config.class, first ) );
        // A second instance for an already registered class is ignored, and the call returns the
        // first one.
        assertSame( first, ServiceRegistry.registerService( Config.class, new Config() ) );
        assertSame( first, ServiceRegistry.getService( Config.class ) );
    }

    @Service public static class Wheel { }
    public static class Seat { }

    @Test
    void serviceWrapperCallsTheRegistry() {
        ServiceWrapper wrapper = new ServiceWrapper();
        Wheel wheel = wrapper.registerService( Wheel.class );
        assertSame( wheel, ServiceRegistry.getService( Wheel.class ) );
        Seat seat = new Seat();
        assertSame( seat, wrapper.registerService( Seat.class, seat ) );
        assertSame( seat, wrapper.<Seat>getService( Seat.class ) );
    }

    public static class Late { }
    public static class Never { }

    @Test
    void lazyLoadLooksUpAtFirstUseAndKeepsIt() {
        // The LazyLoad exists before Late is registered, so the lookup must be deferred until
        // getService for this test to pass.
        LazyLoad<Late> lazy = new LazyLoad<>( Late.class, new ServiceWrapper() );
        Late late = ServiceRegistry.registerService( Late.class, new Late() );
        assertSame( late, lazy.getService() );
        assertSame( late, lazy.getService() );
        // With nothing registered for Never, getService surfaces the registry's not-found error.
        assertMessage( "Service instance not found for class: Never", () -> new LazyLoad<>( Never.class, new ServiceWrapper() ).getService() );
    }

    @Test
    void classUtilsFindsThePackagesAnnotatedClasses() {
        Set<Class<?>> found = ClassUtils.findAllAnnotatedClasses( "com.ixremex.serviceregistry.tests.scanned", Service.class );
        // containsAll leaves open whether Sub, which extends the annotated Late, is also reported;
        // only the unannotated outer class is ruled out.
        assertTrue( found.containsAll( List.of( Scanned.Early.class, Scanned.Mid.class, Scanned.Late.class ) ) );
        assertFalse( found.contains( Scanned.class ) );
    }

    @Test
    void scanRegistersEveryServiceLowestPriorityFirst() {
        ServiceRegistry.scanAndRegisterServices( "com.ixremex.serviceregistry.tests.scanned" );
        // BUILT records constructor calls in order, so this expects Early (priority -1), then Mid
        // (default), then Late (5).
        assertEquals( List.of( "Early", "Mid", "Late" ), Scanned.BUILT );
        // Each lookup throws if the scan left that class unregistered, so no further assertion is
        // needed.
        List.of( Scanned.Early.class, Scanned.Mid.class, Scanned.Late.class ).forEach( ServiceRegistry::getService );
    }

    private static void assertMessage( String message, Runnable call ) {
        // assertThrows returns the caught exception, whose message must match exactly.
        assertEquals( message, assertThrows( RuntimeException.class, call::run ).getMessage() );
    }
}
