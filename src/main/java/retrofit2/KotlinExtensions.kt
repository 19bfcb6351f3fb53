@file:JvmName("KotlinExtensions")

package retrofit2

import androidx.appcompat.app.x0_2
import bf.k0_2
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import rg.e_2
import rg.i_2
import rg.u_2

/**
 * Enqueues the call and suspends until its callback resumes the continuation.
 * A cancellation handler is registered for the call.
 */
suspend fun <T> e_2<T>.a(): T {
    // The cancellation handler is registered before enqueueing, so a cancellation at any later
    // point still reaches the call.
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation(u_2(this, 0))
        b(i_2(continuation, 1))
    }
}

/**
 * Like [a], but resumes through a different callback.
 */
suspend fun <T> e_2<T>.b(): T {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation(u_2(this, 1))
        b(x0_2(continuation, 27))
    }
}

/**
 * Suspends and lets a task on the dispatcher resume the caller with [e]; never returns normally.
 */
suspend fun suspendAndThrow(e: Throwable): Nothing {
    // The exception is never thrown synchronously. The caller suspends and is resumed with it from
    // a Runnable on the dispatcher.
    suspendCoroutineUninterceptedOrReturn<Nothing> { continuation ->
        k0_2.a.k(
            continuation.context,
            Runnable {
                continuation.intercepted().resumeWithException(e)
            },
        )
        // Returning COROUTINE_SUSPENDED makes the caller wait for that resumption.
        COROUTINE_SUSPENDED
    }
}
