package app.di.activity

/** Entry point of the application and retained components: what an activity component is built from. */
interface ActivityEntryPoint
