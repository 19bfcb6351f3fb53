/*
 * Memoizes a provider with double-checked locking. The first get calls the wrapped provider once
 * under a lock, caches the result in a volatile field and then drops the delegate.
 */
package fa;

/**
 * A provider that memoizes the value of the wrapped provider.
 */
public final class a_2 implements zd.a_2, ea.a_2 {

  /**
   * Sentinel meaning no value has been computed yet, so a null result can still be cached.
   */
  public static final Object c = new Object();

  public volatile zd.a_2 a;
  public volatile Object b = c;

  public a_2(zd.a_2 a) {
    this.a = a;
  }

  /**
   * Returns the given provider if it already memoizes, else wraps it.
   */
  public static zd.a_2 a(b_2 child) {
    if ((Object) child instanceof a_2) {
      return child;
    }
    return new a_2(child);
  }

  @Override
  public Object get() {
    Object instance = this.b;
    if (instance == c) {
      synchronized (this) {
        instance = this.b;
        if (instance == c) {
          instance = a.get();

          // A get call made from inside the delegate may already have stored a value; if it
          // differs from this result, the dependencies are circular and an exception is thrown.
          Object currentInstance = this.b;

          if (currentInstance != c && currentInstance != instance) {
            throw new IllegalStateException(
                String.format(
                    "Scoped provider was invoked recursively returning different results: %s & %s."
                        + " This is likely due to a circular dependency.",
                    currentInstance, instance));
          }

          this.b = instance;
          // Cleared once the value is fixed, so the delegate can be garbage collected.
          a = null;
        }
      }
    }
    return instance;
  }
}
