package ed;

/**
 * A dependency component (application, retained activity, activity, fragment or view model scope). It is
 * Hilt's GeneratedComponent, which Hilt's entry-point lookups cast to the entry point they ask for.
 */
public interface ComponentHolder extends dagger.hilt.internal.GeneratedComponent {
}
