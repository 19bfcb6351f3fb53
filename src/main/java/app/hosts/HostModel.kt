/*
 * Wraps one host's JSON object and reads its fields once at construction, defaulting a missing id,
 * deviceName or foreignSystemId to "" and inSession to false. getHostStatus combines status and
 * inSession into the HostStatus the adapter displays.
 */
package app.hosts

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * As a data class, equality and hashCode depend only on jsonElement; jsonObject and jsonPrimitive
 * throw if the JSON has another shape.
 */
data class HostModel(val jsonElement: JsonElement) {

    val hostId: String = jsonElement.jsonObject["id"]?.jsonPrimitive?.content ?: ""
    val status: String? = jsonElement.jsonObject["status"]?.jsonPrimitive?.content
    val deviceName: String = jsonElement.jsonObject["deviceName"]?.jsonPrimitive?.content ?: ""
    val platform: String? = jsonElement.jsonObject["platform"]?.jsonPrimitive?.content
    val foreignSystemId: String = jsonElement.jsonObject["foreignSystemId"]?.jsonPrimitive?.content ?: ""
    val inSession: Boolean = jsonElement.jsonObject["inSession"]?.jsonPrimitive?.booleanOrNull ?: false


    fun getHostStatus(): HostStatus {
        // With no status the host is UNKNOWN even when inSession is true.
        val currentStatus = status ?: return HostStatus.UNKNOWN

        // An active session wins over any status except "Offline"
        val sessionPresent = inSession && currentStatus != "Offline"
        // E.g. "Online" with inSession true gives INSESSION, while "Offline" with inSession true
        // stays OFFLINE.
        if (sessionPresent || currentStatus == "InSession") {
            return HostStatus.INSESSION
        }

        return when(currentStatus) {
            "Online" -> HostStatus.ONLINE
            "Offline" -> HostStatus.OFFLINE
            "In Session", "In-Session" -> HostStatus.INSESSION
            else -> HostStatus.UNKNOWN
        }
    }

}
