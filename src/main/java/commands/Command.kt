package commands

/** A command the session has sent on the user's behalf, published for the screens. */
sealed class Command

/** Service mode (admin credentials) was requested from the end user's device. */
object ServiceModeRequested : Command()
