package app.helpers

import android.animation.ValueAnimator
import android.text.TextUtils
import android.util.Log
import androidx.core.widget.h_2
import androidx.lifecycle.d1_2
import androidx.lifecycle.f1_2
import androidx.lifecycle.h1_2
import androidx.lifecycle.j_2
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.m_2
import app.account.AccountManager
import account.token.SynapseToken
import com.rallaro.R
import com.rallaro.polaris.biometrics.UnlockActivity
import e1.f0_2
import e1.x
import e1.z_2
import io.sentry.android.core.SentryLogcatAdapter
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.MessageDigest
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.concurrent.ConcurrentSkipListMap
import javax.crypto.SecretKey
import la.n_2
import app.logging.LogHelper
import ma.r_2
import org.json.JSONObject
import ui.density.l_2

class AppHelper(
    val kind: Int
) : u4.b_2,
    m_2,
    h_2,
    f0_2,
    f9.g_2,
    g9.b_2,
    i5.e_2,
    n_2 {

    constructor(values: IntArray, animator: ValueAnimator) : this(9)
    
    constructor() : this(23) {
        LinkedHashMap<Any?, Any?>()
        LinkedHashMap<Any?, Any?>()
    }

    override fun a(preference: Preference): CharSequence {
        val editTextPreference = preference as EditTextPreference
        // TextUtils.isEmpty also covers null, so unset and empty text both show not_set.
        return if (TextUtils.isEmpty(editTextPreference.q1)) {
            editTextPreference.f.getString(R.string.not_set)
        } else editTextPreference.q1
    }
    
    override fun createOutline_Pq9zytI(size: Long, layoutDirection: l_2, density: r2.c_2): z_2 {
        return x(h.a_2.d(0L, size))
    }
    
    override fun d() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun e(code: Int, data: Any?) {
        val message = when (code) {
            1 -> {
                "RESULT_INSTALL_SUCCESS"
            }
            2 -> {
                "RESULT_ALREADY_INSTALLED"
            }
            3 -> {
                "RESULT_UNSUPPORTED_ART_VERSION"
            }
            4 -> {
                "RESULT_NOT_WRITABLE"
            }
            5 -> {
                "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            }
            6 -> {
                "RESULT_BASELINE_PROFILE_NOT_FOUND"
            }
            7 -> {
                "RESULT_IO_EXCEPTION"
            }
            8 -> {
                "RESULT_PARSE_EXCEPTION"
            }
            10 -> {
                "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            }
            11 -> {
                "RESULT_DELETE_SKIP_FILE_SUCCESS"
            }
            else -> ""
        }
        when (code) {
            // Codes 6 to 8 are failures and data is cast to Throwable, so it must be a Throwable
            // or null. Other codes, including unlisted ones with an empty message, log at debug.
            6, 7, 8 -> {
                SentryLogcatAdapter.e("ProfileInstaller", message, data as Throwable?)
            }
            else -> {
                Log.d("ProfileInstaller", message)
            }
        }
    }

    /**
     * Collapses repeated blocks of frames. The first occurrence plus at most nine copies are kept:
     * with 12 repeats of [a,b] only 10 remain, while [a,b,a,b,a,b] stays whole.
     */
    override fun f(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        val newArray = arrayOfNulls<StackTraceElement>(elements.size)
        var uniqueElements = 0

        val indices = HashMap<StackTraceElement, Int>()
        var repeats = 1
        var i = 0
        while (i < elements.size) {
            
            val element = elements[i]
            val recentIndex = indices[element]
            if (recentIndex != null) {
                // Check whether the block since the previous occurrence repeats right here.
                val backwardLoopLen = i - recentIndex
                // The repeat must fit in the remaining frames; otherwise this frame is kept as a
                // new one and the count resets.
                val rangeEnd = i + backwardLoopLen
                if (rangeEnd <= elements.size) {
                    var match = true
                    for (j in 0 until backwardLoopLen) {
                        val prevStackElement = elements[recentIndex + j]
                        val stackElement = elements[i + j]
                        if (prevStackElement != stackElement) {
                            match = false
                            break
                        }
                    }
                    
                    if (match) {
                        val loopLen = i - recentIndex
                        // Keeps at most 10 occurrences of a repeating block.
                        if (repeats < 10) {
                            System.arraycopy(elements, i, newArray, uniqueElements, loopLen)
                            uniqueElements += loopLen
                            repeats++
                        }
                        val recency = i
                        // Only the block's first frame gets its index moved; the other frames keep
                        // their earlier positions.
                        indices[element] = recency
                        // Continue after the repeated block.
                        i += loopLen - 1

                        i++
                        continue
                    }
                }
            }
            repeats = 1
            newArray[uniqueElements] = elements[i]
            uniqueElements++
            
            val recency = i
            indices[element] = recency
            i++
        }
        val result = arrayOfNulls<StackTraceElement>(uniqueElements)
        System.arraycopy(newArray, 0, result, 0, uniqueElements)
        
        // When nothing was dropped the original array is returned, not the copy.
        return if (uniqueElements < elements.size) {
            result as Array<StackTraceElement>
        } else {
            elements
        }
    }

    override fun g(provider: r_2, `object`: JSONObject): f9.d_2 {
                
        val settingsVersion = `object`.optInt("settings_version", 0)
        val cacheDuration = `object`.optInt("cache_duration", 3600)
        val onDemandUploadRatePerMinute =
            `object`.optDouble("on_demand_upload_rate_per_minute", 5.0 * 2)
        val onDemandBackoffBase = `object`.optDouble("on_demand_backoff_base", 1.2)
        val onDemandBackoffStepDurationSeconds =
            `object`.optInt("on_demand_backoff_step_duration_seconds", 60)
        val sessionObject: JSONObject
        sessionObject = if (`object`.has("session")) {
            `object`.getJSONObject("session")
        } else {
            JSONObject()
        }

        val sessionData = f9.c_2(
            sessionObject.optInt("max_custom_exception_events", 8)
        )

        // "features" is required: getJSONObject throws JSONException when it is missing, while
        // "session" falls back to an empty object and its defaults.
        val featureFlagsObj = `object`.getJSONObject("features")
        val featureFlags = f9.b_2(
            featureFlagsObj.optBoolean("collect_reports", true),
            featureFlagsObj.optBoolean("collect_anrs", false),
            featureFlagsObj.optBoolean("collect_build_ids", false),
        )

        val expiresAt = if (`object`.has("expires_at")) {
            `object`.optLong("expires_at")
        } else {
            // Without expires_at the settings expire cacheDuration seconds from now; the default
            // 3600 gives 3,600,000 ms, one hour.
            System.currentTimeMillis() + 1000L * cacheDuration
        }

        return f9.d_2(
            expiresAt,
            sessionData,
            featureFlags,
            onDemandUploadRatePerMinute,
            onDemandBackoffBase,
            onDemandBackoffStepDurationSeconds,
        )
    }



    override fun j(): Any {
        // Any kind other than 25 to 28 yields an ArrayList.
        return when (kind) {
            25 -> ConcurrentSkipListMap<Any?, Any?>()
            26 -> TreeMap<Any?, Any?>()
            27 -> la.m_2<Any?, Any?>()
            28 -> LinkedHashSet<Any?>()
            
            else -> ArrayList<Any?>()
        }
    }
    override fun toString(): String {
        
        return when (kind) {

            // Only kind 11 reports itself as RectangleShape.
            11 -> return "RectangleShape"
            else -> super.toString()
        }
    }

    companion object {
        var instance: AppHelper? = null

        fun getUnlockKey(
            activity: UnlockActivity,
            account: AccountManager,
            store: KeyStore?
        ): SecretKey? {
            LogHelper.verbose("UnlockActivity", "getKey()")
            val biometricHelper = wa.d_2.n(activity)
            val status = biometricHelper.g(255)
            // Statuses 12 and 11 return null without touching the key store.
            if (status == 12) return null
            if (status == 11) return null
            try {
                // The key store must be loaded before reading; a null store throws here and also
                // ends in the catch.
                store!!.load(null)
                val keyName = getKeyName(account)
                // A missing entry makes getKey return null and the cast throw, so it ends in the
                // catch: logged, then null.
                return store.getKey(keyName, null).let { it as SecretKey }
            } catch (e: Exception) {
                LogHelper.logError(
                    "UnlockActivity",
                    "Cannot test key (${maskKeyName(account)}).",
                    e
                )
                return null
            }
        }

        /**
         * Failures, including a null store, are only logged; the caller is not told whether the
         * entry was removed.
         */
        fun removeKey2(account: AccountManager, store: KeyStore?) {
            LogHelper.verbose("UnlockActivity", "removeKey()")
            try {
                store!!.load(null)
                store.deleteEntry(getKeyName(account))
            } catch (e: Exception) {
                LogHelper.logError(
                    "UnlockActivity",
                    "Cannot delete key: ${maskKeyName(account)}",
                    e
                )
            }
        }

        fun getKeyName(account: AccountManager): String {
            var keyName = "unlockKey"
            try {
                val accountInfo: SynapseToken? = account.accountInfo
                var email: String = accountInfo?.email ?: ""
                try {
                    // If the digest step throws, the unhashed email is appended instead.
                    val md = MessageDigest.getInstance("SHA256")
                    md.update(email.toByteArray(Charset.forName("UTF-8")))
                    val hash = md.digest()

                    val hexString = StringBuffer()
                    hash.forEach {
                        // Bytes below 0x10 give one hex digit, not two, so the suffix varies in
                        // length; any other formatting changes the name, and an entry stored under
                        // the old name is no longer found.
                        hexString.append(Integer.toHexString(0xFF and it.toInt()))
                    }
                    email = hexString.toString()
                } catch (e: Exception) {
                }
                if (!TextUtils.isEmpty(email)) {
                    keyName = "$keyName$email"
                }
            } catch (e: Exception) {
                LogHelper.logError("UnlockActivity", "Cannot generate key name.", e)
            }
            return keyName
        }


        fun maskKeyName(account: AccountManager): String {
            val key = getKeyName(account)
            // Keeps the first and last three characters: "unlockKeyab12" becomes "unl...b12". A
            // key of three or fewer characters comes back whole, followed by "...".
            val start = Math.min(3, key.length)
            val end = Math.max(start, key.length - 3)
            return key.subSequence(0, start).toString() +
                    "..." +
                    key.subSequence(end, key.length).toString()
        }

        
        fun obtainViewModel(
            owner: h1_2,
            factory: d1_2
        ): f1_2 {
            // Owners that are not j_2 get u4.a_2.b as creation extras.
            val creationExtras = if (owner is j_2) {
                owner.getDefaultViewModelCreationExtras()
            } else {
                u4.a_2.b
            }
            
            return f1_2(owner.getViewModelStore(), factory, creationExtras)

        }
    }
}
