package app.inject;

import app.inject.api.Provider;

/**
 * Provider type that SingletonProvider.of accepts and returns.
 */
public interface ScopedProvider extends Provider {}
