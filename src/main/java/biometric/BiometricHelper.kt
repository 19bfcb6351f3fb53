package biometric

import android.widget.ImageView
import android.widget.TextView
import app.account.AuthEvent
import com.rallaro.R
import io.reactivex.rxjava3.functions.Consumer

/**
 * Kind 5: keeps the settings' profile row (name, e-mail, picture) on the signed-in user when the
 * account's token is renewed.
 */
class BiometricHelper(
    private val nameView: TextView,
    private val emailView: TextView,
    private val avatarView: ImageView,
    @JvmField val kind: Int
) : Consumer<AuthEvent> {
    override fun accept(event: AuthEvent) {
        nameView.text = event.token.name
        emailView.text = event.token.email
        avatarView.setImageResource(R.drawable.default_user_image)
    }
}
