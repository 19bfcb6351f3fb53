package app.logging

import androidx.compose.runtime.a_2

/** The names under which the callers know the log writers. */
typealias LogEventWriter = a_2
typealias LogEventSink = a_2
typealias LogcatWriter = ComposeScopeState
typealias ComposeStateHolderC = ComposeScopeState
typealias CrashlyticsWriter = ComposeStateRecord
typealias ComposeStateHolderB = ComposeStateRecord
typealias TrackingWriter = ComposeStateHolder
typealias ComposeStateHolderA = ComposeStateHolder
