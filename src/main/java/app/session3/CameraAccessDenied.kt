/*
 * Session state recording denied camera access, with the end user's optional OS family.
 */
package app.session3

data class CameraAccessDenied(val  endUserOsFamily : String?) : OpenableState(true, true)
