package com.rallaro.utils;

/**
 * A screen waiting for a wake-on-LAN request (WakeOnLanActivity): the ServiceLocator tells it how
 * the wait ended when the host did not come online.
 */
public interface ViewMarker {
    void showWakeError(int errorCode);
}
