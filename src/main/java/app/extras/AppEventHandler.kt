/*
 * Multipurpose handler whose kind decides what target holds and which branch of accept runs. Kind
 * 5 wraps a ContentInfo.Builder that setLinkUri, setFlags, setExtras and build all cast to. Kind 6
 * holds a window insets controller. Kinds built through the int constructor, other than 3 and 10,
 * hold the map that addInitializer and buildInitializers use. In accept, kind 9 reacts to network
 * availability, 4 to monitor lists, 11 to session events, and any other kind to media session
 * states. Calling a method that does not match the target's type fails with ClassCastException.
 */
package app.extras

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsetsController
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.ViewModelInitializer
import app.logging.FlowGlobals
import app.logging.LogHelper
import app.messages.NodeHolder
import app.polaris.main.DevicesViewModel
import app.reactive.Reporter
import app.session2.JsonTokenSentinel
import app.session2.SessionError
import app.session2.SessionEvent
import app.session3.MediaSessionController
import app.session3.SessionEvent as SessionMediaState
import app.session3.SessionKind
import app.session3.SessionManager
import app.session3.SessionType
import app.session3.SpeakerOnState
import app.session3.TimedAccess
import app.viewmodel.ViewModelFactory
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment
import kotlin.reflect.KClass
import org.json.JSONObject
import protocol.Monitor

