package app.common

import app.computerlist.ListenerRegistry

import config.AppConfig

import session.ConnectionManager

/**
 * The older app's home navigation state, in untyped fields: cache is the screen shown (a
 * ResumableScreen), paint the DefaultTab, blendMode the tablet section's view id and pending the
 * NavigationActivity listeners (a ListenerRegistry). resetState signs out.
 */
class PaintState {
    @JvmField
    var blendMode = 0

    @JvmField
    var paint: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    var pending: Any? = null

    companion object {
        @JvmField
        var instance: PaintState? = null

        @JvmStatic
        fun resetState(keepSignedIn: Boolean?) {
            LoginController.getInstance()
            // The user id is read before the shared state is cleared and is then handed to logout.
            val userId = AppConfig.getInstance().userId as String

            val defaultTab = DefaultTab.kMyComputers
            getInstance().apply {
                cache = null
                // -1: no tablet section chosen.
                blendMode = -1
                paint = defaultTab
                (pending as ListenerRegistry).clear()
            }

            ActivityHost.getInstance().refresh()
            LoginController.logout(keepSignedIn, userId)

            ConnectionManager.getInstance().prepare()

            ActivityHost.getInstance().refresh()

            // Reset again after logout and connection preparation, so anything those calls stored
            // in the shared instance is cleared as well.
            getInstance().apply {
                cache = null
                blendMode = -1
                paint = defaultTab
                (pending as ListenerRegistry).clear()
            }

            TaggedDispatcher.getInstance().reset()
        }

        @JvmStatic
        fun getInstance(): PaintState {
            // The lock is taken only while the instance is still null, and the second check stops
            // two threads from each creating one. These defaults match what resetState restores.
            if (instance == null) {
                synchronized(PaintState::class.java) {
                    if (instance == null) {
                        instance = PaintState().apply {
                            paint = DefaultTab.kMyComputers
                            cache = null
                            pending = ListenerRegistry()
                            blendMode = -1
                        }
                    }
                }
            }

            return instance!!
        }
    }
}
