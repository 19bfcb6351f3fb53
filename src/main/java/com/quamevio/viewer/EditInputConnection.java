package com.quamevio.viewer;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import app.log.Logger2;

public final class EditInputConnection extends BaseInputConnection {
  public static final String DASH_PADDING;
  public String composingBefore;
  public String composingAfter;

  static {
    DASH_PADDING = (new String(new char[1024])).replace("\u0000", "-");
  }

  public EditInputConnection(View targetView, boolean fullEditor) {
    super(targetView, fullEditor);
  }

  public final void deleteBackward(int count) {
    if (count > 0) {
      KeyEvent backspaceDown = new KeyEvent(0, 67);
      KeyEvent backspaceUp = new KeyEvent(1, 67);
      Logger2.debug("ECInputConnection: " + String.format("sendBackspaces count=%d", count));
      while (count-- > 0) {
        this.sendKeyEvent(backspaceDown);
        this.sendKeyEvent(backspaceUp);
      }
    }
  }

  @Override
  public final boolean commitText(CharSequence charSequence, int newCursorPosition) {
    Logger2.debug("ECInputConnection: commitText: " + charSequence + ":" + newCursorPosition);
    this.composingBefore = this.getEditable().toString();
    this.composingAfter = charSequence.toString();

    // Length of the common prefix of the previous and the new text.
    int idx;
    for (idx = 0; idx < this.composingBefore.length() && idx < this.composingAfter.length() && this.composingBefore.charAt(idx) == this.composingAfter.charAt(idx); ++idx) ;

    this.deleteBackward(this.composingBefore.length() - idx);
    charSequence = charSequence.subSequence(idx, charSequence.length());
    Logger2.debug("ECInputConnection: commitText: " + this.composingBefore + ":" + this.composingAfter + " : Sending: " + charSequence);
    return super.commitText(charSequence, newCursorPosition);
  }

  @Override
  public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
    Logger2.debug("ECInputConnection: deleteSurroundingText: " + beforeLength + "---" + afterLength);
    if (beforeLength > 0) {
      this.deleteBackward(beforeLength);
    }

    return true;
  }

  @Override
  public final boolean finishComposingText() {
    this.getEditable().clear();
    Logger2.debug("ECInputConnection: finishComposingText");
    this.composingBefore = this.getEditable().toString();
    this.deleteBackward(this.composingBefore.length());
    return super.finishComposingText();
  }

  @Override
  public final CharSequence getTextAfterCursor(int n, int flags) {
    return n <= 0 ? null : DASH_PADDING.subSequence(0, Math.min(n, 1024));
  }

  @Override
  public final CharSequence getTextBeforeCursor(int n, int flags) {
    return n <= 0 ? null : DASH_PADDING.subSequence(0, Math.min(n, 1024));
  }

  @Override
  public final boolean setComposingText(CharSequence charSequence, int newCursorPosition) {
    Logger2.debug("ECInputConnection: setComposingText: " + charSequence + " : " + newCursorPosition);
    this.composingBefore = this.getEditable().toString();
    boolean retval = super.setComposingText(charSequence, newCursorPosition);
    this.composingAfter = this.getEditable().toString();

    // Length of the common prefix of the previous and the new text.
    int idx;
    for (idx = 0; idx < this.composingBefore.length() && idx < this.composingAfter.length() && this.composingBefore.charAt(idx) == this.composingAfter.charAt(idx); ++idx) ;

    if (!this.composingAfter.equals("")) {
      this.deleteBackward(this.composingBefore.length() - idx);
    }

    String pending = this.composingAfter.substring(idx);
    KeyEvent keyMultiple = new KeyEvent(SystemClock.uptimeMillis(), pending, -1, 0);
    this.sendKeyEvent(keyMultiple);
    Logger2.debug("ECInputConnection: " +
        String.format("KeyMultiple setComposingText newCursorPosition=%d previous=%s composing=%s",
        newCursorPosition, this.composingBefore, this.composingAfter));
    return retval;
  }
}
