package controlstate

import app.session3.RemoteControlState
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment

/** The latest remote-control state, and the fragment that shows it (Dispatcher kind 4). */
class RemoteControlStateHolder {
    var state: RemoteControlState? = null
    var fragment: RemoteControlFragment? = null
}
