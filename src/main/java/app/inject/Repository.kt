package app.inject

/**
 * The names of the view model classes that the view model component builds.
 */
class Repository(@JvmField val keys: Set<String>)
