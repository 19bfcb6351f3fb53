/*
 * Holds the application-wide object graph as lazily built singletons and hands out per-screen view
 * model providers. Each field wraps a ProviderFactory with a numeric index in
 * DoubleCheck.provider, so the first get() runs that index's factory branch and later calls return
 * the same instance. Factories read other fields of this component when they run, so dependencies
 * chain. The companion builds the Retrofit builders that factories finish with a base URL.
 */
package app.computerlist

import app.logging.LogHelper
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import javax.inject.Provider as c_2
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Field names do not always match what their index builds, so check ProviderFactory when wiring:
 * dcService yields SegmentAnalytics, authInterceptor a ForegroundWatcher, sessionRouter the
 * LogWriters and reconnectPolicy a SplunkWriter.
 */
class AppComponent(val appModule: dd.a_2) : ApplicationComponent() {

    val self: AppComponent = this

    /**
     * DoubleCheck defers each factory to the first get(), so reads of other fields happen after
     * construction; each field a factory reads is still declared above the field that uses it,
     * with sessionRouter last since LogWriters reads five others.
     */
    @JvmField
    val dcService: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 0,
            ),
        )

    @JvmField
    val deviceInfoStore: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 3,
            ),
        )

    @JvmField
    val cacheStore: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 4,
            ),
        )

    @JvmField
    val appConfig: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 5,
            ),
        )

    @JvmField
    val tokenProvider: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 2,
            ),
        )

    @JvmField
    val authInterceptor: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 1,
            ),
        )

    @JvmField
    val sessionState: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 7,
            ),
        )

    @JvmField
    val pollingService: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 8,
            ),
        )

    @JvmField
    val analyticsTracker: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 11,
            ),
        )

    @JvmField
    val sessionClient: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 12,
            ),
        )

    @JvmField
    val sessionManager: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 10,
            ),
        )

    @JvmField
    val reconnectPolicy: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 9,
            ),
        )

    @JvmField
    val stateStore: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 13,
            ),
        )

    @JvmField
    val routeStore: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 14,
            ),
        )

    @JvmField
    val sessionRouter: c_2<Any> =
        DoubleCheck.provider(
            ProviderFactory(
                this,
                index = 6,
            ),
        )

    /**
     * Unlike the fields, this provider is not wrapped in DoubleCheck, so every get() builds a
     * fresh view model; an index outside 0 to 4 fails only at get(), with AssertionError.
     */
    override fun viewModelProvider(owner: FragmentComponent, index: Int): c_2<Any> =
        ModuleProvider(this, owner, index)

    companion object {

        /**
         * Creates a Retrofit builder with a logging HTTP client and a JSON converter;
         * callers set the base URL.
         */
        @JvmStatic
        fun createRetrofit(): Retrofit.Builder {
            // BASIC logs each request and response line, without headers or bodies, through
            // LogHelper.verbose under the OkHttp tag.
            val logging = HttpLoggingInterceptor { LogHelper.verbose("OkHttp", it) }.apply { level = HttpLoggingInterceptor.Level.BASIC }
            // A new client is built on every call, so each service gets its own, each with
            // 10-second connect, read and write timeouts.
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build()
            Preconditions.checkNotNullFromProvides(client)
            val type = "application/json".toMediaType()
            // Decoding is lenient: unknown keys are skipped, nulls or unknown enum values for
            // non-null properties with defaults take the default, and with explicitNulls off null
            // properties are omitted when encoding.
            val json = Json {
                ignoreUnknownKeys = true
                coerceInputValues = true
                explicitNulls = false
            }
            val builder = Retrofit.Builder()
            builder.client(client)
            builder.addConverterFactory(json.asConverterFactory(type))
            return builder
        }
    }
}
