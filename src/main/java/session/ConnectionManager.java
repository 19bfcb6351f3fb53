package session;

import java.util.ArrayList;

/**
 * The signed-in member's memberships (MembershipItem), loaded after sign-in.
 */
public final class ConnectionManager {
    private static ConnectionManager instance;

    public ArrayList memberships;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void clear() {
        memberships = null;
    }

    /** Ready for the next sign-in. */
    public void prepare() {
        clear();
    }
}
