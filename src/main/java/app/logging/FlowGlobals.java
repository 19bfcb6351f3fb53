/*
 * Process-wide log plumbing. It has an IO-dispatcher scope under a SupervisorJob, so one failing
 * child cancels no others. It also has a shared flow with no replay that holds seven buffered
 * events, whose emitters suspend when it is full, published read-only as bufferFlow.
 */
package app.logging;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public abstract class FlowGlobals {
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));

    public static final MutableSharedFlow<LogEvent> buffer = SharedFlowKt.MutableSharedFlow(0, 7, BufferOverflow.SUSPEND);
    public static final SharedFlow<LogEvent> bufferFlow = FlowKt.asSharedFlow(FlowGlobals.buffer);

    public static boolean initialized = false;
}
