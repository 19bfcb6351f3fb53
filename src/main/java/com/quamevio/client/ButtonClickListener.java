/*
 * Turns a click into a task posted on the user interface's handler. Type 0 posts a
 * KeyStateUpdateTask and any other type a DynamicMenuItemTask; both get this listener and the
 * clicked view's id.
 */
package com.quamevio.client;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener
{
	
	public final int type;
	public final GoToUserInterface userInterface;
	
	public ButtonClickListener(GoToUserInterface userInterface, int type)
	{
		this.type = type;
		this.userInterface = userInterface;
	}
	
	@Override
	public final void onClick(View view)
	{
		int buttonId;
		
		switch(this.type)
		{
			default:
				buttonId = view.getId();
				userInterface.handler.post(new DynamicMenuItemTask(this, buttonId));
				break;
			
			case 0:
				buttonId = view.getId();
				userInterface.handler.post(new KeyStateUpdateTask(this, buttonId));
				break;
		}
	}
}
