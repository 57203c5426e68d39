package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/** Multi-tap keypad text input. */
public final class T9Input {

	/* constants */

	// KEY_AST cycles between 3 modes (0 - alphabet + digits + symbols,
	// 1 - alphabet only, 2 - digits only)
	private static final int KEY_AST = Canvas.KEY_STAR;
	// KEY_NUM switches to uppercase/lowercase alphabet
	private static final int KEY_NUM = Canvas.KEY_POUND;

	// keys table switch values
	private static final String KEY_0 = "0";
	private static final String KEY_1 = "1";
	private static final String KEY_2 = "2";
	private static final String KEY_3 = "3";
	private static final String KEY_4 = "4";
	private static final String KEY_5 = "5";
	private static final String KEY_6 = "6";
	private static final String KEY_7 = "7";
	private static final String KEY_8 = "8";
	private static final String KEY_9 = "9";

	// key maps
	private static final String ALTERNATIVE = "alternative";
	private static final String NUMBERS = "numbers";
	private static final String LETTERS = "letters";
	// maximum character drop delay, milliseconds
	private static final long CHAR_DROP_DELAY = 750;

	/* data */

	// input host
	private InputHandler host = null;
	// current key code
	private String currentKey;
	// modes key maps
	private static Hashtable keypadTables = new Hashtable();
	// current mode key map
	private static Hashtable keyMap = new Hashtable();
	// previous mode
	private static int lastMode;
	// whether capital alphabet flag
	private static boolean upperCase;
	// current key pressing time (assists char cycling)
	private long lastKeyTime = 0;
	// current cycle index of characters list in key map
	private int cycleIndex;
	// last key
	private String lastKey;

	static {
		// Tables are static and shared by all instances; the isEmpty test builds them only once.
		if (keypadTables.isEmpty()) {
			keypadTables.clear();
			Hashtable letters;
			letters = new Hashtable(10);
			// Keys 0 and 1 have no letters, so in mode 1 they map to empty strings, which
			// handleKey treats as unhandled.
			letters.put(KEY_0, "");
			letters.put(KEY_1, "");
			letters.put(KEY_2, "ABC");
			letters.put(KEY_3, "DEF");
			letters.put(KEY_4, "GHI");
			letters.put(KEY_5, "JKL");
			letters.put(KEY_6, "MNO");
			letters.put(KEY_7, "PQRS");
			letters.put(KEY_8, "TUV");
			letters.put(KEY_9, "WXYZ");
			keypadTables.put(LETTERS, letters);
			Hashtable numbers;
			numbers = new Hashtable(10);
			numbers.put(KEY_0, "0");
			numbers.put(KEY_1, "1");
			numbers.put(KEY_2, "2");
			numbers.put(KEY_3, "3");
			numbers.put(KEY_4, "4");
			numbers.put(KEY_5, "5");
			numbers.put(KEY_6, "6");
			numbers.put(KEY_7, "7");
			numbers.put(KEY_8, "8");
			numbers.put(KEY_9, "9");
			keypadTables.put(NUMBERS, numbers);
			Hashtable alternative;
			alternative = new Hashtable(10);
			alternative.put(KEY_0, " ");
			alternative.put(KEY_1, ".-@");
			keypadTables.put(ALTERNATIVE, alternative);
			upperCase = false;
		}
	}

	/**
	 * Constructs the input handler for the specified host.
	 *
	 * @param host Input host.
	 */
	public T9Input(InputHandler host) {
		this.host = host;
		rebuildKeyMap(host.getSelectedIndex());
	}

	/**
	 * Rebuilds keyboard mapping according to input mode.
	 *
	 * @param mode New input mode.
	 */
	private void rebuildKeyMap(int mode) {
		// lastMode and keyMap are static, so every instance shares one mapping; a host in another
		// mode makes the next handleKey rebuild it.
		lastMode = mode;
		keyMap.clear();
		Hashtable lettersTable = (Hashtable) (T9Input.keypadTables.get(LETTERS));
		if (lettersTable == null) {
			return;
		}
		// all the keys
		Enumeration keyEnum = lettersTable == null ? null : lettersTable
				.keys();
		Hashtable lettersMap = (Hashtable) keypadTables.get(LETTERS);
		Hashtable numbersMap = (Hashtable) keypadTables.get(NUMBERS);
		Hashtable alternativeMap = (Hashtable) keypadTables.get(ALTERNATIVE);
		switch (mode) {
		case 0:
			while (keyEnum.hasMoreElements()) {
				String key = (String) keyEnum.nextElement();
				String value = "";
				if (lettersMap.containsKey(key)) {
					// Mode 0 joins letters, digit and symbols in that order, so key 2 gives "ABC2"
					// and key 1 gives "1.-@".
					value = value.concat((String) lettersMap.get(key));
				}
				if (numbersMap.containsKey(key)) {
					value = value.concat((String) numbersMap.get(key));
				}
				if (alternativeMap.containsKey(key)) {
					value = value.concat((String) alternativeMap.get(key));
				}
				keyMap.put(key, value);
			}
			break;
		case 1:
			while (keyEnum.hasMoreElements()) {
				String key = (String) keyEnum.nextElement();
				String value = "";
				if (lettersMap.containsKey(key)) {
					value = value.concat((String) lettersMap.get(key));
				}
				keyMap.put(key, value);
			}
			break;
		case 2:
			while (keyEnum.hasMoreElements()) {
				String key = (String) keyEnum.nextElement();
				String value = "";
				if (numbersMap.containsKey(key)) {
					value = value.concat((String) numbersMap.get(key));
				}
				keyMap.put(key, value);
			}
			break;
		case 4:
			while (keyEnum.hasMoreElements()) {
			}
			break;
		}
	}

