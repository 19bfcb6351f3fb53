package app.connection

import android.text.method.PasswordTransformationMethod
import android.view.View
import com.google.android.material.datepicker.MaterialDatePicker
import com.rallaro.R
import com.rallaro.polaris.attended.SessionActivity
import com.rallaro.polaris.settings.SettingsFragment
import app.update.ActivitySessionBinding

/**
 * The type of target depends on kind; each branch casts it, so a mismatched pair throws
 * ClassCastException.
 */
class ClickHandler(val target:Any, val kind:Int) : View.OnClickListener {
    override fun onClick(p0: View?) {

        when (kind) {
            0 -> {
                (target as SessionActivity).navController.navigate(R.id.action_global_endSessionDialog, null)
            }

            1 -> {
                val settingsFragment = target as SettingsFragment
                settingsFragment.onboardingBalloon?.dismiss()
                // Dropping the reference after dismissing makes a repeated click a no-op.
                settingsFragment.onboardingBalloon = null
            }

            2 -> {
                val materialDatePicker = target as MaterialDatePicker<*>
                materialDatePicker.V0.isEnabled = materialDatePicker.p().m()

                materialDatePicker.T0.toggle()
                // Flips I0 between 1 and 0; any value other than 1, such as 0 or 2, becomes 1.
                materialDatePicker.I0 =
                    if (materialDatePicker.I0 == 1) 0 else 1
                materialDatePicker.t(materialDatePicker.T0)
                materialDatePicker.s()
            }

            3 -> {
                val textInputLayout = target as com.google.android.material.textfield.c_2
                val editText = textInputLayout.i
                if (editText != null) {
                    editText.text?.clear()
                    textInputLayout.q()
                }

            }

            4 -> {
                (target as com.google.android.material.textfield.h_2).u()

            }

            5 -> {
                val textInputLayout = target as com.google.android.material.textfield.r_2

                val editText = textInputLayout.f
                editText?.let {
                    // The cursor position is read before the transformation changes and is
                    // restored afterwards.
                    val selectionEnd = it.selectionEnd
                    val transformationMethod = textInputLayout.f?.transformationMethod
                    // Toggles masking: an existing password transformation is removed, and
                    // anything else, including none, becomes masked.
                    textInputLayout.f?.transformationMethod = if (transformationMethod != null && transformationMethod is PasswordTransformationMethod) {
                        null
                    } else {
                        PasswordTransformationMethod.getInstance()
                    }
                    // A negative selection end means there is no cursor, so nothing is restored.
                    if (selectionEnd >= 0) {
                        textInputLayout.f?.setSelection(selectionEnd)
                    }
                    textInputLayout.q()

                }
            }

            6 -> {
                val snackBar = target as com.google.android.material.snackbar.b_2
                snackBar.a(3)

            }

            else -> {
                val activitySessionBinding = target as ActivitySessionBinding
                // The Lazy is resolved here, on the first click, if it wasn't already.
                val unrestrictedView = (activitySessionBinding.updateManager as Lazy<*>).value
                    as com.google.android.play.core.appupdate.f_2
                unrestrictedView.a()

            }

        }
    }

}
