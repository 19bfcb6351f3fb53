/*
 * Helpers for the soft keyboard and the special key toolbar of a RemoteControlFragment.
 * setToolbarChecked keeps the toggle button and the panel in step, while hideKeyboard and
 * showKeyboard drive the InputMethodManager for the InputConnectionRelayer and note the request in
 * keyboardVisible.
 */
package app.keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.rallaro.polaris.remotecontrol.ui.InputConnectionRelayer
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment
import device.DeviceUtils

class SoftKeyboardHelper {



  companion object {
    /**
     * binding must be non-null, or it throws. The toggle and the toolbar visibility are set
     * together so they match; GONE also frees the layout space.
     */
    fun setToolbarChecked(fragment: RemoteControlFragment, checked: Boolean){
      val visibility = if (checked) View.VISIBLE else View.GONE
      val toolbarLayout = fragment.binding.specKeyPanelContainerLinearLayout

      fragment.binding.tbtnSpecKeys.isChecked = checked
      toolbarLayout.visibility = visibility
    }
  }


  var pendingFocus = false
  /**
   * Set by these methods from the request made, not read back from the input method.
   */
  var keyboardVisible = false

  fun hideKeyboard(relayer: InputConnectionRelayer) {
      val imm = relayer.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(relayer.windowToken,0, null)
      keyboardVisible = false
      System.currentTimeMillis()
  }

  fun showKeyboard(relayer : InputConnectionRelayer) {
    // With a hardware keyboard attached, nothing happens and keyboardVisible keeps its value.
    if (DeviceUtils.hasHardwareKeyboard(relayer.context))
      return

    val imm = relayer.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Focus comes first because the input method shows only for the focused view.
    relayer.requestFocus()

    relayer.performClick()
    imm.showSoftInput(relayer, 0)
    keyboardVisible = true
    System.currentTimeMillis()
  }
}
