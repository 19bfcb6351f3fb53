package app.state

import app.account.AuthEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The account's session changes. Subscribers get only what is emitted after they subscribe, which is
 * why MainActivity subscribes before it asks for a refresh.
 */
class StateHolder : Observable<AuthEvent>() {
    private val events = PublishSubject.create<AuthEvent>()

    fun emit(event: AuthEvent) = events.onNext(event)

    override fun subscribeActual(observer: Observer<in AuthEvent>) = events.subscribe(observer)
}
