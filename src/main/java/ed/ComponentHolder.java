package ed;

/**
 * A dependency component (application, retained activity, activity, fragment or view model scope).
 */
public interface ComponentHolder {
}
