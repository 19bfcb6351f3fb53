package reactive

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Holds the latest value of a state and replays it to each new subscriber, then every later one.
 */
class StateRelay<T : Any> : Observable<T>() {
    private val subject = BehaviorSubject.create<T>()

    /** The latest value, or null before the first update. */
    val state: T?
        get() = subject.value

    fun update(value: T) {
        subject.onNext(value)
    }

    fun observe(consumer: Consumer<in T>): Disposable = subject.subscribe(consumer)

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribe(observer)
    }
}
