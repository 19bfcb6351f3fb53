package accounts

import account.token.SynapseToken

/** The signed-in account a session is opened for: its current session token, if any. */
interface Account {
    val accountInfo: SynapseToken?
}
