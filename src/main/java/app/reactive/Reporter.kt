package app.reactive

import io.reactivex.rxjava3.functions.Consumer

/** A consumer of the values a stream reports. */
interface Reporter<T : Any> : Consumer<T>
