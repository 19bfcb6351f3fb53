/*
 * Holds one key code and its shift state, and records which constructor built it. nullArg is set
 * only by the Object overload and boolArg only by the boolean one, so at most one flag is true.
 */
package app.keyboard;

public final class MappedKey {

    public final int keyCode;
    public final boolean shifted;

    public final boolean nullArg;
    public final boolean boolArg;

    public MappedKey(int keyCode) {
        this.keyCode = keyCode;
        this.shifted = false;
        this.nullArg = false;
        this.boolArg = false;
    }

    public MappedKey(int keyCode, boolean shifted) {
        this.keyCode = keyCode;
        this.shifted = shifted;
        this.nullArg = false;
        this.boolArg = true;
    }

    /**
     * The Object value is not stored; passing null selects this overload, since no other one
     * accepts it.
     */
    public MappedKey(int keyCode, Object nullArg) {
        this.keyCode = keyCode;
        this.shifted = false;
        this.nullArg = true;
        this.boolArg = false;
    }

    // the int argument only selects this shifted variant
    public MappedKey(int keyCode, int shiftMarker) {
        this.keyCode = keyCode;
        this.shifted = true;
        this.nullArg = false;
        this.boolArg = false;
    }
}
