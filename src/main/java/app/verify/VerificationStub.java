package app.verify;

import binder.BaseBinder;

/**
 * Base stub for Verification binder objects.
 */
public abstract class VerificationStub extends BaseBinder implements VerificationService {

    public static final int DEFAULT_FLAGS = 0;

    protected VerificationStub() {
        // The 0 passed here matches DEFAULT_FLAGS.
        super(0);
    }
}
