/*
 * Runs one of several short jobs off the main thread, chosen by mode. Mode 0 logs out of the
 * broker, using the target string as the session. Every mode other than 0 and 1 joins a session
 * connection. On the main thread it then records a start-session analytics event and starts screen
 * sharing on the target controller's user interfaces. For that join path the two-argument
 * constructor must get an InSessionController as target, because onPostExecute casts it.
 */
package app.computerlist;

import android.os.AsyncTask;
import android.util.Log;

import analytics.AnalyticsEvent;

import app.broker.BrokerRestClient;

import comm.pipe.CommModule;

import app.log.Logger2;

import com.rallaro.RallaRoApplication;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.ConnectionMarker;
import com.quamevio.client.GoToUserInterface;
import com.quamevio.viewer.SessionConnection;

import java.util.HashMap;
import java.util.Iterator;

public final class BackgroundTask extends AsyncTask
{
  public final int mode;
  public final Object target;
  
  /**
   * Fixes mode 0, so this task only logs out.
   */
  public BackgroundTask(String paramString)
  {
    mode = 0;
    target = paramString;
  }
  
  public BackgroundTask(Object paramObject, int paramInt)
  {
    mode = paramInt;
    target = paramObject;
  }
  
  public final Object doInBackground(Object[] paramArrayOfObject)
  {
    switch (mode)
    {
    case 0: 
      try
      {
        BrokerRestClient.getInstance().logOut((String)target);
      }
      catch (Exception e) {}
      // Logout errors are swallowed, and the result is null either way.
      return null;
    case 1: 
      // Mode 1 was JobIntentService's own work loop (library internals that nothing in the app
      // starts); it does nothing here.
      return null;
    default: 
      // The execute arguments must be SessionConnection objects. Only the first one is joined, and
      // an empty array lands in the catch and yields null.
      SessionConnection[] localConnections = (SessionConnection[])paramArrayOfObject;
      try
      {
        SessionConnection localConnection = localConnections[0];
        Logger2.info("join");
        ((CommModule)localConnection.session.commModule).join();
        // connected is set only when join() returns without throwing.
        localConnection.connected = true;
        return Boolean.TRUE;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }
  }
  
  public void onCancelled(Object paramObject)
  {
    switch (mode)
    {
    case 1: 
      return;
    default: 
      super.onCancelled(paramObject);
      return;
    }
  }
  
  public final void onPostExecute(Object paramObject)
  {
    switch (mode)
    {
    case 0: 
      Log.d(BackgroundTask.class.getSimpleName(), "Logout");
      return;
    case 1: 
      return;
    default: 
      // A null result means the join failed, so no analytics event is sent and no screen sharing
      // starts.
      if (paramObject == null) {
        return;
      }
      InSessionController localController = (InSessionController)target;
      // The event carries the session id and machine key and is skipped only for sessionId -1.
      // Screen sharing below starts either way.
      if (localController.sessionId != -1)
      {
        HashMap localHashMap = new HashMap();
        localHashMap.put("sa_sessionid", Integer.toString(localController.sessionId));
        localHashMap.put("sa_machineKey", RallaRoApplication.instance.analytics.machineKey);
        RallaRoApplication.instance.analytics.track(new AnalyticsEvent("StartSessionUrsaMobileApp", localHashMap));
      }
      Iterator localIterator = localController.userInterfaces.iterator();
      while (localIterator.hasNext())
      {
        ConnectionMarker localObject = (ConnectionMarker)localIterator.next();
        if (localObject != null) {
          ((GoToUserInterface)localObject).startScreenSharing();
        }
      }
      return;
    }
  }
}
