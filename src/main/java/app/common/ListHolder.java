package app.common;

/**
 * Hands a LoginController to the sign-in tasks that report back to it (membership load, single
 * sign-on).
 */
public final class ListHolder {
    public final LoginController controller;

    public ListHolder(LoginController controller) {
        this.controller = controller;
    }
}
