package ed;

/**
 * Something that holds or builds a dependency component (an Application, an Activity, a component
 * manager). Callers reach the component under three names; an implementation overrides one of them
 * and the others lead to it.
 */
public interface ComponentProvider {
    default Object generatedComponent() {
        return getGeneratedComponent();
    }

    default Object getGeneratedComponent() {
        return getComponent();
    }

    default Object getComponent() {
        return generatedComponent();
    }
}
