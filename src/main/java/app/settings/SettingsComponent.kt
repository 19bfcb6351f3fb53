package app.settings

/**
 * The dependency component of SettingsFragment; its Hilt base casts the generated component to
 * this type before it sets the fragment's fields.
 */
interface SettingsComponent
