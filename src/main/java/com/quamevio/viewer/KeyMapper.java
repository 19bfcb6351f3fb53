/*
 * Turns Android key events into InputCommand records and passes them to eventDispatcher, keeping
 * its own record of which modifiers (shift, ctrl, alt, meta keys) are held. onKeyDown and onKeyUp
 * reset the shared pendingEvent, let translateKeyEvent fill in a code and flags, add the modifier
 * mask and dispatch. sendModifierKey and sendToggleKey send modifier keys on their own, updating
 * modifierState and reusing that same pendingEvent. setMode swaps the KeyboardMode and rebuilds
 * the GestureController around it.
 */
package com.quamevio.viewer;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import app.account.ResultDispatcher;

import com.rallaro.RallaRoApplication;
import com.quamevio.client.GoToUserInterface;

import input.KeyboardMode;
import app.gesture.GestureController;
import app.dispatch2.TaggedWrapper;
import config.AppConfig;
import app.ui2.BiometricCompatUtils;

public final class KeyMapper {
  public EventDispatcher eventDispatcher;
  public final DisplayMetrics displayMetrics;
  public GoToUserInterface userInterface;
  public GestureController inputProcessor;
  /**
   * Bit set of held modifiers: 2 shift, 4 ctrl, 8 alt, 16 meta. modifierMask packs these into bits
   * 1, 2, 4 and 8.
   */
  public int modifierState;
  /**
   * One command object is reused for every event this class sends, including those sent from
   * inside translateKeyEvent, so each dispatched event is overwritten by the next.
   */
  public final InputCommand pendingEvent;
  public int mode;
  public ScreenLayout keyLayout;
  public TaggedWrapper displayControl;
  /**
   * Set when translateKeyEvent pressed shift for a caps-lock letter; onKeyUp releases that shift
   * and clears the flag.
   */
  public boolean capsShiftSent;
  /**
   * Position used by the mouse back-button clicks in onKeyUp; -1 until set.
   */
  public int cursorX;
  public int cursorY;
  public ResultDispatcher cursorHandler;
  public KeyboardMode keyboardMode;

  /**
   * setMode runs while displayControl is still null, so no hot spot type is set here.
   */
  public KeyMapper(DisplayMetrics metrics, int mode) {
    this.modifierState = 0;
    this.pendingEvent = new InputCommand();
    this.capsShiftSent = false;
    this.cursorX = -1;
    this.cursorY = -1;
    BiometricCompatUtils.assertNotNull(metrics);
    this.displayMetrics = metrics;
    this.setMode(mode);
  }

  // Returns 0 when the modifier is already held down, so no event is produced.
  public final int sendModifierKey(int keyCode, InputCommand command) {
    // Handles left and right alt (57, 58), shift (59, 60), ctrl (113, 114) and meta (117, 118),
    // sent as codes 18, 16, 17 and 91. Action 1 in command means press; any other action is a
    // release, which always clears the bit and sends an up event. Any other key code sends nothing
    // and returns 0.
    boolean eventSent = false;
    boolean keyDown = command.action == 1;
    int ecKeyCode = 0;

    if (keyCode != 57 && keyCode != 58) {
      if (keyCode != 59 && keyCode != 60) {
        if (keyCode == 113 || keyCode == 114) {
          ecKeyCode = 17;
          if (keyDown) {
            if ((this.modifierState & 4) != 4) {
              this.modifierState |= 4;
              eventSent = true;
            } else {
              ecKeyCode = 0;
            }
          } else {
            // -5 is ~4 and clears only the ctrl bit; -17, -3 and -9 below do the same for meta,
            // shift and alt.
            this.modifierState &= -5;
            eventSent = true;
          }
        } else if (keyCode == 117 || keyCode == 118) {
          ecKeyCode = 91;
          if (keyDown) {
            if ((this.modifierState & 16) != 16) {
              this.modifierState |= 16;
              eventSent = true;
            } else {
              ecKeyCode = 0;
            }
          } else {
            this.modifierState &= -17;
            eventSent = true;
          }
        }
      } else {
        ecKeyCode = 16;
        if (keyDown) {
          if (!this.isShiftLocked()) {
            this.modifierState |= 2;
            eventSent = true;
          } else {
            ecKeyCode = 0;
          }
        } else {
          this.modifierState &= -3;
          eventSent = true;
        }
      }
    } else {
      ecKeyCode = 18;
      if (keyDown) {
        if ((this.modifierState & 8) != 8) {
          this.modifierState |= 8;
          eventSent = true;
        } else {
          ecKeyCode = 0;
        }
      } else {
        this.modifierState &= -9;
        eventSent = true;
      }
    }

    if (eventSent) {
      this.pendingEvent.reset();
      if (keyDown) {
        this.pendingEvent.action = 1;
      } else {
        this.pendingEvent.action = 2;
      }

      this.pendingEvent.code = ecKeyCode;
      // Flags are 16 plus the mask taken after the state change. Pressing ctrl with shift already
      // held gives 16 | 1 | 2 = 19; keyFlags adds nothing for these key codes.
      this.pendingEvent.flags = 16 | keyFlags(keyCode) | this.modifierMask();
      this.eventDispatcher.matches(this.pendingEvent);
    }

    return ecKeyCode;
  }

