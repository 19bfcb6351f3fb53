package core;

import comm.pipe.CommModule;
import comm.pipe.CommModuleInputStream;
import comm.pipe.OutputChannel;

/**
 * A comm pipe built by CommModule.create: its head module (join it before use, close it at the
 * end), the stream that reads from it and the channel that writes to it.
 */
public final class CommPipe {
	public final CommModule commModule;
	public final CommModuleInputStream inputStream;
	public final OutputChannel outputChannel;

	public CommPipe(CommModule commModule, int packetSize) {
		this.commModule = commModule;
		this.inputStream = new CommModuleInputStream(commModule);
		// room for the retransmit header (2) and the largest check (the 12-byte GCM tag)
		this.outputChannel = new OutputChannel(commModule, packetSize - 14);
	}
}
