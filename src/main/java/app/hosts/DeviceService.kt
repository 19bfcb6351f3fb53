package app.hosts

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The device service's GraphQL endpoint; the base URL is the cds URL of AppConfig. */
interface DeviceService {
    @POST("graphql")
    suspend fun postQuery(
        @Header("Authorization") authorization: String,
        @Header("Content-Type") contentType: String,
        @Body body: JsonObject
    ): JsonElement
}
