/*
 * Shows the registry from a caller's side. main registers a Settings instance by hand, then scans
 * the example package so that Greeter and Doorman are built by constructor injection, each
 * printing its priority. It then checks that Doorman holds the registered Greeter, and fetches
 * Greeter again through a LazyLoad at first use.
 */
package example;

import com.ixremex.serviceregistry.api.LazyLoad;
import com.ixremex.serviceregistry.api.Service;
import com.ixremex.serviceregistry.api.ServiceRegistry;
import com.ixremex.serviceregistry.api.ServiceWrapper;

/**
 * The library's example, as a caller uses it. Run it with
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=example.Example
 */
public class Example {

    /** Not a service: the caller registers its own instance. */
    public static class Settings {
        private final String greeting;

        public Settings( String greeting ) {
            this.greeting = greeting;
        }
    }

    @Service
    public static class Greeter {
        private final Settings settings;

        public Greeter( Settings settings ) {
            this.settings = settings;
            System.out.println( "Built Greeter (priority 0)" );
        }

        public String greet( String name ) {
            // With the greeting "Hello" and the name "caller", this returns "Hello, caller!".
            return settings.greeting + ", " + name + "!";
        }
    }

    @Service( priority = 1 )
    public static class Doorman {
        private final Greeter greeter;

        public Doorman( Greeter greeter ) {
            this.greeter = greeter;
            System.out.println( "Built Doorman (priority 1)" );
        }
    }

    public static void main( String[] args ) {
        // Settings has no @Service, so it must be registered before the scan builds Greeter, whose
        // constructor needs it.
        ServiceRegistry.registerService( Settings.class, new Settings( "Hello" ) );
        ServiceRegistry.scanAndRegisterServices( "example" );

        Doorman doorman = ServiceRegistry.getService( Doorman.class );
        System.out.println( "Doorman's Greeter: " + doorman.greeter.greet( "caller" ) );
        // This is a reference comparison; it prints true when the scan gave Doorman the registered
        // Greeter rather than a new one.
        System.out.println( "Same Greeter as registered: " + ( doorman.greeter == ServiceRegistry.getService( Greeter.class ) ) );

        // The LazyLoad is created after the scan, so its first getService call finds the Greeter
        // already registered.
        LazyLoad<Greeter> lazyGreeter = new LazyLoad<>( Greeter.class, new ServiceWrapper() );
        System.out.println( "LazyLoad's Greeter: " + lazyGreeter.getService().greet( "lazy caller" ) );
    }
}
