/*
 * Wraps a remote IBinder as a VerificationService; asBinder returns exactly the binder passed to
 * the constructor.
 */
package app.verify;

import android.os.IBinder;
import android.os.IInterface;

public final class VerificationBinderProxy implements VerificationService, IInterface {

    public final IBinder remote;

    public VerificationBinderProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
