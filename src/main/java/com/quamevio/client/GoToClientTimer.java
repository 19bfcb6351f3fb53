/*
 * Polls the client on its own thread by calling update(), then sleeping intervalMillis (500 ms
 * unless changed) between calls. The loop ends for good on a SessionByeException, on a
 * RuntimeException (which is logged first), or on an interrupt during the sleep.
 */
package com.quamevio.client;

import app.log.Logger2;
import dorverex.SessionByeException;

class GoToClientTimer extends Thread
{
	public final RemoteSessionClient client;
	public int intervalMillis;
	
	public GoToClientTimer(RemoteSessionClient client)
	{
		super("GoToClientTimer");
		this.intervalMillis = 500;
		this.client = client;
	}
	
	@Override
	public final void run()
	{
		while(true)
		{
			try
			{
				this.client.update();
			}
			catch(SessionByeException e)
			{
				return;
			}
			catch(RuntimeException runtimeexception)
			{
				Logger2.logException(runtimeexception);
				return;
			}
			try
			{
				Thread.sleep(this.intervalMillis);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}
}
