/*
 * Stops the session resources, then shows a low-memory alert on each registered user interface.
 * Each dialog's close button and its cancel action get listeners bound to that interface. Null
 * entries are skipped, and each other entry is cast to GoToUserInterface.
 */
package com.quamevio.viewer;

import android.app.AlertDialog;
import android.content.Context;

import com.rallaro.R;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.ConnectionMarker;
import com.quamevio.client.GoToUserInterface;

import app.computerlist.ListenerIterator;
import app.ui.ActionCancelListener;
import app.ui.ActionClickListener;

import java.util.Iterator;

class JediScreen$4 implements Runnable
{
	
	@Override
	public final void run()
	{
		InSessionController controller = InSessionController.getInstance();
		controller.stopSessionResources();
		
		Iterator userInterfaces = controller.userInterfaces.iterator();
		// The iterator is cast to ListenerIterator, so userInterfaces must hand out that iterator
		// type or this line throws ClassCastException.
		ListenerIterator iterator = (ListenerIterator) userInterfaces;
		
		while(iterator.hasNext())
		{
			ConnectionMarker obj = (ConnectionMarker) iterator.next();
			if(obj != null)
			{
				GoToUserInterface goToUI = (GoToUserInterface) obj;
				
				
				Context context = goToUI.getContext();
				String errorTitle = context.getString(R.string.lowMemoryErrorTitle);
				String errorMsg = context.getString(R.string.lowMemoryErrorDescription);
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(goToUI.getContext());
				alertBuilder.setIcon(R.drawable.warning);
				alertBuilder.setTitle(errorTitle);
				alertBuilder.setMessage(errorMsg);
				// Close and cancel both route back to the same interface, so dismissing the dialog
				// either way reaches it.
				alertBuilder.setNeutralButton(context.getString(R.string.close_Button), new ActionClickListener(goToUI));
				alertBuilder.setOnCancelListener(new ActionCancelListener(goToUI));
				alertBuilder.create().show();
			}
		}
	}
	
	public JediScreen$4()
	{
	}
}
