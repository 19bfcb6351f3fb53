package app.assertions

/** Thrown when one of the viewer's assertions fails. */
class AssertionFailedError : AssertionError {
    constructor() : super()
    constructor(message: String) : super(message)
}
