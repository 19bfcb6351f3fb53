/*
 * Reads typed values out of a copied message bundle whose keys use the "gcm.n." prefix, and every
 * getter goes through getString for the lookup. Absent or unparsable values come back as null (or
 * false), with a warning logged under the prefix-stripped key, instead of an exception.
 * getLocalizedString joins a direct value with a string resource found through "_loc_key" and
 * "_loc_args" entries. The class is also an RxJava BiFunction whose apply ignores the bundle.
 */
package app.keyhandler

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import app.session3.IdleState
import app.session3.RemoteControlState
import com.rallaro.polaris.remotecontrol.settings.RCSettingsFragment
import io.reactivex.rxjava3.functions.BiFunction
import io.sentry.android.core.SentryLogcatAdapter
import java.util.Arrays
import java.util.MissingFormatArgumentException
import org.json.JSONArray
import org.json.JSONException
import settings.preferences.BlankScreenPending
import settings.preferences.BlankScreenState

internal class NotificationParams(data: Bundle) : BiFunction<RemoteControlState, BlankScreenState, Boolean> {
    /**
     * Bundle(data) makes a shallow copy, so later puts or removes on the caller's bundle do not
     * show up here.
     */
    private val target: Bundle = Bundle(data)

    /**
     * Kind 12, for RCSettingsFragment's screen-blanking switch: apply tells whether the switch can
     * be used (remote control runs and no blanking answer is awaited). It reads no bundle.
     */
    constructor(fragment: RCSettingsFragment, kind: Int) : this(Bundle())

    /**
     * Reads neither the bundle nor the constructor arguments: it is true only for an IdleState
     * paired with any blank-screen state other than BlankScreenPending.
     */
    override fun apply(remoteControlState: RemoteControlState, blankScreenState: BlankScreenState): Boolean =
        remoteControlState is IdleState && blankScreenState !is BlankScreenPending

    fun getBoolean(str: String): Boolean {
        val string = getString(str)
        // A missing key gives null, and parseBoolean(null) is false. "1" and "true" in any letter
        // case give true, and every other value gives false.
        return "1" == string || java.lang.Boolean.parseBoolean(string)
    }

    /**
     * Null or empty values give null silently. A non-numeric value such as "12a" is logged and
     * also gives null.
     */
    fun getInteger(str: String): Int? {
        val string = getString(str)
        if (TextUtils.isEmpty(string)) {
            return null
        }
        try {
            return Integer.parseInt(string)
        } catch (unused: NumberFormatException) {
            SentryLogcatAdapter.w("NotificationParams", "Couldn't parse value of ${stripNotificationPrefix(str)}($string) into an int")
            return null
        }
    }

    /**
     * Malformed text such as "[1," is logged and gives null, which callers treat as "use the
     * default".
     */
    fun getJsonArray(str: String): JSONArray? {
        val jsonString = getString(str)
        if (TextUtils.isEmpty(jsonString)) {
            return null
        }
        return try {
            JSONArray(jsonString)
        } catch (unused: JSONException) {
            SentryLogcatAdapter.w(
                "NotificationParams",
                "Malformed JSON for key ${stripNotificationPrefix(str)}: $jsonString, falling back to default"
            )
            null
        }
    }

    /**
     * Needs exactly three elements, for example ["#FF0000",100,200] gives [-65536,100,200]. Any
     * other length, an unparsable color string or the rejected color value is logged and gives
     * null. optInt turns a non-numeric element into 0.
     */
    fun getLightSettings(): IntArray? {
        val jSONArray = getJsonArray("gcm.n.light_settings") ?: return null
        val lightSettings = IntArray(3)
        try {
            if (jSONArray.length() == 3) {
                val parseColor = Color.parseColor(jSONArray.optString(0))
                if (parseColor == -16777216) {
                    throw IllegalArgumentException("Transparent color is invalid")
                }
                lightSettings[0] = parseColor
                lightSettings[1] = jSONArray.optInt(1)
                lightSettings[2] = jSONArray.optInt(2)
                return lightSettings
            }
            throw JSONException("lightSettings don't have all three fields")
        } catch (unused: JSONException) {
            SentryLogcatAdapter.w(
                "NotificationParams",
                "LightSettings is invalid: $jSONArray. Skipping setting LightSettings"
            )
            return null
        } catch (e: IllegalArgumentException) {
            SentryLogcatAdapter.w(
                "NotificationParams",
                "LightSettings is invalid: $jSONArray. ${e.message}. Skipping setting LightSettings"
            )
            return null
        }
    }

    /**
     * Reads "<key>_loc_args" and turns each element into a string with optString, so [5,"a"]
     * becomes ["5","a"].
     */
    fun getLocalizedArgs(stringBuilder: String): Array<String?>? {
        val jsonArray = getJsonArray("${stringBuilder}_loc_args") ?: return null
        val strArr = arrayOfNulls<String>(jsonArray.length())
        for (i in strArr.indices) {
            strArr[i] = jsonArray.optString(i)
        }
        return strArr
    }

