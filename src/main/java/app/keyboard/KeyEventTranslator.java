/*
 * Turns Android key events into a separate numbering of key codes, and holds two static tables
 * that give, for a typed character, the key code and shift state that would produce it. The tables
 * are filled once in the static initializer from MappedKey values. The constructor reads only the
 * event's key code through a switch and fills three public fields. The constructor does not
 * consult either table, so in this code the tables and the translation do not depend on each
 * other.
 */
package app.keyboard;

import android.view.KeyEvent;

import com.rallaro.utils.LogLevelMap;

public final class KeyEventTranslator {
    /**
     * Translated code, or 0 when no case below matches the event's key; for alt and shift it holds
     * the Android key code itself, not a translated one.
     */
    public int mappedKeyCode;
    /**
     * True only for the four alt and shift key codes.
     */
    public boolean modifierPressed;
    /**
     * False for the modifiers and the menu key; true for every other key, including unmapped ones
     * that leave mappedKeyCode at 0.
     */
    public boolean normalKey;
    /**
     * Filled in the second static block with characters outside plain ASCII; each entry is built
     * with the boolean MappedKey constructor, so boolArg is set on every one.
     */
    public static final LogLevelMap unicodeKeys;
    /**
     * Keyed by the int value of each character; the reference is final, but entries are added
     * through put while the table is built.
     */
    public static final LogLevelMap asciiKeys;

    static {
        {
            // typed characters mapped to the key code that produces them
            final LogLevelMap keyMap;
            keyMap = new LogLevelMap();
            // Each upper-case letter maps to its own code as a shifted key, and its lower-case
            // partner maps to the same code unshifted: 'A' (65) gives key 65 shifted, and 'a' (65
            // + 32 = 97) gives key 65 plain.
            for (char letter = 'A'; letter <= 'Z'; letter += 1) {
                keyMap.put((int) letter, new MappedKey(letter, 0));
                keyMap.put((int) (letter + ('a' - 'A')), new MappedKey(letter));
            }
            
            // Digits map to their own character codes, '0'..'9' to 48..57, without shift.
            for (char number = '0'; number <= '9'; number += 1) {
                keyMap.put((int) number, new MappedKey(number));
            }

            // Control and space entries use the Object constructor, so only nullArg is set; a
            // newline (10) is entered as key 13, the same value the constructor gives for
            // KEYCODE_ENTER.
            keyMap.put((int) (char) 8, new MappedKey(8, null)); //'\b'
            keyMap.put((int) (char) 10, new MappedKey(13, null)); //'\n'
            keyMap.put((int) ' ', new MappedKey(32, null));

            // Shifted symbols reuse the code of the unshifted key they share: '!' is key 49
            // shifted, the code that '1' gets unshifted, and '"' and '\'' both use 222 and differ
            // only in shift.
            keyMap.put((int) '!', new MappedKey(49, 0));
            keyMap.put((int) '"', new MappedKey(222, 0));
            keyMap.put((int) '#', new MappedKey(51, 0));
            keyMap.put((int) '$', new MappedKey(52, 0));
            keyMap.put((int) '%', new MappedKey(53, 0));
            keyMap.put((int) '&', new MappedKey(55,0));
            keyMap.put((int) '\'', new MappedKey(222));

            keyMap.put((int) '(', new MappedKey(57,0));
            keyMap.put((int) ')', new MappedKey(48,0));
            keyMap.put((int) '*', new MappedKey(56,0));
            keyMap.put((int) '+', new MappedKey(187, 0));

            keyMap.put((int) ',', new MappedKey(188));
            keyMap.put((int) '-', new MappedKey(189));
            keyMap.put((int) '.', new MappedKey(190));
            keyMap.put((int) '/', new MappedKey(191));

            keyMap.put((int) ':', new MappedKey(186, 0));
            keyMap.put((int) ';', new MappedKey(186));
            keyMap.put((int) '<', new MappedKey(188, 0));
            keyMap.put((int) '=', new MappedKey(187));
            keyMap.put((int) '>', new MappedKey(190, 0));
            keyMap.put((int) '?', new MappedKey(191, 0));

            keyMap.put((int) '@', new MappedKey(50, 0));

            // Bracket pairs follow the same rule: '[' is 219 plain and '{' is 219 shifted.
            keyMap.put((int) '[', new MappedKey(219));
            keyMap.put((int) '\\', new MappedKey(220));
            keyMap.put((int) ']', new MappedKey(221));
            keyMap.put((int) '^', new MappedKey(54, 0));
            keyMap.put((int) '_', new MappedKey(189, 0));
            keyMap.put((int) '`', new MappedKey(192));

            keyMap.put((int) '{', new MappedKey(219, 0));
            keyMap.put((int) '|', new MappedKey(220, 0));
            keyMap.put((int) '}', new MappedKey(221, 0));
            keyMap.put((int) '~', new MappedKey(192,0));

            asciiKeys = keyMap;
        }

        {
            final LogLevelMap keyCodes;

            keyCodes = new LogLevelMap();
            // unicode characters mapped to the key code that produces them
            keyCodes.put((int) '¡', new MappedKey(49, false));
            keyCodes.put((int) '™', new MappedKey(50, false));
            keyCodes.put((int) '£', new MappedKey(51, false));
            keyCodes.put((int) '¢', new MappedKey(52, false));
            keyCodes.put((int) '∞', new MappedKey(53, false));
            keyCodes.put((int) '§', new MappedKey(54, false));
            keyCodes.put((int) '¶', new MappedKey(55, false));
            keyCodes.put((int) '•', new MappedKey(56, false));
            keyCodes.put((int) '≠', new MappedKey(57, false));

            keyCodes.put((int) 'œ', new MappedKey(81, false));
            keyCodes.put((int) '∑', new MappedKey(87, false));
            keyCodes.put((int) '®', new MappedKey(82, false));
            keyCodes.put((int) '†', new MappedKey(84, false));
            keyCodes.put((int) '¥', new MappedKey(89, false));
            keyCodes.put((int) 'ø', new MappedKey(79, false));
            keyCodes.put((int) 'π', new MappedKey(80, false));
            keyCodes.put((int) '“', new MappedKey(219, false));
            keyCodes.put((int) '‘', new MappedKey(221, false));

            keyCodes.put((int) 'å', new MappedKey(65, false));
            keyCodes.put((int) 'ß', new MappedKey(83, false));
            keyCodes.put((int) '∂', new MappedKey(68, false));

            keyCodes.put((int) 'ƒ', new MappedKey(70, false));
            keyCodes.put((int) '©', new MappedKey(71, false));
            keyCodes.put((int) '˙', new MappedKey(72, false));
            keyCodes.put((int) '∆', new MappedKey(74, false));
            keyCodes.put((int) '˚', new MappedKey(75, false));
            keyCodes.put((int) '¬', new MappedKey(76, false));
            keyCodes.put((int) '…', new MappedKey(186, false));
            keyCodes.put((int) 'æ', new MappedKey(222, false));
            keyCodes.put((int) '«', new MappedKey(220, false));
            keyCodes.put((int) 'Ω', new MappedKey(90, false));
            keyCodes.put((int) '≈', new MappedKey(88, false));

            keyCodes.put((int) 'ç', new MappedKey(67, false));
            keyCodes.put((int) '√', new MappedKey(86, false));
            keyCodes.put((int) '\u2228', new MappedKey(66, false));
            keyCodes.put((int) 'µ', new MappedKey(77, false));
            keyCodes.put((int) '≤', new MappedKey(188, false));
            keyCodes.put((int) '≥', new MappedKey(190, false));
            keyCodes.put((int) '÷', new MappedKey(191, false));

            // Only these last three entries pass true; '`' is also a key in asciiKeys with a
            // different code (192 plain), since the two tables are separate.
            keyCodes.put((int) '€', new MappedKey(50, true));
            keyCodes.put((int) '`', new MappedKey(226, true));
            keyCodes.put((int) '˜', new MappedKey(78, true));
            unicodeKeys = keyCodes;
        }
    }

