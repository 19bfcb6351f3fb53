package androidx.preference;

import android.view.KeyEvent;
import android.view.View;

import com.quamevio.viewer.JediScreen;
import com.quamevio.viewer.KeyMapper;

/**
 * The screen view's key listener (the app's own class, shrunk into this package): key downs and
 * ups go to the screen's KeyMapper, once it exists.
 */
public final class z_2 implements View.OnKeyListener {
  public final JediScreen screen;
  public final int kind;

  public z_2(JediScreen screen, int kind) {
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
        return keyMapper.onKeyUp(keyCode, event);
      default:
        return false;
    }
  }
}
