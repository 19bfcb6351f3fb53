package app.helpers

import android.text.TextUtils
import androidx.biometric.BiometricManager
import app.account.AccountManager
import account.token.SynapseToken
import com.rallaro.polaris.biometrics.UnlockActivity
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.MessageDigest
import javax.crypto.SecretKey
import app.logging.LogHelper

/**
 * The app lock's key in the Android key store: its name per signed-in user, reading and deleting
 * it. (The shrinker merged this with library classes; only the app's members are kept.)
 */
class AppHelper(
    val kind: Int
) {

    companion object {
        var instance: AppHelper? = null

        fun getUnlockKey(
            activity: UnlockActivity,
            account: AccountManager,
            store: KeyStore?
        ): SecretKey? {
            LogHelper.verbose("UnlockActivity", "getKey()")
            val biometricHelper = BiometricManager.from(activity)
            val status = biometricHelper.canAuthenticate(255)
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
    }
}
