/*
 * Calls drainFromInput on its module in an endless loop. An IOException, which includes every
 * CommPipeException, is logged and ends the thread. Any other throwable is logged, and the module
 * is closed before the thread exits.
 */
package com.seltaren.platform.commpipe.retransmission;

import app.log.Logger2;

import java.io.IOException;

class RetransmitCommModuleReaderThread extends Thread {
    public RetransmitCommModule module;

    public RetransmitCommModuleReaderThread(final String name) {
        super(name);
    }

    public final void run() {
        final RetransmitCommModule module = this.module;
        try {
            while (true) {
                module.drainFromInput();
            }
        } catch (final IOException e) {
            Logger2.logException(e);
        } catch (final Throwable t) {
            Logger2.errorWithCause("RetransmitCommModuleReaderThread EXITING on fatal throwable; closing module.", t);
            try {
                module.close();
            } catch (final Throwable t2) {
            }
        }
    }
}
