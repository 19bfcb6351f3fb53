/*
 * Singleton whose only method hands back the integer that c_2.B() returns.
 */
package accessibility;

import androidx.core.view.accessibility.c_2;

public final class AccessibilityCapabilityB {
    public static final AccessibilityCapabilityB INSTANCE = new AccessibilityCapabilityB();

    public final int getCapabilityB() {
        return c_2.B();
    }
}
