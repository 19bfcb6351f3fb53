/*
 * Runnable that repaints the biometrics row of the given account settings fragment when a handler
 * runs it.
 */
package com.rallaro.views;

class BiometricsRowRefresher implements Runnable {

    public final SettingsBaseAccountFragment fragment;

    public BiometricsRowRefresher(SettingsBaseAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.updateBiometricsRow();
    }
}
