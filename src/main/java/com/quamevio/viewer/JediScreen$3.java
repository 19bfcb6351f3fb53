/*
 * Undoes the viewer setup. It prepares the surface listener, clears the pointer handler under the
 * screen lock and drops the render state's pixel arrays. It also interrupts the input shipper
 * thread, clears the forwarder's list and sink, nulls the screen's pipeline references, and
 * requests garbage collection.
 */
package com.quamevio.viewer;

class JediScreen$3 implements Runnable
{
	
	public final JediScreen screen;
	
	public JediScreen$3(JediScreen jediscreen)
	{
		this.screen = jediscreen;
	}
	
	@Override
	public final void run()
	{
		JediScreen jediscreen = this.screen;
		
		if(jediscreen.surfaceListener != null)
			jediscreen.surfaceListener.prepare();
		
		synchronized(jediscreen.lock)
		{
			jediscreen.pointerHandler = null;
		}
		if(jediscreen.renderState != null)
		{
			jediscreen.renderState.pixels = null;
			jediscreen.renderState.alphaPixels = null;
			System.gc();
			jediscreen.renderState = null;
		}
		if(jediscreen.inputShipper != null)
		{
			if(jediscreen.inputShipper.shipperThread != null)
			{
				// The interrupt ends the shipper thread's wait on its list, which stops that
				// thread.
				jediscreen.inputShipper.shipperThread.interrupt();
				jediscreen.inputShipper.shipperThread = null;
			}
			jediscreen.inputShipper.pendingStreams = null;
			jediscreen.inputShipper.sink = null;
			jediscreen.inputShipper = null;
		}
		if(jediscreen.keySink != null)
		{
			jediscreen.keySink.target = null;
			jediscreen.keySink = null;
		}
		
		jediscreen.playbackReceiver = null;
		jediscreen.keyMapper = null;
		jediscreen.pointerSink = null;
		jediscreen.screenCapture = null;
		System.gc();
	}
}
