/*
 * Collects log events from a flow. Only Info-level events tagged MILESTONE are matched, and every
 * other event falls through untouched.
 */
package app.logging

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

object MilestoneEmitter : FlowCollector<LogEvent> {
    override suspend fun emit(value: LogEvent) {
        if (value.level == Log.INFO) {
            when (value.tag) {
                "MILESTONE" -> {
                    //Milestone events are not processed yet
                }
            }
        }
    }
}
