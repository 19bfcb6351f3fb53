/*
 * Builds the screen's KeyMapper from its display metrics and mouse mode. It then wires the mapper
 * to the user interface, the text sink and the screen's refresh, redraw and resize tasks. The
 * hot-spot type is 1 when the mapper's mode is 1 and 0 otherwise. displayMetrics must already be
 * set, or the assertion fails.
 */
package com.quamevio.viewer;

import app.ui2.BiometricCompatUtils;

class JediScreen$2 implements Runnable
{
	
	public final JediScreen mScreen;
	
	public JediScreen$2(JediScreen jediscreen)
	{
		mScreen = jediscreen;
	}
	
	@Override
	public final void run()
	{
		JediScreen jediscreen = mScreen;
		BiometricCompatUtils.assertNotNull(jediscreen.displayMetrics);
		
		jediscreen.keyMapper = new KeyMapper(jediscreen.displayMetrics, jediscreen.mouseMode);
		jediscreen.keyMapper.userInterface = jediscreen.userInterface;
		jediscreen.keyMapper.eventDispatcher = jediscreen.textSink;
		jediscreen.keyMapper.keyLayout = jediscreen.refreshTask;
		jediscreen.keyMapper.displayControl = jediscreen.redrawTask;
		if(jediscreen.keyMapper.mode != 1)
			jediscreen.keyMapper.displayControl.setHotSpotType(0);
		else
			jediscreen.keyMapper.displayControl.setHotSpotType(1);
		jediscreen.keyMapper.cursorHandler = jediscreen.resizeTask;
	}
}
