/*
 * Adapts a broker connect reply to the SessionParams interface used when starting a remote
 * session. Each getter reads one reply field on every call; the reply is stored, nothing is
 * cached. Several getters rename fields: retry count comes from flow-control tokens, timeout from
 * flow-control packet size, and auth token from the SEK field.
 */
package app.broker;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;

import app.computerlist.SessionParams;

import app.log.Logger2;

public final class BrokerRestSessionParameters implements SessionParams {
    public final RestMessages.MachineConnectResponse response;

    public BrokerRestSessionParameters(RestMessages.MachineConnectResponse response) {
        this.response = response;
    }

    @Override
    public final int[] getAttributeIds() {
        // Ports come as a comma-separated list. For example, 443, 80,,x gives [443, 80, 0, 0]:
        // blank entries stay 0, and unparseable ones stay 0 after being logged. split drops
        // trailing empty entries, so 443, yields [443], while an empty string yields [0].
        int[] attrs = null;
        String proxyport = this.response.getProxyPort();
        String[] strArray = proxyport.split(",");

        if (strArray != null){
            attrs = new int[strArray.length];

            for (int i=0; i< attrs.length; i++) {
                if (strArray[i].trim().length() > 0) {
                    try {
                        attrs[i] = Integer.parseInt(strArray[i].trim());
                    } catch (Exception e) {
                        Logger2.info("BrokerRestSessionParametersProvider.getPortArray:Exception=" + e);
                    }
                }
            }
        }

        return attrs;
    }

    @Override
    public final int getRetryCount() {
        return response.getFlowCtlTokens();
    }

    @Override
    public final int getTimeout() {
        return response.getFlowCtlPacketSize();
    }

    @Override
    public final String getEndpoint() {
        String proxyhost = this.response.getProxyHost();
        String[] strArray = proxyhost.split(",");
        // Only the first host of the comma-separated list is used, untrimmed. For example, h1,h2
        // gives h1, and an empty field gives an empty string.
        return strArray[0];
    }

    @Override
    public final int getClientId() {
        // The cast narrows the reply value to int; for a long value only the low 32 bits survive,
        // and getSessionId does the same.
        return (int) response.getClientId();
    }

    @Override
    public final int getEncryptionType() {
        return response.getEncryptionType();
    }

    @Override
    public final long getFlags() {
        return response.getFlags();
    }

    @Override
    public final String getGuestToken() {
        return response.getGuestToken();
    }

    @Override
    public final int getSessionId() {
        return (int) response.getSessionId();
    }

    @Override
    public final String getAuthToken() {
        return response.getSEK();
    }
}
