/*
 * Declares no members; the shown code casts ViewSurface values on to JediScreen to reach their
 * renderer.
 */
package com.quamevio.viewer;

public interface ViewSurface {
}
