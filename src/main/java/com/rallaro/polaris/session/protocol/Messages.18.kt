package com.rallaro.polaris.session.protocol

private fun jsonString(value: String): String {
  val sb = StringBuilder(value.length)
  for (c in value) {
    when {
      c == '"' -> sb.append("\\\"")
      c == '\\' -> sb.append("\\\\")
      c < ' ' || c == '\u2028' || c == '\u2029' -> sb.append(String.format("\\u%04x", c.code))
      else -> sb.append(c)
    }
  }
  return sb.toString()
}

class Messages {

  sealed class ToBackend(val message: String) {
    class CreatePrivateSession(customerName: String = "") : ToBackend(
      """{"Type":"CreatePrivateSession","Payload": {"ConnectToCreatedSession":false,"SessionType":"Attended","CustomerName":"${jsonString(customerName)}","CustomFieldValues":{}}}"""
    )

    class ConnectToSession(sessionId: String, supportedFeatures: String) : ToBackend(
      """{"Type":"ConnectToSession","Payload":{"SessionId":"$sessionId","LastReceivedEventId":null,"SupportedFeatures":$supportedFeatures}}"""
    )

    class SetBlankScreen(sessionId: String, blanked: Boolean) : ToBackend(
      """{"Type":"CustomerCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"SetBlankScreen","Blanked":"$blanked"}}}"""
    )

    class DetachFromSession(sessionId: String) : ToBackend(
      """{"Type":"DetachFromSession","Payload":{"SessionId":"$sessionId"}}"""
    )

    class ChangeAccountingInfo(sessionId: String, accountingInfo: String) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"ChangeAccountingInfo","AccountingInfo":"${jsonString(accountingInfo)}"}}}"""
    )

    class Close(sessionId: String) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command": {"Type": "Close" } }}"""
    )

    class ChangeSessionNote(sessionId: String, sessionNote: String) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"ChangeSessionNote","SessionNote":"${jsonString(sessionNote)}"}}}"""
    )

    class CancelServiceModeElevation(sessionId: String) : ToBackend(
      """{"Type":"CustomerCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"CancelServiceModeElevation"}}}"""
    )

    sealed class RemoteAccessCommand {

      sealed class RemoteControl {
        class Start(sessionId: String) : ToBackend(
          """{"Type":"CustomerCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"StartRemoteControl"}}}"""
        )
        class Initiate(sessionId: String) : ToBackend(
          """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"Initiate","RemoteAccessType":"RemoteControl"}}}}"""
        )
      }

		sealed class Mobile {
        class Initiate(sessionId: String) : ToBackend(
          """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"Initiate","RemoteAccessType":""}}}}"""
        )
		}

		sealed class RemoteView {
        class Initiate(sessionId: String) : ToBackend(
          """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"Initiate","RemoteAccessType":"RemoteView"}}}}"""
        )
        class End(sessionId: String, peerId: String) : ToBackend(
          """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"End","RemoteAccessType":"RemoteView","PeerId":"$peerId"}}}}"""
        )
		}
		
        sealed class Annotation {
        class Start(sessionId: String) : ToBackend( 
          """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"Start","RemoteAccessType":"Annotation"}}}}"""
        )

        class End(sessionId: String) : ToBackend(
          """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"RemoteAccessCommand","Command":{"Type":"End","RemoteAccessType":"Annotation"}}}}"""
        )
		}

        class ForceProDeviceRemoteControl(sessionId: String) : ToBackend(
        """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"ForceProDeviceRemoteControl"}}}"""
      
      )
    }


    class GeneratePin(sessionId: String) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command": {"Type": "GeneratePin" } }}"""
    )

    class End(sessionId: String) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command": {"Type": "End", Source: "Technician" } }}"""
    )

    class ServiceModeRequest(sessionId: String, user: String, password: String) :
      ToBackend("""{"Type":"CustomerCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"ServiceModeRequest","AdminUser":"${jsonString(user)}","AdminPassword":"${jsonString(password)}"}}}""")

    class SetAutoAdminMode(sessionId: String, autoAdminMode: Boolean) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"SetAutoAdminMode","IsAutoAdminMode":"$autoAdminMode"}}}"""

    )

    class EndSession(sessionId: String) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"End","Source":"Technician"}}}"""
    )

    class SendChatMessage(sessionId: String, message: String) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"SendChatMessage","Message":"${jsonString(message)}"}}}"""
    )

    class SetCustomerName(sessionId: String, customerName: String) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"SetCustomerName","CustomerName":"${jsonString(customerName)}"}}}"""
    )

    class MessageToMSM(sessionId: String, messageToMSM: String) : ToBackend(
      """{ "Type":"SessionCommand", "Payload": { "SessionId":"$sessionId", "Command": { "Type": "MediaSessionCommand", "MediaCommand": { "Type": "MessageToMSM", "Message": "$messageToMSM" } } } }"""
    )

    class Reboot(sessionId: String, mode: RebootMode) : ToBackend(
      """{"Type":"SessionCommand","Payload":{"SessionId":"$sessionId","Command":{"Type":"Reboot","Mode":"${mode.name}"}}}"""
    )

  }

  sealed class FromBackend(val messageType: MessageType)

  // COMMON
  data class GenericErrorMessage(val errorNo: Int, val errorType: String) {
    fun readableErrorMessage() = "Data Error: $errorNo $errorType"
  }

  data class MessageSdkIdentification(val protocolVersion: Int, val apiVersion: Int)

  data class MessageError(val errorId: Int, val severity: Int, val message: String?) :
    FromBackend(MessageType.Error) {
    fun readableErrorMessage() = "Error $errorId: ($severity) $message"
  }

  // LOGIN
  data class MessageLogin(val credentials: String) : FromBackend(MessageType.Login)

  data class MessageLogout(val rb: ResponseBase) : FromBackend(MessageType.Logout) {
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

    constructor(session: JsonSession?, requestIdError: Data.Error?) : this(
      session ?: JsonSession.NULL_JSON_SESSION,
      ResponseBase(ResultType.Succeeded.value, requestIdError)
    )
  }

  // PIN DEFINITION
  data class MessageGeneratePin(val value: String, val rb: ResponseBase) : FromBackend(MessageType.Pin) {
    constructor(jsonFields: JsonFields, rb: ResponseBase) : this(jsonFields.value ?: "", rb)
  }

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

  data class MessageDeviceAccessPendingInfoInfremental(val data: Data) : FromBackend(MessageType.DeviceAccessPendingInfoInfremental)

  data class MessageUserGroupItemSettingsInfremental(val data: Data) : FromBackend(MessageType.UserGroupItemSettingsInfremental)

  data class MessageLoggerConfigUpdate(val data: Data) : FromBackend(MessageType.LoggerConfigUpdate)
    
}
