/*
 * SessionEvent subtype with two shared instances, LOCAL and REMOTE, and no fields.
 */
package app.session3;

public final class SessionKind extends SessionEvent {

    public static final SessionKind LOCAL = new SessionKind();
    public static final SessionKind REMOTE = new SessionKind();
}
