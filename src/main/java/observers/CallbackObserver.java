/*
 * Observer that forwards RxJava events to four callbacks and doubles as its own Disposable. It
 * extends AtomicReference and holds the upstream Disposable, or the DISPOSED sentinel after a
 * terminal event or dispose. Both terminal handlers store DISPOSED before running their callback,
 * so only the first terminal event reaches a callback. A throw from onNext or onSubscribe disposes
 * the upstream and is routed into onError.
 */
package observers;

import a9.t1_2;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class CallbackObserver extends AtomicReference implements Observer, Disposable {

    public final Consumer onNextAction;
    public final Consumer onErrorAction;
    public final Action onCompleteAction;
    public final Consumer onSubscribeAction;
    public CallbackObserver(Consumer onNext, Consumer onError, Action onComplete,
                            Consumer onSubscribe) {
        this.onNextAction = onNext;
        this.onErrorAction = onError;
        this.onCompleteAction = onComplete;
        this.onSubscribeAction = onSubscribe;
    }

    /**
     * True only once DISPOSED is stored, whether by dispose or by a terminal event.
     */
    public boolean isDisposed() {
        return this.get() == DisposableHelper.DISPOSED;
    }

    public void onComplete() {
        if (!isDisposed()) {
            // Marked before the callback runs, so a later onError or onComplete sees it disposed.
            this.lazySet(DisposableHelper.DISPOSED);
            try {
                this.onCompleteAction.run();
            } catch (Throwable ex) {
                j8.a_2.G0(ex);
                t1_2.R(ex);
            }
        }
    }

    public void onError(Throwable error) {
        if (!isDisposed()) {
            this.lazySet(DisposableHelper.DISPOSED);

            try {
                this.onErrorAction.accept(error);
            } catch (Throwable ex) {
                j8.a_2.G0(ex);
                t1_2.R(new CompositeException(error, ex));
            }
        } else {
            // Errors arriving after termination or dispose never reach onErrorAction.
            t1_2.R(error);
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    public void onNext(Object value) {
        if (!this.isDisposed()) {
            try {
                this.onNextAction.accept(value);
            } catch (Throwable ex) {
                j8.a_2.G0(ex);
                ((Disposable) this.get()).dispose();
                // The upstream was disposed directly, without storing DISPOSED, so this onError
                // still passes its check and delivers ex to onErrorAction.
                this.onError(ex);
            }
        }

    }

    public void onSubscribe(Disposable disposable) {
        // Only the first Disposable is accepted; the callback receives this observer so that it
        // can dispose the subscription.
        if (DisposableHelper.setOnce(this, disposable)) {
            try {
                this.onSubscribeAction.accept(this);
            } catch (Throwable ex) {
                j8.a_2.G0(ex);
                // The reference still holds this disposable rather than DISPOSED, so the following
                // onError delivers the failure to onErrorAction.
                disposable.dispose();
                this.onError(ex);
            }
        }

    }

}
