/*
 * TimerTask that forwards each firing to scheduleRefresh on the AccountManager given at
 * construction.
 */
package com.rallaro.polaris.account;

import app.account.AccountManager;

import java.util.TimerTask;

/**
 * Timer task that triggers the account's token refresh.
 */
public final class Account$scheduleTimerForRefreshPolarisToken$lambda$1$$inlined$timerTask$1 extends TimerTask {
    public final AccountManager refreshAction;

    public Account$scheduleTimerForRefreshPolarisToken$lambda$1$$inlined$timerTask$1(AccountManager accountManager) {
        this.refreshAction = accountManager;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        // Every firing calls the same manager instance, so repeated runs all act on one account
        // object.
        this.refreshAction.scheduleRefresh();
    }
}
