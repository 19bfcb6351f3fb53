package ed;

/**
 * Something that holds or builds a dependency component (an Application, an Activity, a component
 * manager). Callers reach the component under three names; an implementation overrides one of them
 * and the others lead to it. It is Hilt's GeneratedComponentManager, so Hilt's own entry-point
 * lookups (EntryPointAccessors.fromApplication) find the component behind it.
 */
public interface ComponentProvider extends dagger.hilt.internal.GeneratedComponentManager<Object> {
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
