package app.verify;

import androidx.appcompat.app.x0_2;

/**
 * Static constants for Verification binder utilities.
 */
public abstract class VerificationUtils {

    /**
     * This is a single logger shared by the class, created with a fixed tag.
     */
    public static final x0_2 LOGGER = new x0_2("PhoneskyVerificationUtils");
}
