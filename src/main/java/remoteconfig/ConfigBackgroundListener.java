/*
 * Forwards app background and foreground changes reported by the Play services background detector
 * to ConfigDispatcher.
 */
package remoteconfig;

import com.google.android.gms.common.api.internal.BackgroundDetector;

import java.util.concurrent.atomic.AtomicReference;

public final class ConfigBackgroundListener
    implements com.google.android.gms.common.api.internal.BackgroundDetector.BackgroundStateChangeListener
{
    /**
     * Starts empty, and AtomicReference lets threads swap or compare-and-set the shared listener
     * without locking.
     */
    public static final AtomicReference listenerRef = new AtomicReference();

    public ConfigBackgroundListener()
    {
    }

    public final void onBackgroundStateChanged(boolean flag)
    {
        ConfigDispatcher.notifyBackgroundState(flag);
    }
}
