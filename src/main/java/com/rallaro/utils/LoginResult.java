package com.rallaro.utils;

/**
 * What one call to the broker's /rest/authenticate gave: either a broker session id (authToken),
 * or, with twoFactorRequired set, the three values of the second-step challenge.
 */
public final class LoginResult {
    public final String twoFactorId;
    public final String twoFactorNonce;
    public final String twoFactorHint;
    public final String authToken;
    public final boolean twoFactorRequired;

    public LoginResult(String twoFactorId, String twoFactorNonce, String twoFactorHint, String authToken, boolean twoFactorRequired) {
        this.twoFactorId = twoFactorId;
        this.twoFactorNonce = twoFactorNonce;
        this.twoFactorHint = twoFactorHint;
        this.authToken = authToken;
        this.twoFactorRequired = twoFactorRequired;
    }
}
