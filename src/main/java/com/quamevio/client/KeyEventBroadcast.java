/*
 * Delivers one key event to every non-null handler in the keyboard manager's map, in the map's
 * unspecified iteration order, reaching the map through the poster's interface.
 */
package com.quamevio.client;

import java.util.Collection;
import java.util.HashMap;

import app.keyhandler.KeyEvent2;
import app.keyhandler.KeyHandlerBase;

class KeyEventBroadcast
  implements Runnable
{
  public final UiPoster poster;
  public final KeyEvent2 event;
  
  public KeyEventBroadcast(UiPoster eventPoster, KeyEvent2 e)
  {
    poster = eventPoster;
    event = e;
  }
  
  @Override
  public final void run() {
    Collection<KeyHandlerBase> keyHandlers = ((HashMap)poster.userInterface.keyboardManager.keyHandlers).values();
    for (KeyHandlerBase handler : keyHandlers) {
      if (handler != null) {
        handler.onEvent(event);
      }
    }
  }
}
