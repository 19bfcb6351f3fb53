/*
 * Calls fillOutput on its module in an endless loop. An IOException ends the thread after logging.
 * Any other throwable also closes the module, and a failure during that close is ignored.
 */
package com.seltaren.platform.commpipe.retransmission;

import app.log.Logger2;

import java.io.IOException;

class RetransmitCommModuleWriterThread extends Thread {
    public RetransmitCommModule module;

    public RetransmitCommModuleWriterThread(final String name) {
        super(name);
    }

    public final void run() {
        // The field is read once, so assigning module after start does not change this run.
        final RetransmitCommModule module = this.module;
        try {
            while (true) {
                module.fillOutput();
            }
        } catch (final IOException e) {
            Logger2.logException(e);
        } catch (final Throwable t) {
            Logger2.errorWithCause("RetransmitCommModuleWriterThread EXITING on fatal throwable; closing module.", t);
            try {
                module.close();
            } catch (final Throwable t2) {
            }
        }

    }
}