    /**
     * Incoming key events arrive here
     * @param e
     */
    public KeyEventTranslator(final KeyEvent e) {
        // These defaults remain for any key not matched below.
        mappedKeyCode = 0;
        modifierPressed = false;
        normalKey = true;

        // Only the key code is read; the event's action and meta state are ignored, so a key down
        // and a key up produce the same result.
        switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mappedKeyCode = 37;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mappedKeyCode = 39;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mappedKeyCode = 40;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mappedKeyCode = 38;
                break;
            case KeyEvent.KEYCODE_TAB:
                mappedKeyCode = 9;
                break;
            case KeyEvent.KEYCODE_ENTER: // return
                mappedKeyCode = 13;
                break;
            case KeyEvent.KEYCODE_DEL: // backspace
                mappedKeyCode = 8;
                break;
            // Menu keeps mappedKeyCode at 0 and marks the key as not normal; the assignment to
            // modifierPressed repeats the default.
            case KeyEvent.KEYCODE_MENU: // not forwarded
                modifierPressed = false;
                normalKey = false;
                break;
            // Key codes are given as literals rather than KeyEvent constants, and each is copied
            // unchanged into mappedKeyCode.
            case 57: // alt
            case 58: // alt
            case 59: // shift
            case 60: // shift
                modifierPressed = true;
                normalKey = false;
                mappedKeyCode = e.getKeyCode();
                break;
            case 62: // space
                mappedKeyCode = 32;
                break;
            case 63: // sym
                mappedKeyCode = 93;
                break;
            // Unlike menu, this key stays normal and gets a translated code.
            case 64: // explorer
                modifierPressed = false;
                mappedKeyCode = 91;
                break;
            // Resets to the default 0 and leaves normalKey true.
            default:
                mappedKeyCode = 0;
                break;
        }
    }
}
