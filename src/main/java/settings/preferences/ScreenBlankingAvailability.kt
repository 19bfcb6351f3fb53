package settings.preferences

import app.session3.IdleState
import app.session3.RemoteControlState
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Combiner for combineLatest. It is true only when remote control is idle and admin mode is
 * enabled, and any other pair gives false. Used with kind 2, a false result disables the admin
 * mode switch.
 */
object ScreenBlankingAvailability : BiFunction<RemoteControlState, AdminModeState, Boolean> {
    override fun apply(remoteControlState: RemoteControlState, adminModeState: AdminModeState) =
            (remoteControlState is IdleState) && (adminModeState is AdminModeEnabled)
}
