package analytics

import android.content.Context
import android.os.Build
import com.segment.analytics.kotlin.core.Analytics
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import telemetry.EventProperties
import telemetry.UserTraits

class SegmentAnalytics(val context: Context) {
  var netNewUser = ""
  var userId = ""
  var email = ""
  var displayName = ""
  @JvmField
  var memberKey: Long = 0
  @JvmField
  var machineKey = ""


  fun identify(uid: String?) {
    // A null id, or the id already stored, is ignored, so identify only sends on a change.
    if (uid == null || uid == userId) {
      return
    }
    userId = uid
    // An empty id is still stored but never sent.
    if (userId.isNotEmpty()) {
      val traits = UserTraits()
      traits.putTrait("Android App", "mobileApp")
      traits.putTrait(userId, "cipUserKey")
      with(context).identify(userId, traits.toJson())
      with(context).flush()
    }
  }

  fun track(event: AnalyticsEvent) {
    val properties = EventProperties()

    properties.putProperty(Build.MODEL, "hw_model_name")
    properties.putProperty(Build.DEVICE, "os_type")
    properties.putProperty(Build.VERSION.SDK_INT.toString(), "os_ver")
    properties.putProperty("Android", "mobile_os")
    properties.putProperty("6.3.3533 - 3533", "buildNumber")
    properties.putProperty("remotedesk", "product")

    if (netNewUser.isNotEmpty()) {
      properties.putProperty(netNewUser, "isNetNewUser")
    }

    if (email.isNotEmpty() && email.contains("@")) {
      properties.putProperty(email.split("@").last(), "userDomain")
    }

    // Add user data
    properties.putProperty(memberKey.toString(), "sa_memberkey")

    // Include all properties from the event
    for ((key, value) in event.properties) {
      // Event properties are written last, so they override any default with the same key.
      properties[key] = value
    }

    with(context).track(event.name, properties.toJson())
    with(context).flush()
  }

  /** The name some callers use for netNewUser. */
  var verifiedNumberSyncTest: String
    get() = netNewUser
    set(value) {
      netNewUser = value
    }

  /** The name some callers use for identify: the user key becomes the identified user. */
  fun setCipUserKey(uid: String?) = identify(uid)

  /** A name some callers use for track. */
  fun trackEvent(event: AnalyticsEvent) = track(event)

  /** A name some callers use for track. */
  fun transmit(event: AnalyticsEvent) = track(event)

  companion object {
    /** The app's Segment instance; the Application sets it once. */
    @JvmStatic
    var segment: Analytics? = null

    /** The app's Segment instance (the context is not needed once it is set). */
    @JvmStatic
    fun with(context: Context): Analytics =
      checkNotNull(segment) { "The Segment instance is set in Application.onCreate" }

    private fun Map<String, Any?>.toJson(): JsonObject = buildJsonObject {
      for ((key, value) in this@toJson) {
        when (value) {
          null -> put(key, JsonNull)
          is Number -> put(key, value)
          is Boolean -> put(key, value)
          else -> put(key, value.toString())
        }
      }
    }
  }
}
