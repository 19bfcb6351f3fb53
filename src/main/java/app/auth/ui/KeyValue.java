/*
 * Mutable pair of two strings; both fields are public and reassignable.
 */
package app.auth.ui;

public final class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key,String value) {
        this.key = key;
        this.value = value;

    }


}
