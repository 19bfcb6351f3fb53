package chat

/** The session's chat, as a reply from the notification reaches it. */
interface ChatSession {
    /** Whether the session offers chat. */
    val isChatEnabled: Boolean

    /** The id chat messages are sent under, or null without a session. */
    val chatId: String?

    /** Sends a message to the backend; false when it could not be sent. */
    fun sendToBackend(message: String): Boolean
}