	/**
	 * Handles key codes and invokes key handler of the host accordingly.
	 *
	 * @param key Key code.
	 *
	 * @return True iff input was interpreted and handled, false otherwise.
	 */
	public final boolean handleKey(int key) {

		// rebuild mapping if input mode was changed
		if (T9Input.lastMode != host.getSelectedIndex()) {
			rebuildKeyMap(host.getSelectedIndex());
		}

		int keyCode = key;
		currentKey = null;
		// While the host is hidden no key is mapped, so every key returns false.
		if (host.isVisible()) {
			switch (keyCode) {
			case Canvas.KEY_NUM0:
				currentKey = KEY_0;
				break;
			case Canvas.KEY_NUM1:
				currentKey = KEY_1;
				break;
			case Canvas.KEY_NUM2:
				currentKey = KEY_2;
				break;
			case Canvas.KEY_NUM3:
				currentKey = KEY_3;
				break;
			case Canvas.KEY_NUM4:
				currentKey = KEY_4;
				break;
			case Canvas.KEY_NUM5:
				currentKey = KEY_5;
				break;
			case Canvas.KEY_NUM6:
				currentKey = KEY_6;
				break;
			case Canvas.KEY_NUM7:
				currentKey = KEY_7;
				break;
			case Canvas.KEY_NUM8:
				currentKey = KEY_8;
				break;
			case Canvas.KEY_NUM9:
				currentKey = KEY_9;
				break;
			case KEY_AST:
				if (this.host.isEnabled()) {
					// Star cycles the host through modes 0, 1 and 2; the map is rebuilt at the
					// start of the next call. No key is mapped, so this returns false.
					this.host.setSelectedIndex((this.host.getSelectedIndex() + 1) % 3);
				}
				break;
			case KEY_NUM:
				// Pound toggles case for all instances and also returns false.
				T9Input.upperCase = !T9Input.upperCase;
				break;
			}
		}

		// if no mapped key - return false
		if (currentKey == null) {
			return false;
		}

		// if no keyboard mapping - return false
		if (keyMap == null || keyMap.isEmpty()) {
			return false;
		}

		if (currentKey != null) {
			String title = host.getTitle();
			String value = (String) (keyMap.get(currentKey));
			if (value == null || value.length() == 0) {
				currentKey = null;
				return false;
			}
			String result = null;
			if (T9Input.upperCase) {
				result = value.toUpperCase();
			} else {
				// Letters are stored in upper case, so the flag alone decides the case entered.
				result = value.toLowerCase();
			}
			// if key cycle in action - replace the last char with the next one
			if (currentKey.equals(lastKey)
					&& (System.currentTimeMillis() - lastKeyTime) <= CHAR_DROP_DELAY) {
				// The same key within 750 ms steps to the next character and wraps to the first.
				// In mode 1, lower case, pressing 2 four times quickly gives a, b, c, then a.
				if (cycleIndex < result.length() - 1) {
					cycleIndex++;
				} else {
					cycleIndex = 0;
				}
				// Resetting the time on each cycling press counts the 750 ms from the latest
				// press.
				lastKeyTime = System.currentTimeMillis();
				host.keyReleased(result.charAt(cycleIndex));

			}
			// otherwise - new key cycle possible
			else {
				// only while the max char count isn't
				// reached yet (to not drop last char)
				if (title.length() < host.getCount()) {
					lastKey = currentKey;
					cycleIndex = 0;
					lastKeyTime = System.currentTimeMillis();
					host.keyPressed(result.charAt(cycleIndex));
				}
			}
			currentKey = null;

			// Single-character keys end the cycle at once, so pressing 2 twice in mode 2 enters
			// "22" instead of cycling.
			if (result.length() <= 1) {
				lastKey = null;
			}
		}
		return true;
	}
}
