/*
 * A session event carrying an ErrorCode and a message.
 */
package app.session2

import com.mivilin.mediaclientlibjava.ErrorCode

data class SessionError(val code: ErrorCode, val message: String) : SessionEvent()
