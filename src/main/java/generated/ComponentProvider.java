package generated;

/**
 * The name under which some callers know ed.ComponentProvider.
 */
public interface ComponentProvider extends ed.ComponentProvider {
}
