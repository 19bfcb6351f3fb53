/*
 * Defines the messages the session protocol receives from the backend, each a subclass of
 * FromBackend that fixes its MessageType tag in its constructor call so receivers can branch on
 * it. Secondary constructors build a ResponseBase from ResultType.Succeeded's value plus an
 * optional request-id error, so callers supply only the payload. Some types, such as
 * GenericErrorMessage, stand outside FromBackend and carry no tag.
 */
package com.rallaro.polaris.session.protocol

class Messages {

  /**
   * Sealed, so a when over FromBackend subtypes can be checked for exhaustiveness.
   */
  sealed class FromBackend(val messageType: MessageType)

  // COMMON
  data class GenericErrorMessage(val errorNo: Int, val errorType: String) {
    /**
     * For example, errorNo 5 with errorType "Timeout" gives "Data Error: 5 Timeout".
     */
    fun readableErrorMessage() = "Data Error: $errorNo $errorType"
  }

  data class MessageSdkIdentification(val protocolVersion: Int, val apiVersion: Int)

  data class MessageError(val errorId: Int, val severity: Int, val message: String?) :
    FromBackend(MessageType.Error) {
    /**
     * A null message is printed as the text null by the string template, as in "Error 7: (2)
     * null".
     */
    fun readableErrorMessage() = "Error $errorId: ($severity) $message"
  }

  // LOGIN
  data class MessageLogin(val credentials: String) : FromBackend(MessageType.Login)

  data class MessageLogout(val rb: ResponseBase) : FromBackend(MessageType.Logout) {
    /**
     * The result code is always Succeeded, even when requestIdError is non-null.
     */
    constructor(requestIdError: Data.Error?) : this(
      ResponseBase(
        ResultType.Succeeded.value,
        requestIdError
      )
    )
  }

  // LIST USER GROUPS
  data class MessagesListGroups(val groups: List<GroupItem>) : FromBackend(MessageType.ListUserGroups)

  data class MessageLoginErrorResponseConfigurationInfremental(
    val errorCode: Int?,
    val errorMessage: String?,
    val validationStatus: LoginValidationStatus?
  ) : FromBackend(MessageType.Incremental)

  // SESSION JOIN
  data class MessageJoinedSessionResponse(
    val jsonSession: JsonSession,
    val jsonServer: JsonServer,
    val rb: ResponseBase
  ) : FromBackend(MessageType.JoinedSession) {
    /**
     * The server part falls back to a JsonServer built with its no-argument constructor.
     */
    constructor(
      json: JsonSession,
      requestIdError: Data.Error?
    ) : this(
      json,
      JsonServer(),
      ResponseBase(ResultType.Succeeded.value, requestIdError)
    )
  }

  // TECHNICIAN PRIVATE SESSION CREATE
  data class MessageTechnicianPrivateSession(
    val jsonSession: JsonSession,
    val rb: ResponseBase
  ) : FromBackend(MessageType.CreatePrivateSession) {

    /**
     * A null session becomes JsonSession.NULL_JSON_SESSION, so jsonSession is never null.
     */
    constructor(session: JsonSession?, requestIdError: Data.Error?) : this(
      session ?: JsonSession.NULL_JSON_SESSION,
      ResponseBase(ResultType.Succeeded.value, requestIdError)
    )
  }

  // PIN DEFINITION
  data class MessageGeneratePin(val value: String, val rb: ResponseBase) : FromBackend(MessageType.Pin) {
    /**
     * A null jsonFields.value becomes an empty string.
     */
    constructor(jsonFields: JsonFields, rb: ResponseBase) : this(jsonFields.value ?: "", rb)
  }

  /**
   * This, MessageTransferSessionCompleteInfremental and
   * MessageLoginErrorResponseConfigurationInfremental share MessageType.Incremental, so consumers
   * must tell them apart by class rather than by messageType.
   */
  data class MessageSetSessionNameCompleteInfremental(val listItemId: String) :
    FromBackend(MessageType.Incremental)

  data class MessageTransferSessionCompleteInfremental(val data: Data) : FromBackend(MessageType.Incremental)

  // SESSION EVENT
  data class MessageSessionEvent(val data: Data) : FromBackend(MessageType.SessionEvent)

  // CUSTOMER UPDATE
  class MessageCustomerUpdated: FromBackend(MessageType.CustomerUpdated)

  // BACKEND CRASH
  class MessageBackendCrashed: FromBackend(MessageType.BackendCrashed)

  data class MessageCommandSent(val data: Data) : FromBackend(MessageType.CommandSent)

  data class MessageLoggerConfigResolved(val data: Data) : FromBackend(MessageType.LoggerConfigResolved)

  data class MessageLoggerConfig(val data: Data) : FromBackend(MessageType.LoggerConfig)

  data class MessageCrashDump(val data: Data) : FromBackend(MessageType.CrashDump)

  /**
   * Unlike the classes above, this one has its own MessageType entry rather than Incremental.
   */
  data class MessageDeviceAccessPendingInfoInfremental(val data: Data) : FromBackend(MessageType.DeviceAccessPendingInfoInfremental)

  data class MessageUserGroupItemSettingsInfremental(val data: Data) : FromBackend(MessageType.UserGroupItemSettingsInfremental)

  data class MessageLoggerConfigUpdate(val data: Data) : FromBackend(MessageType.LoggerConfigUpdate)
    
}
