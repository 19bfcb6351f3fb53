/*
 * Kotlin character predicate where kind picks the test: 0 matches a hyphen, 1 matches T or t, 2
 * and 3 match a colon, and any other kind matches an ASCII digit.
 */
package app.time;

import kotlin.jvm.functions.Function1;

public final class CharMatcher implements Function1 {
    public final int kind;

    public CharMatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(final Object param) {
        final int kind = this.kind;
        final char ch = (Character) param;
        switch (kind) {
            case 0: {
                return ch == '-';
            }
            case 1: {
                return ch == 'T' || ch == 't';
            }
            case 2: {
                return ch == ':';
            }
            case 3: {
                return ch == ':';
            }
            default: {
                // 58 is the code just past '9', so this accepts exactly '0' through '9'.
                return '0' <= ch && ch < 58;
            }
        }
    }
}
