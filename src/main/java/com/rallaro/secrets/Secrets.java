/*
 * Exposes one native string method backed by the secrets library, which is loaded when the class
 * initializes.
 */
package com.rallaro.secrets;

public final class Secrets {
    public final native String getvzatLUGG(String str);

    static {
        System.loadLibrary("secrets");
    }
}
