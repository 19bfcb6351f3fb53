/*
 * Bundles the context, installations API, executor, cache and metrics used by remote-config code
 * into one holder whose references cannot be reassigned.
 */
package remoteconfig;

import android.content.Context;

import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;

import configstorage.ConfigCache;
import configstorage.ConfigStorage;
import configmetrics.ConfigMetrics;

public final class ConfigDependencies
{
    public final Context context;
    public final FirebaseInstallationsApi installations;
    public final Executor executor;
    public final ConfigCache cache;
    public final ConfigMetrics metrics;

    public ConfigDependencies(Context context1, FirebaseInstallationsApi firebaseinstallationsapi, Executor executor1, ConfigStorage configstorage, ConfigStorage configstorage1, ConfigStorage configstorage2, 
            ConfigCache configcache, ConfigMetrics configmetrics)
    {
        // Every field is final and assigned exactly once here, so under the Java memory model
        // other threads see these values once the constructor has returned.
        context = context1;
        installations = firebaseinstallationsapi;
        executor = executor1;
        cache = configcache;
        metrics = configmetrics;
    }
}
