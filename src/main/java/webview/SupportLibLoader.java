/*
 * Builds boundaryFactory once, during class initialization: a handler from
 * KeyEventUtils.getFactoryHandler is wrapped in a dynamic proxy implementing
 * WebViewProviderFactoryBoundaryInterface, and the proxy, or null when there is no handler, goes
 * into a ComponentHolder. A ClassNotFoundException yields a LogoutHandler instead, while
 * reflection failures abort class initialization.
 */
package webview;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import session.LogoutHandler;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import component.ComponentHolder;

import cleanup.CloseUtils;

import keys.KeyEventUtils;

public abstract class SupportLibLoader {
    public static final DropDataProviderSource boundaryFactory;
    static {
        DropDataProviderSource source;
        try {
            InvocationHandler invocationHandler = KeyEventUtils.getFactoryHandler();
            WebViewProviderFactoryBoundaryInterface providerFactory;
            if (invocationHandler == null) {
                // No handler means no proxy, but the null factory is still wrapped below, so
                // boundaryFactory itself is not null on this path.
                providerFactory = null;
            } else {
                // Wraps the handler in a proxy that implements the boundary interface.
                providerFactory = (WebViewProviderFactoryBoundaryInterface) Proxy.newProxyInstance(
                        CloseUtils.class.getClassLoader(),
                        new Class[]{WebViewProviderFactoryBoundaryInterface.class},
                        invocationHandler);
            }
            // ComponentHolder and LogoutHandler must both implement DropDataProviderSource for
            // these assignments to compile.
            source = new ComponentHolder(providerFactory, 7);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // A RuntimeException thrown here escapes the static block, so the first use of the
            // class fails with ExceptionInInitializerError and later uses with
            // NoClassDefFoundError.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            // When a ClassNotFoundException escapes the try block, class initialization still
            // succeeds, with a LogoutHandler as the source.
            source = new LogoutHandler(14);
        }
        boundaryFactory = source;
    }
}
