package sdk.pendo.io.errors

import sdk.pendo.io.filters.ErrorFilter
import sdk.pendo.io.listeners.PendoListener
import sdk.pendo.io.network.HttpException2
import sdk.pendo.io.reporting.CrashReporter

class ExceptionReporter(private val description: String) : PendoListener<Throwable> {
    override fun accept(t: Throwable) {
        if (ErrorFilter.shouldReport(t)) {
            // Branches match top to bottom, so HTTP failures are tagged before any other Exception;
            // other throwables, such as Errors, reach the last branch.
            when (t) {
                is HttpException2 -> CrashReporter.report(t, description, "HttpException")
                is Exception -> CrashReporter.report(t, description, "UnexpectedException")
                else -> CrashReporter.report(t, description, "PossibleCrash_androidX")
            }
        }
    }
}
