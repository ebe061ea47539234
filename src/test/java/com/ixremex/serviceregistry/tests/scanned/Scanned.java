package com.ixremex.serviceregistry.tests.scanned;

import java.util.ArrayList;
import java.util.List;

import com.ixremex.serviceregistry.api.Service;

/** A package for the scan test: services of priorities above, at and below 0, and an unannotated subclass. */
public class Scanned {
    public static final List<String> BUILT = new ArrayList<>();

    @Service( priority = 5 )
    public static class Late {
        public Late() { BUILT.add( "Late" ); }
    }

    @Service( priority = -1 )
    public static class Early {
        public Early() { BUILT.add( "Early" ); }
    }

    @Service
    public static class Mid {
        public Mid() { BUILT.add( "Mid" ); }
    }

    /**
     * The scan builds no unannotated class. Building this one would add a second "Late" to BUILT
     * through the inherited constructor.
     */
    public static class Sub extends Late {
    }
}
