/*
 * Moves UI work onto the user interface's handler: each method wraps its data in a task and posts
 * it. postSessionKey first reads the broker member name from the InSessionController singleton and
 * hands it to an ErrorMessageDialogTask.
 */
package com.quamevio.client;

import com.rallaro.controllers.InSessionController;

import app.keyhandler.KeyEvent2;

public final class UiPoster
{
	
	public final GoToUserInterface userInterface;
	
	public UiPoster(GoToUserInterface userInterface)
	{
		this.userInterface = userInterface;
	}
	
	public void postReady()
	{
		this.userInterface.handler.post(new SetViewTask(this));
	}
	
	public void postMessage(KeyEvent2 messageData)
	{
		this.userInterface.handler.post(new KeyEventBroadcast(this, messageData));
	}
	
	public void postSessionKey()
	{
		InSessionController controller = InSessionController.getInstance();
		
		final String keyInfo = controller.getBrokerMemberName();
		this.userInterface.handler.post(new ErrorMessageDialogTask(this, keyInfo));
	}
}
