/*
 * Sends eKeyBoardHidden to every non-null key handler in the keyboard manager's map;
 * setKeyboardBarVisible posts this when it hides the key bar.
 */
package com.quamevio.client;

import java.util.Collection;
import java.util.HashMap;

import app.keyhandler.KeyEvent2;
import app.keyhandler.KeyHandlerBase;

class KeyboardHiddenTask
  implements Runnable
{
  public final GoToUserInterface userInterface;
    
  public KeyboardHiddenTask(GoToUserInterface ui)
  {
    userInterface = ui;
  }
  
  @Override
  public final void run() {
    KeyEvent2 e = KeyEvent2.eKeyBoardHidden;
    Collection<KeyHandlerBase> keyHandlers = ((HashMap)userInterface.keyboardManager.keyHandlers).values();
    for (KeyHandlerBase handler : keyHandlers) {
      if (handler != null) {
        handler.onEvent(e);
      }
    }
  }
}
