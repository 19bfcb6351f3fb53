// Stand-in for the native library secrets (outside code that can't be had), bound to
// com.rallaro.secrets.Secrets as a Robolectric shadow (robolectric.properties names it). It loads
// no library, holds no value and decodes nothing: a getter returns the setting (system property)
// "rallaro.secrets.<argument>", empty when unset, e.g. the key of a local stand-in service.
package secrets;

import com.rallaro.secrets.Secrets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Secrets.class)
public class ShadowSecrets {
    /** No native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String getvzatLUGG(String name) {
        return System.getProperty("rallaro.secrets." + name, "");
    }
}
