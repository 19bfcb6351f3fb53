/*
 * Maps a base page name and a context string to an AuthState.
 */
package app.auth.ui;

public interface StateResolver {
    public AuthState resolve(String basePage,String context);

}