  /**
   * Example: with shift and alt held, the state is 2 | 8 = 10 and the mask is 1 | 4 = 5.
   */
  public final int modifierMask() {
    int modValue = 0;
    if ((this.modifierState & 2) == 2) {
      modValue |= 1;
    }

    if ((this.modifierState & 4) == 4) {
      modValue |= 2;
    }

    if ((this.modifierState & 8) == 8) {
      modValue |= 4;
    }

    if ((this.modifierState & 16) == 16) {
      modValue |= 8;
    }

    return modValue;
  }

  /**
   * The listed cases share one body that sets 32 and falls into default. So home, end-call, the
   * four d-pad directions, delete and page up/down give 32, and every other code gives 0.
   */
  public static int keyFlags(int keyCode) {
    int rval = 0;
    switch (keyCode) {
      case 3:
      case 6:
      case 19:
      case 20:
      case 21:
      case 22:
      case 67:
      case 92:
      case 93:
        rval = 32;
      default:
        return rval;
    }
  }

  /**
   * Takes the output codes 16, 17, 18 and 91, not Android key codes, and flips the matching held
   * bit. A clear bit is set and sent as a down event; a set bit is cleared and sent as an up
   * event. Other codes send nothing.
   */
  public final void sendToggleKey(int keyCode) {
    boolean eventSent = false;
    boolean keyDown = false;
    switch (keyCode) {
      case 16:
        eventSent = true;
        if (this.isShiftLocked()) {
          this.modifierState &= -3;
        } else {
          this.modifierState |= 2;
          keyDown = true;
        }
        break;
      case 17:
        eventSent = true;
        if ((this.modifierState & 4) == 4) {
          this.modifierState &= -5;
        } else {
          this.modifierState |= 4;
          keyDown = true;
        }
        break;
      case 18:
        eventSent = true;
        if ((this.modifierState & 8) == 8) {
          this.modifierState &= -9;
        } else {
          this.modifierState |= 8;
          keyDown = true;
        }
        break;
      case 91:
        eventSent = true;
        if ((this.modifierState & 16) == 16) {
          this.modifierState &= -17;
        } else {
          this.modifierState |= 16;
          keyDown = true;
        }
    }

    if (eventSent) {
      this.pendingEvent.reset();
      if (keyDown) {
        this.pendingEvent.action = 1;
      } else {
        this.pendingEvent.action = 2;
      }

      this.pendingEvent.code = keyCode;
      this.pendingEvent.flags = 16 | keyFlags(keyCode) | this.modifierMask();
      this.eventDispatcher.matches(this.pendingEvent);
    }
  }

