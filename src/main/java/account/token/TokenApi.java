package account.token;

import app.coroutines.context.Continuation;

import http.Endpoint;
import http.Header;

public interface TokenApi {
    /**
     * str is sent as the Authorization header, and the result arrives through the continuation.
     */
    @Endpoint("api/token/agent/refresh-polaris-token")
    Object refreshPolarisToken(@Header("Authorization") String str, Continuation<? super RefreshSynapseTokenModel> continuation);
}
