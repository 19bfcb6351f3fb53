package app.account

import account.token.SynapseToken

/** Emitted on AccountManager.sessionState when a refresh has saved a new token. */
class AuthEvent(val token: SynapseToken)
