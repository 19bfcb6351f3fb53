/*
 * Starts the viewer pipeline when the InSessionController has a viewer connection. It creates a
 * fresh render state, a playback receiver thread that reads from that connection, a capture helper
 * behind a pointer dispatcher, and an input forwarder whose shipper thread writes to the same
 * connection. The pointer dispatcher doubles as the text sink. Its state is the forwarder, the
 * forwarder's state is the key dispatcher, and the key dispatcher targets the touch handler.
 * KeyMapper setup is posted to the main handler, and the mouse handler is installed under the
 * screen lock. Rendering starts whether or not a connection exists.
 */
package com.quamevio.viewer;

import com.rallaro.controllers.InSessionController;

import java.util.ArrayList;

import wa.BiometricHelper;

class JediScreen$1 implements Runnable
{
	
	public final JediScreen parentScreen;
	
	public JediScreen$1(JediScreen parent)
	{
		this.parentScreen = parent;
	}
	
	@Override
	public final void run()
	{
		JediScreen screen = this.parentScreen;
		InSessionController controller = InSessionController.getInstance();
		SessionConnection viewerConnection = controller.viewer;
		
		if(viewerConnection != null)
		{
			screen.renderState = new RenderState();
			ECScreenPlaybackReceiver receiver = new ECScreenPlaybackReceiver(screen);
			screen.playbackReceiver = receiver;
			receiver.session = viewerConnection;
			receiver.start();
			
			BiometricHelper disposer = new BiometricHelper(7);
			screen.screenCapture = disposer;
			disposer.screen = screen;
			
			screen.pointerSink = new EventDispatcher(1);
			screen.pointerSink.target = disposer;
			
			InputEventForwarder eventSink = new InputEventForwarder(1);
			screen.inputShipper = eventSink;
			eventSink.sink = viewerConnection;
			// Any existing shipper thread is interrupted and dropped before a new list and thread
			// are made on the sink, the same reset the teardown performs.
			if(eventSink.shipperThread != null)
			{
				eventSink.shipperThread.interrupt();
				eventSink.shipperThread = null;
			}
			eventSink.pendingStreams = null;
			if(eventSink.sink != null)
			{
				eventSink.pendingStreams = new ArrayList<>();
				eventSink.shipperThread = new ECInputShipper$ShipperThread(eventSink.sink, eventSink.pendingStreams);
				eventSink.shipperThread.start();
			}
			
			screen.keySink = new EventDispatcher(0);
			screen.keySink.target = screen.touchHandler;
			screen.textSink = screen.pointerSink;
			
			screen.textSink.state = eventSink;
			screen.inputShipper.state = screen.keySink;
			
			screen.mainHandler.post(new JediScreen$2(screen));
			
			InputEventHandler2 mouseHandler = screen.mouseHandler;
			// pointerHandler is read and written under screen.lock here and in the teardown, so a
			// swap never interleaves with a clear.
			synchronized(screen.lock)
			{
				screen.pointerHandler = mouseHandler;
			}
		}
		
		screen.renderer.startRendering();
		screen.surfaceView.setRenderMode(1);
	}
}