    fun getLocalizationKey(stringBuilder: String): String? {
        return getString("${stringBuilder}_loc_key")
    }

    fun getEventTime(): Long? {
        val string = getString("gcm.n.event_time")
        if (TextUtils.isEmpty(string)) {
            return null
        }
        return try {
            java.lang.Long.parseLong(string)
        } catch (unused: NumberFormatException) {
            SentryLogcatAdapter.w(
                "NotificationParams",
                "Couldn't parse value of ${stripNotificationPrefix("gcm.n.event_time")}($string) into a long"
            )
            null
        }
    }

    /**
     * str is the package used for the resource lookup and str2 is the key. A direct value for str2
     * wins. Otherwise the "_loc_key" entry names a string resource, formatted with the "_loc_args"
     * entries when they exist. An unknown resource or too few arguments gives null.
     */
    fun getLocalizedString(
        str: String,
        resources: Resources,
        str2: String
    ): String? {
        var string = getString(str2)
        if (!TextUtils.isEmpty(string)) {
            return string
        }
        val localizationKey = getLocalizationKey(str2)
        if (TextUtils.isEmpty(localizationKey)) {
            return null
        }
        val identifier = resources.getIdentifier(localizationKey, "string", str)
        if (identifier == 0) {
            SentryLogcatAdapter.w(
                "NotificationParams",
                "${stripNotificationPrefix("${str2}_loc_key")} resource not found: $str2 Default value will be used."
            )
            return null
        }
        // Without args, the resource is returned as is, even if it contains format specifiers.
        val localizedArgs = getLocalizedArgs(str2) ?: return resources.getString(identifier)
        return try {
            resources.getString(identifier, *localizedArgs)
        } catch (e: MissingFormatArgumentException) {
            SentryLogcatAdapter.w(
                "NotificationParams",
                "Missing format argument for ${stripNotificationPrefix(str2)}: ${Arrays.toString(localizedArgs)} Default value will be used.",
                e
            )
            null
        }
    }

    /**
     * If the key is absent and starts with "gcm.n.", the "gcm.notification." form is tried. For
     * example, a missing "gcm.n.title" falls back to "gcm.notification.title". When both are
     * absent, the result is null.
     */
    fun getString(str: String): String? {
        var str = str
        if (!target.containsKey(str) && str.startsWith("gcm.n.")) {
            str = if (!str.startsWith("gcm.n.")) str else str.replace("gcm.n.", "gcm.notification.") as String
            if (target.containsKey(str)) {
                return target.getString(str)
            }
        }
        return target.getString(str)
    }

    /**
     * Fewer than two elements is treated as invalid, logged, and gives null. optLong turns a
     * non-numeric element into 0.
     */
    fun getVibrateTimings(): LongArray? {
        val jsonArray = getJsonArray("gcm.n.vibrate_timings") ?: return null
        try {
            if (jsonArray.length() <= 1) {
                throw JSONException("vibrateTimings have invalid length")
            }
            val jArr = LongArray(jsonArray.length())
            for (i in jArr.indices) {
                jArr[i] = jsonArray.optLong(i)
            }
            return jArr
        } catch (unused: JSONException) {
            SentryLogcatAdapter.w(
                "NotificationParams",
                "User defined vibrateTimings is invalid: $jsonArray. Skipping setting vibrateTimings."
            )
            return null
        } catch (unused2: NumberFormatException) {
            SentryLogcatAdapter.w(
                "NotificationParams",
                "User defined vibrateTimings is invalid: $jsonArray. Skipping setting vibrateTimings."
            )
            return null
        }
    }

    /**
     * Despite the name, the copy keeps only keys starting with "google.c.a." and the key "from",
     * and drops all others. The loop iterates the original's keys while removing from the copy, so
     * the set being iterated is never changed.
     */
    fun copyWithoutGoogleKeys(): Bundle {
        val bundle: Bundle = Bundle(this.target)
        for (obj in this.target.keySet()) {
            if (!obj.startsWith("google.c.a.") && obj != "from") {
                bundle.remove(obj as String)
            }
        }
        return bundle
    }

    companion object {
        /**
         * Removes the six-character "gcm.n." prefix for log messages, so "gcm.n.title" becomes
         * "title". Other keys pass through unchanged.
         */
        fun stripNotificationPrefix(str: String): String {
            return if (str.startsWith("gcm.n.")) str.substring(6) else str
        }

        /**
         * Works on a raw bundle without building an instance. It is true when either "gcm.n.e" or
         * "gcm.notification.e" equals "1".
         */
        fun hasEventFlag(bundle: Bundle): Boolean {
            val string = bundle.getString("gcm.n.e")
            return "1" == string || "1" == bundle.getString("gcm.n.e".replace(
                "gcm.n.",
                "gcm.notification."
            ))
        }
    }
}
