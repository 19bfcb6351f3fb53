package app.remotecontrol

import android.media.AudioManager
import android.os.Build
import android.view.ScrollFeedbackProvider
import android.view.View
import android.view.autofill.AutofillManager
import androidx.appcompat.widget.SearchView
import androidx.collection.MutableLongList
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import app.session3.IdleState
import app.session3.RemoteControlState
import app.session3.SessionManager
import app.session3.SpeakerOnState
import app.session3.SpeakerState
import com.seltaren.foundation.colException.COLException
import com.rallaro.R
import com.rallaro.polaris.MainActivity
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment
import app.hosts.HostAdapter
import app.reactive.Reporter
import controlstate.RemoteControlStateHolder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Shared implementation for several small callbacks; [kind] selects which
 * behaviour applies and [target] holds the object it works on.
 */
class Dispatcher : Reporter<Any>, ViewBinding, SearchView.OnQueryTextListener {
  /**
   * Each constructor below fixes this code: 11 for the SHA-1 digest, 3 for the layout root, 5 for
   * scroll feedback and 2 for the long list, while the two-argument constructor takes any code,
   * such as the 4, 9 and 8 that accept and onQueryTextChange rely on.
   */
  @JvmField
  val kind: Int

  /**
   * Its runtime type depends on kind, and each method casts it unchecked, so calling a method
   * meant for another kind throws ClassCastException.
   */
  @JvmField
  val target: Any?

  constructor(target: Any?, kind: Int) {
    this.kind = kind
    this.target = target
  }

  /**
   * reset2 and update2 work on the digest made here, and a missing SHA-1 provider surfaces as
   * COLException wrapping the original exception.
   */
  constructor() {
    kind = 11
    target = try {
      MessageDigest.getInstance("SHA-1")
    } catch (e: NoSuchAlgorithmException) {
      throw COLException(this, "Cannot create sha1 message digest", e)
    }
  }

  /**
   * Only root is kept, for getRoot; stateView is accepted but not stored.
   */
  constructor(root: ConstraintLayout, stateView: ComposeView) {
    kind = 3
    target = root
  }

  constructor(view: NestedScrollView) {
    kind = 5
    // ScrollFeedbackProvider is used only on API 35 and later; before, there is none.
    target = if (Build.VERSION.SDK_INT >= 35) {
      ScrollFeedbackProvider.createProvider(view)
    } else {
      null
    }
  }

  /**
   * The array is copied before loading, so later writes to the caller's array do not reach the
   * list; for example [5, 7] gives a list of size 2 holding 5 then 7, while null gives an empty
   * list with initial capacity 16.
   */
  constructor(elements: LongArray?) {
    kind = 2
    target = if (elements != null) {
      val copy = elements.copyOf()
      MutableLongList(copy.size).apply { addAll(size, copy) }
    } else {
      MutableLongList(16)
    }
  }

  fun notifyVisibilityChanged(view: View, virtualId: Int, isVisible: Boolean) {
    (target as AutofillManager).notifyViewVisibilityChanged(view, virtualId, isVisible)
  }

  /**
   * Kinds 4 and 9 react to remote-control and speaker state; every other kind treats o as a Long
   * and ends the session.
   */
  override fun accept(o: Any) {
    when (kind) {
      4 -> {
        val state = o as RemoteControlState
        val holder = target as RemoteControlStateHolder
        holder.state = state
        // The state is stored in the holder even when no fragment is attached, so only the cover
        // update is skipped.
        val fragment: RemoteControlFragment? = holder.fragment
        if (fragment != null) {
          if (state is IdleState) {
            fragment.binding.inputConnectionRelayerCover.visibility = View.VISIBLE
          } else {
            fragment.binding.inputConnectionRelayerCover.visibility = View.GONE
          }
        }
      }
      9 -> {
        val state = o as SpeakerState
        val fragment = target as RemoteControlFragment
        // Volume keys follow the speaker: call volume when on, system volume when off.
        if (state is SpeakerOnState) {
          fragment.binding.imgBtnSpeaker.setImageResource(R.drawable.toolbar_speaker_on)
          fragment.requireActivity().volumeControlStream = AudioManager.STREAM_VOICE_CALL
        } else {
          fragment.binding.imgBtnSpeaker.setImageResource(R.drawable.toolbar_speaker_off)
          fragment.requireActivity().volumeControlStream = AudioManager.STREAM_SYSTEM
        }
      }
      else -> {
        // A non-Long value fails this cast before terminate runs; the number itself is not used.
        o as Long
        (target as SessionManager).terminate()
      }
    }
  }

  fun hideView(view: View) {
    // A detached view keeps its visibility.
    if (view.parent != null) {
      view.visibility = View.GONE
    }
  }

  fun reset2() {
    (target as MessageDigest).reset()
  }

  /**
   * Note the argument order: the byte count comes first, and the digest reads bytes 0 until size,
   * so size must lie within bytes.
   */
  fun update2(size: Int, bytes: ByteArray) {
    (target as MessageDigest).update(bytes, 0, size)
  }

  /** Kind 8, MainActivity's search field: the text typed filters the device list by name. */
  override fun onQueryTextChange(newText: String?): Boolean {
    val activity = target as MainActivity
    activity.searchQuery = newText ?: ""
    (activity.hostListRecyclerView.adapter as? HostAdapter)?.filter(activity.searchQuery)
    return true
  }

  /**
   * Returning false leaves submit handling to SearchView's default behaviour.
   */
  override fun onQueryTextSubmit(query: String?): Boolean = false

  /**
   * Only a kind 3 instance holds a ConstraintLayout here.
   */
  override fun getRoot(): View {
    return target as ConstraintLayout
  }
}
