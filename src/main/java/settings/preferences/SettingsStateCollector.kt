package settings.preferences

import app.keyhandler.NotificationParams
import app.telemetry.MultiTaskHandler
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment
import io.reactivex.rxjava3.core.Observable as Flowables

class SettingsStateCollector(val fragment: RCSettingsFragment) {
    /**
     * Subscribes the fragment's preferences to session state streams and adds each subscription to
     * fragment.disposable. The reboot preference is wired only if visible and screen blanking only
     * if the account has the "screen-blanking" capability. Admin mode is wired whenever its
     * preference exists. Blanking and admin mode each get two subscriptions: one combined stream
     * sets whether the switch is enabled, and one raw stream updates its state.
     */
    fun collect() {
        with (fragment) {
            disposable.run {
                rebootPreference?.let {
                    // Visibility is checked once, at collect time.
                    if (it.isVisible) add(
                        session.sessionKeeper.remoteControlState.subscribe(MultiTaskHandler(
                        3, fragment, it)))
                }

                screenBlankingPreference?.let { preference ->
                    if (account.accountInfo?.capabilities?.contains("screen-blanking") == true) {
                        // combineLatest emits only after both sources have emitted once. After
                        // that it emits on each change of either source.
                        addAll(
                            Flowables.combineLatest(
                                session.sessionKeeper.remoteControlState, session.blankScreenState,
                                NotificationParams(fragment, 12)
                            ).subscribe(BlankScreenStateConsumer(fragment, preference, 0)),
                            session.blankScreenState.subscribe(BlankScreenStateConsumer(fragment,
                                preference, 1))
                        )
                    }
                }

                // Admin mode availability uses ScreenBlankingAvailability on the remote control
                // and admin mode states.
                adminModePreference?.let { adminModePreference ->
                    addAll(
                        Flowables.combineLatest(
                            session.sessionKeeper.remoteControlState,
                            session.adminModeState, ScreenBlankingAvailability
                        )
                        .subscribe(BlankScreenStateConsumer(fragment, adminModePreference, 2)),
                        session.adminModeState.subscribe(BlankScreenStateConsumer(fragment, adminModePreference, 3))
                    )
                }
            }
        }
    }
}
