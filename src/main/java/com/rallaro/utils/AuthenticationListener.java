package com.rallaro.utils;

/**
 * A screen that follows the session's authentication (the connecting activity); the session client
 * shows it the expired-session error.
 */
public interface AuthenticationListener {
}
