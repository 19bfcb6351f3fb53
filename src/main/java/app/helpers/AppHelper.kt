/*
 * Groups small helpers around an app unlock key kept in the Android key store, alongside instance
 * methods that log profile install results, shorten stack traces with repeated blocks, and build a
 * collection or name chosen by kind. The companion's key functions all derive the alias from
 * getKeyName, so reading, deleting and masking agree on the entry as long as the account's email
 * is unchanged. Each key store access first calls load(null), and failures are logged and turn
 * into null or no action instead of being thrown.
 */
package app.helpers

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.biometric.BiometricManager
import app.account.AccountManager
import io.sentry.android.core.SentryLogcatAdapter
import account.token.SynapseToken
import com.rallaro.polaris.biometrics.UnlockActivity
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
import app.logging.LogHelper

/**
 * The app lock's key in the Android key store: its name per signed-in user, reading and deleting
 * it. (The shrinker merged this with library classes; only the app's members are kept.)
 */
class AppHelper(
    val kind: Int
) {
    
    fun d() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Codes 6, 7 and 8 go to Sentry as errors, so for them data must be a Throwable or null; every
     * other code is logged at debug level, and codes without a name (such as 9) log an empty
     * message.
     */
    fun e(code: Int, data: Any?) {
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
            6, 7, 8 -> {
                SentryLogcatAdapter.e("ProfileInstaller", message, data as Throwable?)
            }
            else -> {
                Log.d("ProfileInstaller", message)
            }
        }
    }

    /**
     * Example: fifteen identical elements A give A at index 0, then nine one-element copies until
     * repeats reaches 10; the last five are skipped, so ten elements are returned.
     */
    fun f(elements: Array<StackTraceElement>): Array<StackTraceElement> {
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
                val rangeEnd = i + backwardLoopLen
                // A block that would run past the array end is not compared, so the element is
                // kept as a new one.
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
                        // Only the block's first element gets its index moved forward, so the next
                        // check compares against the latest copy.
                        indices[element] = recency
                        // Continue after the repeated block.
                        i += loopLen - 1

                        i++
                        continue
                    }
                }
            }
            // A fresh element ends any run, so a later repetition starts counting from one again.
            repeats = 1
            newArray[uniqueElements] = elements[i]
            uniqueElements++
            
            val recency = i
            indices[element] = recency
            i++
        }
        val result = arrayOfNulls<StackTraceElement>(uniqueElements)
        System.arraycopy(newArray, 0, result, 0, uniqueElements)
        
        // When nothing was dropped, the input array itself is returned rather than the copy.
        return if (uniqueElements < elements.size) {
            result as Array<StackTraceElement>
        } else {
            elements
        }
    }


    /**
     * Kinds 25 to 28 pick a sorted concurrent map, a sorted map, an insertion-ordered map or an
     * insertion-ordered set; any other kind yields an ArrayList.
     */
    fun j(): Any {
        return when (kind) {
            25 -> ConcurrentSkipListMap<Any?, Any?>()
            26 -> TreeMap<Any?, Any?>()
            27 -> LinkedHashMap<Any?, Any?>()
            28 -> LinkedHashSet<Any?>()
            
            else -> ArrayList<Any?>()
        }
    }
    /**
     * Only kind 11 has its own name; other kinds keep Object's default text.
     */
    override fun toString(): String {
        
        return when (kind) {

            11 -> return "RectangleShape"
            else -> super.toString()
        }
    }

    companion object {
        var instance: AppHelper? = null

        /**
         * Two biometric status values return null before the key store is touched; a null store, a
         * missing entry or a key that is not a SecretKey all end in the catch, are logged with the
         * masked name and return null.
         */
        fun getUnlockKey(
            activity: UnlockActivity,
            account: AccountManager,
            store: KeyStore?
        ): SecretKey? {
            LogHelper.verbose("UnlockActivity", "getKey()")
            val biometricHelper = BiometricManager.from(activity)
            val status = biometricHelper.canAuthenticate(255)
            if (status == 12) return null
            if (status == 11) return null
            try {
                store!!.load(null)
                val keyName = getKeyName(account)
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
         * Deletion failures are logged and swallowed, so callers cannot tell whether the entry was
         * removed.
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

        /**
         * The name is "unlockKey" followed by the hex SHA256 digest of the account email; a
         * missing account info hashes the empty string, and if reading the account throws, the
         * bare prefix is returned.
         */
        fun getKeyName(account: AccountManager): String {
            var keyName = "unlockKey"
            try {
                val accountInfo: SynapseToken? = account.accountInfo
                var email: String = accountInfo?.email ?: ""
                try {
                    // If the digest cannot be built, the inner catch leaves the unhashed email to
                    // be appended.
                    val md = MessageDigest.getInstance("SHA256")
                    md.update(email.toByteArray(Charset.forName("UTF-8")))
                    val hash = md.digest()

                    val hexString = StringBuffer()
                    hash.forEach {
                        // Bytes below 16 give a single hex digit, so changing this format would
                        // change every name and existing keys would no longer be found under it.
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


        /**
         * Example: "unlockKey" gives start 3 and end max(3, 6) = 6, so "unl...Key"; the min and
         * max keep the two parts from overlapping on short names.
         */
        fun maskKeyName(account: AccountManager): String {
            val key = getKeyName(account)
            val start = Math.min(3, key.length)
            val end = Math.max(start, key.length - 3)
            return key.subSequence(0, start).toString() +
                    "..." +
                    key.subSequence(end, key.length).toString()
        }

        
        fun obtainViewModel(
            owner: ViewModelStoreOwner,
            factory: ViewModelProvider.Factory
        ): ViewModelProvider {
            // Owners without default extras get CreationExtras.Empty.
            val creationExtras = if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            
            // The provider stores view models in the owner's store, so repeated calls for one
            // owner and class return the same instance.
            return ViewModelProvider(owner.viewModelStore, factory, creationExtras)

        }
    }
}
