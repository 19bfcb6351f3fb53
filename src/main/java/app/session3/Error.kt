/*
 * Session state pairing a title with a reason; SessionMessageHandler fills both from string
 * resources.
 */
package app.session3

data class Error(val title: String, val reason: String) : SessionState(3)
