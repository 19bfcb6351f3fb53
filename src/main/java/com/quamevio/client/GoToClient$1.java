/*
 * Runs terminate(10) on the client's agent on its own thread, named Agent-terminate.
 */
package com.quamevio.client;

class GoToClient$1 extends Thread
{
	
	public final RemoteSessionClient client;
	
	public GoToClient$1(RemoteSessionClient client)
	{
		super("Agent-terminate");
		this.client = client;
	}
	
	@Override
	public final void run()
	{
		this.client.agent.terminate(10);
	}
}
