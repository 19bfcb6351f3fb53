package dd

import android.content.Context

/**
 * An app class that the shrinker moved here: the application-context module of the dependency
 * graph, holding the Application's context ([a]).
 */
class a_2(@JvmField val a: Context)
