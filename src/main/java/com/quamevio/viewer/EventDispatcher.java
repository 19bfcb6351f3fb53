/*
 * Routes one input command down a chain of BaseRemoteView handlers held in state, after acting on
 * it per the kind fixed at construction. For action 3, kind 0 moves the host renderer's cursor to
 * the raw point, and any other kind rewrites x, y and value from screen space into remote space.
 * Every other action is forwarded untouched.
 */
package com.quamevio.viewer;

import wa.BiometricHelper;
import app.ui2.BiometricCompatUtils;
import app.settings.BaseRemoteView;

public final class EventDispatcher extends BaseRemoteView {

    /**
     * Read as InputEventHandler2 when kind is 0 and as BiometricHelper otherwise; matches checks
     * it with assertNotNull on every command.
     */
    public Object target;
    public final int kind;

    public EventDispatcher(int targetKind) {
        super(1);
        this.kind = targetKind;
    }

    @Override
    public final boolean matches(InputCommand event) {
        // Both branches return true when no handler follows, otherwise the next handler's answer.
        switch (this.kind) {
            case 0: {
                Object obj = this.target;
                BiometricCompatUtils.assertNotNull((InputEventHandler2) obj);

                if (event.action == 3) {
                    InputEventHandler2 h = (InputEventHandler2) obj;
                    int ex = event.x;
                    int ey = event.y;
                    h.host.renderer.setCursorPosition(ex, ey);
                }
                BaseRemoteView next = (BaseRemoteView) this.state;
                return next == null || next.matches(event);
            }
            default: {
                Object obj2 = this.target;
                BiometricCompatUtils.assertNotNull((BiometricHelper) obj2);

                if (event.action == 3) {
                    // Map screen-space → remote-space for the current viewer.
                    BiometricHelper helper = (BiometricHelper) this.target;
                    int ex = event.x;
                    BiometricCompatUtils.assertNotNull((ViewSurface) helper.screen);
                    // Example: x 300, translateX 100, scale 2 gives 100; the int cast truncates.
                    event.x = (int) ((ex - ((JediScreen) helper.screen).renderer.getTranslateX())
                            / ((JediScreen) helper.screen).renderer.getScaleFactor());
                    BiometricHelper helper2 = (BiometricHelper) this.target;
                    int ey = event.y;
                    BiometricCompatUtils.assertNotNull((ViewSurface) helper2.screen);
                    event.y = (int) ((ey - ((JediScreen) helper2.screen).renderer.getTranslateY())
                            / ((JediScreen) helper2.screen).renderer.getScaleFactor());
                    BiometricHelper helper3 = (BiometricHelper) this.target;
                    int delta = event.value;
                    BiometricCompatUtils.assertNotNull((ViewSurface) helper3.screen);
                    // Magnitude is scaled before the sign is restored, so -5 at scale 2 becomes
                    // -2. The event is changed in place, so the next handler sees converted
                    // values.
                    int scaled = (int) (Math.abs(delta) / ((JediScreen) helper3.screen).renderer.getScaleFactor());
                    event.value = delta <= 0 ? -scaled : scaled;
                }
                BaseRemoteView next = (BaseRemoteView) this.state;
                return next == null || next.matches(event);
            }
        }
    }
}
