package app.session3

/** Published by MediaSessionController when it has created a media session. */
class QuickAccessMenuState : SessionEvent()
