/*
 * Single-method source of a DropDataContentProviderBoundaryInterface; whatever SupportLibLoader
 * stores in boundaryFactory implements it.
 */
package webview;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;

public interface DropDataProviderSource {
    DropDataContentProviderBoundaryInterface getDropDataProvider();
}