class AppEventHandler(
    var target: Any?,
    val kind: Int,
) : Reporter<Any> {
    // region constructors

    constructor(kind: Int) : this(null, kind) {
        // Kind 3 keeps target null and 10 stores mutableStateOf(false). Every other kind starts with an
        // empty map, which addInitializer and buildInitializers expect.
        when (kind) {
            3 -> Unit
            10 -> target = mutableStateOf(false)
            else -> target = LinkedHashMap<Any?, Any?>()
        }
    }

    constructor(view: View) : this(null, 6) {
        // ViewCompat picks the WindowInsetsController path on API 30 and later, the legacy one
        // before.
        target = ViewCompat.getWindowInsetsController(view)
    }

    constructor(controller: WindowInsetsController) : this(null, 6) {
        target = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(controller)
    }

    constructor(data: ClipData, source: Int) : this(ContentInfo.Builder(data, source), 5)

    // endregion

    fun setLinkUri(uri: Uri) {
        // The builder methods mutate the one shared builder, so they must run before build to take
        // effect.
        val builder = target as ContentInfo.Builder
        builder.setLinkUri(uri)
    }

    override fun accept(value: Any) {
        when (kind) {
            9 -> {
                val isNetworkAvailable = value as Boolean
                // False is ignored; only true triggers a socket connection.
                if (isNetworkAvailable) (target as DevicesViewModel).connectCdsSocket()
                return
            }
            4 -> {
                // Monitor list is read from the flatbuffer table fields at vtable offsets 4, 10 and 8
                val it = value as NodeHolder
                val s = target as RemoteControlFragment
                val tempMonitorsList = s.monitors
                tempMonitorsList.clear()
                // FlatBuffers vector length: the field offset plus the table position locates a
                // relative pointer to the vector, whose first int is its length. An absent field
                // yields 0.
                val listLength = it.offset(4).let { o ->
                    if (o != 0) {
                        val p = o + it.position
                        it.buffer.getInt(p + it.buffer.getInt(p))
                    } else {
                        0
                    }
                }
                // The loop runs only when field 4 exists, so the lookup below is never null and
                // the !! cannot throw.
                for (i1 in 0 until listLength) {
                    val p1 = it.offset(4)
                    val p2 = if (p1 != 0) {
                        val p2 = p1 + it.position
                        // Element i sits 4 + 4*i bytes past the vector start, since the length
                        // comes first. For example, i = 2 reads at vector start + 12, then follows
                        // that relative offset to the Monitor table.
                        val p3 = i1 * 4 + p2 + it.buffer.getInt(p2) + 4
                        Monitor().__assign(p3 + it.buffer.getInt(p3), it.buffer)
                    } else {
                        null
                    }
                    tempMonitorsList.add(p2!!)
                }

                // Missing index fields default to 0.
                val p2 = it.offset(10)
                s.selectedMonitorIndex =
                    when {
                        p2 != 0 -> it.buffer.getInt(p2 + it.position)
                        else -> 0
                    }

                val p3 = it.offset(8)
                val activeMonitorIndex =
                    when {
                        p3 != 0 -> it.buffer.getInt(p3 + it.position)
                        else -> 0
                    }

                // The switch button is shown only for more than one monitor, and visibility is set
                // only when it must change. Two monitors while GONE or INVISIBLE gives VISIBLE;
                // one monitor while VISIBLE or INVISIBLE gives GONE.
                if (s.binding.imgBtnSwitchMonitor.visibility != View.VISIBLE && s.monitors.size > 1) {
                    s.binding.imgBtnSwitchMonitor.visibility = View.VISIBLE
                } else if (s.binding.imgBtnSwitchMonitor.visibility != View.GONE && s.monitors.size <= 1) {
                    s.binding.imgBtnSwitchMonitor.visibility = View.GONE
                }

                // Runs after the list and selected index are updated, so settings see the new
                // values.
                s.syncMonitorsToSettings()
            }
            11 -> {
                val p1 = value as SessionEvent
                val mediaSessionController = target as MediaSessionController

                // Errors push SessionKind.LOCAL to permissionStates. Other events stop playout
                // only for the JsonTokenSentinel instance, and only while the current state is not
                // SpeakerOnState.
                if (p1 is SessionError) {
                    mediaSessionController.permissionStates.onNext(SessionKind.LOCAL)
                } else {
                    val p1 = p1 == JsonTokenSentinel.INSTANCE && mediaSessionController.sessionStatesCopy.value !is
                        SpeakerOnState
                    if (p1) {
                        mediaSessionController.stopPlayout(false)
                    }
                }
            }
            else -> {
                val sessionMediaState = value as SessionMediaState
                val manager = target as SessionManager
                val flow = FlowGlobals.bufferFlow
                LogHelper.log("Session", "Media Session State: $sessionMediaState")
                // LOCAL ends the session. TimedAccess sets startEpochSecond from its deadline only
                // in Unattended mode. Any other state is only logged.
                when {
                    sessionMediaState != SessionKind.LOCAL -> {
                        when {
                            sessionMediaState is TimedAccess &&
                                manager.sessionMode == SessionType.Unattended
                            -> {
                                manager.startEpochSecond = sessionMediaState.deadline
                            }
                        }
                    }
                    else -> {
                        manager.requestEnd()
                    }
                }
            }
        }
    }

    fun build(): ContentInfoCompat {
        val it = target as ContentInfo.Builder
        return ContentInfoCompat.toContentInfoCompat(it.build())
    }

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        @Suppress("UNCHECKED_CAST")
        val target = target as LinkedHashMap<KClass<*>, ViewModelInitializer<*>>
        // Each class may be registered once; a second call for it throws IllegalArgumentException.
        require(!target.containsKey(clazz)) {
            "A `initializer` with the same `clazz` has already been added: ${clazz.qualifiedName}."
        }
        target[clazz] = ViewModelInitializer(clazz.java, initializer)
    }

    fun setFlags(flags: Int) {
        val params = target as ContentInfo.Builder
        params.setFlags(flags)
    }

    fun buildInitializers(): ViewModelFactory {
        // The LinkedHashMap keeps registration order, so the factory gets initializers in the
        // order addInitializer was called.
        val initializers =
            (target as LinkedHashMap<*, ViewModelInitializer<*>>)
                .values.toTypedArray()
        return ViewModelFactory(*initializers)
    }

    fun setExtras(bundle: Bundle) {
        (target as ContentInfo.Builder).setExtras(bundle)
    }

    companion object {
        @JvmStatic
        fun buildEventJson(params: Bundle, name: String): String {
            // Result holds the name and a parameters object copied from the bundle; for example,
            // name open with a=1 gives name open and parameters {a:1}. A key whose value is null
            // is left out, since JSONObject.put removes the mapping for null.
            val json = JSONObject()
            val jsonParams = JSONObject()
            for (key in params.keySet()) {
                jsonParams.put(key, params[key])
            }
            json.put("name", name)
            json.put("parameters", jsonParams)
            return json.toString()
        }
    }
}