  /**
   * Fills in code and flags of command and returns true when the caller should dispatch it. From
   * onKeyDown and onKeyUp, command is pendingEvent itself, so any modifier event sent on the way
   * overwrites it. Each returning branch then writes code and flags again, and the action survives
   * because sendModifierKey reuses the press or release action it read.
   */
  public final boolean translateKeyEvent(KeyEvent keyEvent, InputCommand command) {
    if (KeyEvent.isModifierKey(keyEvent.getKeyCode())) {
      Configuration config = RallaRoApplication.instance.getResources().getConfiguration();
      // hardKeyboardHidden 1 is HARDKEYBOARDHIDDEN_NO, meaning a hardware keyboard is available;
      // otherwise a modifier key is handled here only when alt is not pressed.
      if (config.hardKeyboardHidden == 1 || !keyEvent.isAltPressed()) {
        int code = this.sendModifierKey(keyEvent.getKeyCode(), command);
        // The modifier event is already sent, so returning false keeps the caller from sending the
        // key again.
        if (code != 0) {
          command.code = code;
          command.flags = 16 | this.modifierMask();
          return false;
        }
      }
    } else {
      int unicodeChar = keyEvent.getUnicodeChar(keyEvent.getMetaState());
      if (unicodeChar == 0) {
        // Falls back to the character with no meta state when the modified key maps to none.
        unicodeChar = keyEvent.getUnicodeChar(0);
      }
      // True on a full-keyboard configuration or for keys with no character; it decides below
      // whether held modifiers are mirrored and whether a held shift is dropped.
      boolean shiftAndUnicodeOk = AppConfig.current().fullKeyboard || 0 == unicodeChar;
      if (keyEvent.getMetaState() != 0) {
        boolean isAltPressed = keyEvent.isAltPressed();
        Configuration config = RallaRoApplication.instance.getResources().getConfiguration();
        if (config.hardKeyboardHidden == 1 || !isAltPressed) {
          // Mirrors the event's held modifiers as modifier events that carry command's action, so
          // on a key up they become releases. Skipped for a shifted key with a character outside
          // full-keyboard mode, where unicodeChar, read with the meta state, already holds the
          // shifted character.
          if (!keyEvent.isShiftPressed() || shiftAndUnicodeOk) {
            if (keyEvent.isAltPressed()) {
              this.sendModifierKey(57, command);
            }

            if (keyEvent.isShiftPressed()) {
              this.sendModifierKey(59, command);
            }

            if (keyEvent.isCtrlPressed()) {
              this.sendModifierKey(113, command);
            }

            if (keyEvent.isMetaPressed()) {
              this.sendModifierKey(117, command);
            }
          }
        }
      }

      // Delete and enter become 8 and 13 with flags 0; the named keys after them get flag 16.
      if (keyEvent.getKeyCode() == 67) {
        command.code = 8;
        command.flags = 0;
        return true;
      }

      if (keyEvent.getKeyCode() == 66) {
        command.code = 13;
        command.flags = 0;
        return true;
      }

      // F1 to F12 (131 to 142) map by subtracting 19, so F1 becomes 112 and F12 becomes 123.
      if (keyEvent.getKeyCode() >= 131 && keyEvent.getKeyCode() <= 142) {
        command.code = keyEvent.getKeyCode() - 19;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 3 || keyEvent.getKeyCode() == 122) {
        command.code = 36;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 92) {
        command.code = 33;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 93) {
        command.code = 34;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 6 || keyEvent.getKeyCode() == 123) {
        command.code = 35;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 112) {
        command.code = 46;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 111) {
        command.code = 27;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 21) {
        command.code = 37;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 20) {
        command.code = 40;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 19) {
        command.code = 38;
        command.flags = 16;
        return true;
      }

      if (keyEvent.getKeyCode() == 22) {
        command.code = 39;
        command.flags = 16;
        return true;
      }

      // With shift held and a character to send outside full-keyboard mode, shift is released
      // first. sendToggleKey writes an up event into pendingEvent, so the command is reset and its
      // press or release action restored.
      if (this.isShiftLocked() && !shiftAndUnicodeOk) {
        boolean keyDown = command.action == 1;
        if (this.isShiftLocked()) {
          this.sendToggleKey(16);
        }

        command.reset();
        if (keyDown) {
          command.action = 1;
        } else {
          command.action = 2;
        }
      }

      if (unicodeChar != 0) {
        // For a caps-lock letter with no modifiers held, a shift press is sent first and
        // capsShiftSent is set so onKeyUp can release it.
        if (keyEvent.isCapsLockOn()) {
          int modifier = this.modifierMask();
          if (Character.isLetter(unicodeChar) && modifier == 0) {
            this.sendModifierKey(59, command);
            this.capsShiftSent = true;
          }
        }

        command.code = unicodeChar;
        command.flags = 0;
        return true;
      }
    }

    // Keys with no character and no mapping above, and modifier keys that were skipped, are not
    // dispatched.
    return false;
  }

  public final boolean isShiftLocked() {
    return (this.modifierState & 2) == 2;
  }

