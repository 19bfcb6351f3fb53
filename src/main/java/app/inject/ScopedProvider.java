/*
 * Marker type: a Provider that SingletonProvider wraps or returns unchanged.
 */
package app.inject;

import javax.inject.Provider;

public interface ScopedProvider extends Provider {}
