/*
 * Consumer thread that takes ByteArrayOutputStream buffers from a shared list, oldest first, and
 * writes their bytes to the connection's inbound channel. It waits on the list's monitor while the
 * list is empty, so producers must add and notify while holding that monitor.
 */
package com.quamevio.viewer;

import app.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.util.List;

class ECInputShipper$ShipperThread extends Thread
{
	
	public final List queue;
	public final SessionConnection connection;
	
	public ECInputShipper$ShipperThread(SessionConnection connection, List queue)
	{
		this.queue = queue;
		this.connection = connection;
	}
	
	@Override
	public final void run()
	{
		try
		{
			do
			{
				ByteArrayOutputStream stream;
				
				synchronized(queue)
				{
					while(queue.size() == 0)
						queue.wait();
					
					stream = (ByteArrayOutputStream) queue.get(0);
					queue.remove(0);
				}
				SessionConnection conn = this.connection;
				byte[] buffer = stream.toByteArray();
				
				// When the connection is down the buffer is dropped with a warning, and a failed
				// write is only logged; neither case stops the loop.
				if(conn.connected)
				{
					try
					{
						conn.inbound.write(buffer);
					}
					catch(Exception exception)
					{
						Logger2.errorWithCause("Connection.send() caught an exception: ", exception);
					}
					continue;
				}
				else
				{
					Logger2.error("Warning: Trying to send but not connected");
					continue;
				}
			}
			while(true);
		}
		catch(InterruptedException e)
		{
			// An interrupt, such as the one the screen teardown sends while this thread waits on
			// an empty list, ends the thread.
			Logger2.debug("ECInputShipper:ShipperThread: interrupted");
			return;
		}
		catch(Exception e)
		{
			
			Logger2.debug("ECInputShipper:ShipperThread: Exception");
			return;
		}
	}
}
