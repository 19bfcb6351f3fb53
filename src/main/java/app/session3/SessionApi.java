/*
 * Retrofit suspending GET to a caller-supplied URL that sends an Authorization header and yields a
 * SessionInfoResponse.
 */
package app.session3;

import kotlin.coroutines.Continuation;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface SessionApi {
    @GET
    Object fetchSession(@Url String url, @Header("Authorization") String authorization, Continuation<? super SessionInfoResponse> continuation);
}
