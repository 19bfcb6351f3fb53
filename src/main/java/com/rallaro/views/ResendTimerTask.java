/*
 * Adds 1000 ms to a count on each run for the two-factor fragment; at 30000 it cancels the
 * fragment's resend timer and clears resendDisabled, and every run updates the resend link's
 * visibility.
 */
package com.rallaro.views;

import java.util.TimerTask;

/**
 * <P>
 * Class represents UI Control for Resend Grey Lay
 * </P>
 */
class ResendTimerTask extends TimerTask {
	private int elapsedMillis = 0;

	private final TwoFactorAuthenticationFragment fragment;

	ResendTimerTask(final TwoFactorAuthenticationFragment parent) {
		super();

		this.fragment = parent;
	}

	@Override
	public void run() {
		this.elapsedMillis += 1000;
		// The 30th run reaches 30000 (30 × 1000); cancelling stops further runs, so that run is
		// the last to refresh the link.
		if (this.elapsedMillis >= 30000) {
			this.fragment.resendTimer.cancel();
			this.fragment.resendDisabled = false;
		}

		this.fragment.updateResendVisibility();
	}
}
