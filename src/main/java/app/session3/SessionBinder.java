/*
 * Android Binder subclass with no members of its own.
 */
package app.session3;

import android.os.Binder;

public final class SessionBinder extends Binder {
}
