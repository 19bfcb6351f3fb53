/*
 * Singleton whose only method hands back the integer that c_2.x() returns.
 */
package accessibility;

import androidx.core.view.accessibility.c_2;

public final class AccessibilityCapabilityX {
    public static final AccessibilityCapabilityX INSTANCE = new AccessibilityCapabilityX();

    public final int getCapabilityX() {
        return c_2.x();
    }
}
