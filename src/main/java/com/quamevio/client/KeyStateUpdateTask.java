/*
 * Turns a clicked key bar button into a KeyState, then hands the matching key handler the render
 * surface and the new state.
 */
package com.quamevio.client;

import com.rallaro.R;
import com.quamevio.viewer.RenderSurfaceView;

import java.util.HashMap;

import app.keyhandler.KeyHandlerBase;
import app.keyhandler.KeyState;
import app.update.ActivitySessionBinding;

class KeyStateUpdateTask
  implements Runnable
{
  public final ButtonClickListener listener;
  public final int viewId;
    
  public KeyStateUpdateTask(ButtonClickListener listener, int viewId)
  {
    this.listener = listener;
    this.viewId = viewId;
  }
  
  @Override
  public final void run() {
    // The surface is assigned on each click, so the handler uses the manager's current
    // surfaceView.
    ActivitySessionBinding keyboardManager = listener.userInterface.keyboardManager;
    // Handlers are keyed by KeyState; KeyEventBroadcast and KeyboardHiddenTask use the same map.
    HashMap<KeyState, KeyHandlerBase> keyHandlers = (HashMap) keyboardManager.keyHandlers;
    // keyState is reset first, so an id outside this switch leaves invalidState, and the handler
    // stored under that state is the one called.
    keyboardManager.keyState = KeyState.invalidState;
    // Example: R.id.ctrl sets ctrlKeyState, so the ctrl handler gets the surface and
    // onKeyState(ctrlKeyState).
    switch (viewId)
    {
      case R.id.esc: 
        keyboardManager.keyState = KeyState.escKeyState;
        break;
      case R.id.ctrl: 
        keyboardManager.keyState = KeyState.ctrlKeyState;
        break;
      case R.id.alt: 
        keyboardManager.keyState = KeyState.altKeyState;
        break;
      case R.id.del: 
        keyboardManager.keyState = KeyState.delKeyState;
        break;
      case R.id.win: 
        keyboardManager.keyState = KeyState.winKeyState;
        break;
      case R.id.page: 
        keyboardManager.keyState = KeyState.pageKeyState;
        break;
      case R.id.function: 
        keyboardManager.keyState = KeyState.fnKeyState;
        break;
      case R.id.arrowdownkey: 
        keyboardManager.keyState = KeyState.arrowDownKeyState;
        break;
      case R.id.arrowrightkey: 
        keyboardManager.keyState = KeyState.arrowRightKeyState;
        break;
      case R.id.arrowleftkey: 
        keyboardManager.keyState = KeyState.arrowLeftKeyState;
        break;
      case R.id.arrowupkey: 
        keyboardManager.keyState = KeyState.arrowUpKeyState;
        break;
    }
      
    ((KeyHandlerBase)keyHandlers.get((KeyState) keyboardManager.keyState)).surfaceView = (RenderSurfaceView) keyboardManager.surfaceView;
    ((KeyHandlerBase)keyHandlers.get((KeyState) keyboardManager.keyState)).onKeyState((KeyState) keyboardManager.keyState);
  }
}
