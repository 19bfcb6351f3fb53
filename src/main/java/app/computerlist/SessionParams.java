package app.computerlist;

/**
 * The parameters of one remote session that the broker's connect call gave: where to reach the
 * host's proxy and how to identify and protect the session.
 */
public interface SessionParams {
    int[] getAttributeIds();

    int getRetryCount();

    int getTimeout();

    String getEndpoint();

    int getClientId();

    int getEncryptionType();

    long getFlags();

    String getGuestToken();

    int getSessionId();

    String getAuthToken();
}
