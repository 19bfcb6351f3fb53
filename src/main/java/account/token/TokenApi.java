/*
 * Declares a Retrofit GET that refreshes the Polaris token using the given Authorization header.
 * It returns the result through a coroutine Continuation.
 */
package account.token;

import kotlin.coroutines.Continuation;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface TokenApi {
    @GET("api/token/agent/refresh-polaris-token")
    Object refreshPolarisToken(@Header("Authorization") String str, Continuation<? super RefreshSynapseTokenModel> continuation);
}