  public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    // Source 8194 is SOURCE_MOUSE: a back event from a mouse is consumed on key down and sent as
    // clicks on key up. Back and menu from any other source are left unhandled.
    if (keyEvent.getSource() == 8194 && keyEvent.getKeyCode() == 4) {
      return true;
    } else if (keyEvent.getKeyCode() != 4 && keyEvent.getKeyCode() != 82) {
      InputCommand command = this.pendingEvent;
      command.reset();
      // Ctrl+Alt+Delete is sent as a command of its own.
      if ((this.modifierState & 4) == 4 && (this.modifierState & 8) == 8 && keyEvent.getKeyCode() == 112) {
        command.action = 6;
        this.eventDispatcher.matches(command);
        this.releaseModifiers();
        return true;
      } else {
        command.action = 1;
        if (this.translateKeyEvent(keyEvent, command)) {
          // Example: d-pad left with shift held gets code 37 and flags 16 from translateKeyEvent,
          // then 16 | 32 | 1 = 49.
          command.flags |= keyFlags(keyCode) | this.modifierMask();
          this.eventDispatcher.matches(command);
          return true;
        } else {
          return false;
        }
      }
    } else {
      return false;
    }
  }

  public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
    if (keyEvent.getSource() == 8194 && keyEvent.getKeyCode() == 4) {
      // Sends two action-3 commands at cursorX, cursorY: the first with flags 64, the second with
      // only the modifier mask.
      InputCommand command = this.pendingEvent;
      command.reset();
      command.action = 3;
      command.flags = 64;
      command.x = this.cursorX;
      command.y = this.cursorY;
      this.eventDispatcher.matches(command);
      command.reset();
      command.action = 3;
      command.flags = this.modifierMask();
      command.x = this.cursorX;
      command.y = this.cursorY;
      this.eventDispatcher.matches(command);
      return true;
    } else if (keyEvent.getKeyCode() != 4 && keyEvent.getKeyCode() != 82) {
      this.pendingEvent.reset();
      this.pendingEvent.action = 2;
      if (this.translateKeyEvent(keyEvent, this.pendingEvent)) {
        this.pendingEvent.flags |= keyFlags(keyCode) | this.modifierMask();
        this.eventDispatcher.matches(this.pendingEvent);
        // Without an available hardware keyboard, every held modifier is released after each key,
        // so a soft-keyboard modifier lasts for one key.
        if (RallaRoApplication.instance.getResources().getConfiguration().hardKeyboardHidden != 1) {
          this.releaseModifiers();
        }

        if (this.capsShiftSent) {
          // pendingEvent still has action 2 here, so this sends the shift release.
          this.sendModifierKey(59, this.pendingEvent);
          this.capsShiftSent = false;
        }

        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public final void setMode(int mode) {
    // Modes 1 to 4 pick TouchInputHandler, ViewerGestureHandler, IdleScheduler and
    // InputEventHandler; any other value keeps NoOpViewerDisposable.
    this.mode = mode;
    KeyboardMode newMode = new NoOpViewerDisposable();
    if (mode != 1) {
      if (mode != 2) {
        if (mode != 3) {
          if (mode == 4) {
            newMode = new InputEventHandler(this);
          }
        } else {
          newMode = new IdleScheduler(this);
        }
      } else {
        newMode = new ViewerGestureHandler(this);
      }
    } else {
      newMode = new TouchInputHandler(this);
    }

    KeyboardMode oldMode = this.keyboardMode;
    // The previous mode is disposed through a cast, so it must be a ViewerDisposable.
    if (oldMode != null) {
      ((ViewerDisposable) oldMode).dispose();
    }

    this.keyboardMode = newMode;
    // A new GestureController is built on every call, wrapping the new mode.
    this.inputProcessor = new GestureController(this.displayMetrics, newMode);
    if (this.displayControl != null) {
      // Mode 1 sets hot spot type 1; every other mode sets 0.
      if (this.mode != 1) {
        this.displayControl.setHotSpotType(0);
      } else {
        this.displayControl.setHotSpotType(1);
      }
    }
  }

  /**
   * Releases each held modifier in the order shift, ctrl, alt, meta; each sendToggleKey clears its
   * bit and sends one up event.
   */
  public final void releaseModifiers() {
    if (this.isShiftLocked()) {
      this.sendToggleKey(16);
    }

    if ((this.modifierState & 4) == 4) {
      this.sendToggleKey(17);
    }

    if ((this.modifierState & 8) == 8) {
      this.sendToggleKey(18);
    }

    if ((this.modifierState & 16) == 16) {
      this.sendToggleKey(91);
    }

  }
}
