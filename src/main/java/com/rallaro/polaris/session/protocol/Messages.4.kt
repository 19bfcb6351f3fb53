package com.rallaro.polaris.session.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.logging.LogHelper

/**
 * Protocol messages exchanged with the backend.
 */
internal class Messages {
  sealed class FromBackend {

    companion object {
      /**
       * Parse message to [FromBackend].
       * @return the parsed message, or null if it cannot be deserialized
       */
      fun parseMessage( message: String): FromBackend? = try {
        // Only IllegalArgumentException is caught, which covers kotlinx SerializationException;
        // anything else the deserializer throws reaches the caller.
        deserializer.deserialize(message)
      } catch (exception: IllegalArgumentException) {
        LogHelper.logError("Messages", "Deserialization error: ", exception)
        null
      }

      private val deserializer = BackendMessageDeserializer()
    }

    sealed class SessionEvent : FromBackend() {

      @Serializable
      data class ChatMessageReceived(
        @SerialName("Source")
        val source: String,
        @SerialName("Message")
        val message: String,
        @SerialName("Time")
        val time: String
      ) : SessionEvent()

      /**
       * Only "AppletType" may be missing, and then it becomes Unknown. Any other absent field
       * fails deserialization, so parseMessage returns null.
       */
      @Serializable
      data class ClientConnected(
        @SerialName("AppletType")
        val appletType: AppletType = AppletType.Unknown,
        @SerialName("ClientInfo")
        val clientInfo: ClientInfo,
        @SerialName("SessionId")
        val sessionId: String,
        @SerialName("IsInServiceMode")
        val isInServiceMode: Boolean,
        @SerialName("Time")
        val time: String
      ) : SessionEvent()
    }
  }
}
