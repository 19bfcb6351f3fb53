package androidx.preference;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.quamevio.viewer.JediScreen;
import com.quamevio.viewer.KeyMapper;

import app.keyhandler.KeyEvent2;

/**
 * The screen view's key listener (the app's own class, shrunk into this package): key downs and
 * ups go to the screen's KeyMapper, once it exists; a key it sends tells the key bar (UiPoster).
 * Text from the screen's input connection (ACTION_MULTIPLE with characters) goes as its keys.
 */
public final class ScreenKeyListener implements View.OnKeyListener {
  public final JediScreen screen;
  public final int kind;

  public ScreenKeyListener(JediScreen screen, int kind) {
    this.screen = screen;
    this.kind = kind;
  }

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event) {
    KeyMapper keyMapper = this.screen.keyMapper;
    if (keyMapper == null) {
      return false;
    }
    switch (event.getAction()) {
      case KeyEvent.ACTION_DOWN:
        return keyMapper.onKeyDown(keyCode, event);
      case KeyEvent.ACTION_UP:
        boolean sent = keyMapper.onKeyUp(keyCode, event);
        // a key typed on the screen ends the key bar's one-key modifiers when the mapper released them
        if (sent && keyMapper.modifierMask() == 0) {
          screen.session.postMessage(KeyEvent2.eContentKeyPressed);
        }
        return sent;
      case KeyEvent.ACTION_MULTIPLE:
        KeyEvent[] keys = event.getCharacters() == null ? null
            : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(event.getCharacters().toCharArray());
        for (int i = 0; keys != null && i < keys.length; i++) {
          onKey(view, keys[i].getKeyCode(), keys[i]);
        }
        return keys != null;
      default:
        return false;
    }
  }
}
