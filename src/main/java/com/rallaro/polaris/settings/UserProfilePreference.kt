/*
 * Fills a settings row with the signed-in account's name, email and a default avatar, taking the
 * AccountManager from the app-level entry point. Each bind subscribes a BiometricHelper to the
 * session-state stream on the main thread. The stream runs until the stop signal fires, which
 * happens on the next bind or on detach.
 */
package com.rallaro.polaris.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.account.AccountManager
import biometric.BiometricHelper
import com.rallaro.R
import app.computerlist.AppComponent
import entrypoints.EntryPointAccessors
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject

class UserProfilePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = defStyleAttr
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    interface ProfileServiceLocator

    /**
     * Each emission ends every session-state subscription made by an earlier bind, because each
     * subscription uses takeUntil on this subject.
     */
    private val unbindSignal = PublishSubject.create<Unit>()

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val itemView: View = holder.itemView
        // The !! calls require the row layout to contain name, email and avatar views; a layout
        // without any one of them throws here.
        val nameView: TextView = itemView.findViewById(R.id.name)!!
        val emailView: TextView = itemView.findViewById(R.id.email)!!
        val avatarView: ImageView = itemView.findViewById(R.id.avatar)!!

        val appContext = itemView.context.applicationContext
        val entryPoint = EntryPointAccessors.get(
            appContext,
            ProfileServiceLocator::class.java
        ) as AppComponent

        val currentAccount = (entryPoint.tokenProvider.get() as AccountManager).accountInfo
        // With no account info, the three views keep whatever they already show.
        currentAccount?.let { accountInfo ->
            nameView.text = accountInfo.name
            emailView.text = accountInfo.email
            avatarView.setImageResource(R.drawable.default_user_image)
        }

        // Emitting before subscribing keeps at most one live subscription per preference; without
        // it, repeated binds would stack observers on the stream.
        unbindSignal.onNext(Unit)
        (entryPoint.tokenProvider.get() as AccountManager).sessionStateView
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(unbindSignal)
            .subscribe(BiometricHelper(nameView, emailView, avatarView, 5))
    }

    override fun onDetached() {
        super.onDetached()
        unbindSignal.onNext(Unit)
    }

}
