package app.keyboard

import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import app.session3.SessionManager
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment
import com.rallaro.polaris.session.protocol.AppletType
import com.mivilin.mediaclientlibjava.IVideoFrameSink
import events.KeyStateEvent
import protocol.FullRefresh
import protocol.InputMessage
import protocol.InputPayload
import protocol.MonitorSelection
import protocol.MouseEvent
import protocol.TouchEvent

/**
 * Turns the remote-control screen's keys, mouse and touch input into the endpoint messages
 * (src/main/fbs/remote_control.fbs) that the session's media controller sends to the host. Keys
 * travel as Windows virtual-key codes and go out in the host's key codes (CodeTables.primaryTable);
 * Shift, Ctrl, Alt and Win/Cmd stay latched between a down and its up, and buildModifierFlags
 * reports them (0x10 Meta, 0x20 Shift, 0x40 Ctrl, 0x80 Alt).
 */
class RemoteControlInputController(val session: SessionManager) {

    /** The remote-control screen while its view exists. */
    var fragment: RemoteControlFragment? = null
        private set

    /** Offset of the virtual cursor's hotspot from its view, set from the cursor size. */
    var offsetX = 0.0f
    var offsetY = 0.0f

    private var modifierFlags = 0

    val appletType: AppletType
        get() = session.appletType

    val isSessionActive: Boolean
        get() = session.isActive

    /** The latest remote-control state of the media session (IdleState while control is granted). */
    val connectionState: Any?
        get() = session.sessionKeeper.remoteControlStates.value

    /**
     * The screen also takes the media session's video frames while its view exists. A screen whose
     * view goes (null) lets go only of itself: shown again (remote control resumed), the new screen
     * attaches before the old screen's view is destroyed.
     */
    fun attachFragment(fragment: RemoteControlFragment?) {
        val heldView = this.fragment?.viewLifecycleOwnerLiveData?.value
        if (fragment == null && heldView?.lifecycle?.currentState != Lifecycle.State.DESTROYED) return
        this.fragment = fragment
        session.sessionKeeper.remoteControlFragment = fragment
        session.sessionKeeper.onVideoFrameSinkChange(fragment?.let { IVideoFrameSink(it::onFrame) })
    }

    fun buildModifierFlags(): Int = modifierFlags

    /** Presses a modifier that is up, or releases one that is down. */
    fun toggleModifier(flag: Int) {
        val virtualKey = MODIFIER_KEYS[flag] ?: return
        sendKey(virtualKey, modifierFlags and flag == 0)
    }

    /** A key going down or up, by its virtual-key code. */
    fun sendKey(virtualKey: Int, down: Boolean) {
        MODIFIER_KEYS.entries.firstOrNull { it.value == virtualKey }?.let {
            modifierFlags = if (down) modifierFlags or it.key else modifierFlags and it.key.inv()
        }
        val keyCode = CodeTables.primaryTable[virtualKey] ?: virtualKey.toShort()
        send(5, KeyStateEvent().also {
            it.keyCode = keyCode
            it.releaseFlag = (if (down) 0 else 1).toByte()
        })
    }

    /** A key pressed and released. */
    fun sendKeyPress(virtualKey: Int) {
        sendKey(virtualKey, true)
        sendKey(virtualKey, false)
    }

    /** A typed key: action 1 down, 0 up; the character it types (0 for none) and the modifiers held. */
    fun sendKeyEvent(action: Int, virtualKey: Int, unicode: Int, modifiers: Int) {
        send(1, protocol.KeyEvent().also {
            it.action = action.toByte()
            it.keyCode = virtualKey
            it.unicode = unicode
            it.modifiers = modifiers
        })
    }

    /**
     * A mouse event: button 0 move, 1/2 left down/up, 4/5 right down/up, 10 wheel; x and y from -1
     * to 1 across the remote screen.
     */
    fun sendMouseEvent(button: Byte, x: Float, y: Float, wheel: Int, relative: Boolean) {
        send(2, MouseEvent().also {
            it.button = button
            it.x = x
            it.y = y
            it.wheel = wheel
            it.relative = relative
        })
    }

    /** A touch at a point of the remote screen, in its pixels; the actions are those of sendMouseEvent. */
    fun sendTouchEvent(action: Byte, x: Float, y: Float) {
        send(3, TouchEvent().also {
            it.action = action
            it.x = x
            it.y = y
        })
    }

    fun selectMonitor(monitorId: Int) {
        send(4, MonitorSelection(monitorId))
    }

    /** Ctrl+Alt+Del, which the host cannot be sent as keys. */
    fun sendFullRefresh() {
        send(6, FullRefresh())
    }

    /**
     * The device's back key (and the toolbar's leave button, which goes through it): an open
     * settings panel closes; otherwise the key is not used here and the session screen asks
     * whether to end the session.
     */
    fun handleBackKey(): Boolean {
        val fragment = fragment ?: return false
        if (fragment.binding.rcSettingsRelativeLayoutContainer.visibility != View.VISIBLE) return false
        fragment.toggleSettingsPanel()
        return true
    }

    /** A key from the soft keyboard's text field, sent when it maps to a virtual key. */
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = relayKey(event, true)

    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = relayKey(event, false)

    private fun relayKey(event: KeyEvent, down: Boolean): Boolean {
        val translated = KeyEventTranslator(event)
        if (!translated.normalKey || translated.mappedKeyCode == 0) return false
        sendKey(translated.mappedKeyCode, down)
        return true
    }

    private fun send(type: Int, payload: InputPayload) {
        session.sessionKeeper.sendRemoteControlEvent(InputMessage(type.toByte(), payload))
    }

    private companion object {
        /** Modifier flag to the virtual key that holds it. */
        val MODIFIER_KEYS = mapOf(0x10 to 91, 0x20 to 16, 0x40 to 17, 0x80 to 18)
    }
}
