/*
 * Runs the whole in-game Sudoku screen as one state machine: a character-selection intro, play on
 * a 9×9 grid, a paid hint menu, a pause menu, a solved screen with high-score name entry, and a
 * help message. keyPressed and onItemAction change the static state, cursor, grids and notes.
 * update advances animations and the clock once per tick, and render draws whatever the current
 * state needs. Placing a digit is deferred: keyPressed only records pendingDigit, and paintBoard
 * validates it against the puzzle during the next paint. Completion is detected while digits are
 * painted. load must run before any paint, because it creates notes and the puzzle. Saved games
 * round-trip through Preferences keys written by pause action 61 and read back by loadSavedGame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import jo.sudoku.Main;

public final class GameScreen
  implements ItemHandler, MenuListener, Playable {

    /**
     * Lazily created single screen object; most of its state is static, so it outlives the
     * instance anyway.
     */
    private static GameScreen instance = null;
    /**
     * Two soft-key slots, filled by the constructor; paintSoftKey draws side 0 only when slot 0 is
     * non-null and side 1 only when slot 1 is non-null.
     */
    private static Command[] commands = new Command[2];

    /**
     * Root of the menu tree built by rebuildMenu from the "pause" or "hint" config node.
     */
    private Menu menu = null;
    /**
     * Menu level currently shown and navigated; it is replaced when a submenu is entered and
     * rebuilt whenever rebuildMenu runs.
     */
    private Menu currentMenu = null;

    /**
     * Values of state; update, render, keyPressed and onItemAction each branch on them.
     */
    private static final int STATE_MENU = 0;
    private static final int STATE_PLAY = 1;
    private static final int STATE_HINT = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_SOLVED = 4;
    private static final int STATE_HELP = 5;

    /**
     * Current screen state, one of the STATE_ constants.
     */
    private static int state;
    /**
     * 0 for normal entry, 1 for editing the candidates of the last note; setPencilMode toggles it
     * for any value other than 0 and 1.
     */
    private static int pencilMode;

    // Selects which text the hint screen draws (see render)
    private static int messageState;

    /**
     * Index of the highlighted character, used for Assets.models, headModels and the per-character
     * hint tables; the render and update paths expect 0 to 3.
     */
    private static int selected;
    /**
     * Order in which the intro cycles through characters once each animation ends: 2, then 0, then
     * 3, then 1, after which help starts.
     */
    private static int[] buttonOrder = { 2, 0, 3, 1 };

    /**
     * Intro animation phase: 1 while the selected head plays its first sequence, 2 while it plays
     * the follow-up sequence.
     */
    private static int focusState = 1;

    /**
     * Whole seconds of play, recomputed by updateTimeText and compared against stored high-score
     * times.
     */
    private static long elapsedSeconds;
    /**
     * Wall-clock milliseconds when play started; the clock is now minus startTime minus
     * pausedTotal.
     */
    private static long startTime;
    /**
     * Milliseconds spent paused, accumulated each time play resumes from a pause or the help
     * screen.
     */
    private static long pausedTotal;
    /**
     * Wall-clock milliseconds when the current pause began; it is also saved and restored with the
     * game.
     */
    private static long pauseStart;
    /**
     * mm:ss text drawn at the top of the board; it stays null until the first updateTimeText.
     */
    private static String timeText;

    /**
     * Cursor cell, 0..8 in each axis; arrow keys wrap around the edges.
     */
    private static int cursorRow = 0;
    private static int cursorCol = 0;
    /**
     * Hint currency; each hint action checks and deducts its price from GameConfig.hintPrices.
     */
    private static int coins;
    private static int previousSelection = 0;
    private static int tickCount = 0;
    /**
     * Digit index from the last digit key, or -1; it is not cleared after use, so paintBoard
     * re-applies it on every paint until another key reaches the digit loop.
     */
    private static int pendingDigit = -1;
    /**
     * One-based high-score position shown in the name-entry prompt.
     */
    private int rank = 0;
    /**
     * True until the board's first paint, when the givens are drawn and it is cleared; load resets
     * the game only while it is still true.
     */
    public static boolean firstFrame = true;
    private boolean leftHighlight = false;
    private boolean rightHighlight = false;
    private boolean cursorBlink = false;
    private boolean resumeFlag = false;
    /**
     * Set once the solved animation reaches its final sequence; it switches the solved screen from
     * the congratulation text to the result or name entry.
     */
    private boolean answerShown = false;
    /**
     * Toggled by the star key; it outlines the cursor's row, column and 3×3 box.
     */
    private boolean showGrid = false;
    /**
     * Lets a key press trigger at most one vibration; it is set by each digit key and cleared when
     * a vibration fires.
     */
    private boolean vibratePending = false;
    /**
     * True when the finish time earned a high-score slot and a name must be typed.
     */
    private boolean nameEntry = false;

    /**
     * Current puzzle: its working cells are the grid that trySetValue and canPlace check against,
     * and it also holds the solution.
     */
    private static SudokuBoard puzzle;
    /**
     * Name editor for a new high score; it exists only after paintDigits finds a beaten time.
     */
    private TextInput nameInput;

    /**
     * Clues and revealed cells, which are locked against entry; 0 means empty.
     */
    private static byte[][] givenDigits = new byte[9][9];
    /**
     * Entries accepted by the puzzle, drawn in the normal digit style.
     */
    private static byte[][] userDigits = new byte[9][9];
    /**
     * Entries the puzzle rejected, kept so they can be shown marked and rechecked later.
     */
    private static byte[][] wrongDigits = new byte[9][9];

    /**
     * Candidate notes as ByteStream objects, one per cell; the last element is the note being
     * edited in pencil mode and the one whose slot is highlighted.
     */
    private static Vector notes;
    private static String message;
    /**
     * True when help was opened from the intro, so leaving help starts the clock instead of adding
     * paused time.
     */
    private boolean timerPending;
    /**
     * Whether sound was on when the screen was hidden, so showNotify only turns it back on if it
     * was on.
     */
    private static boolean soundPreserved;

    /**
     * Not synchronized: the first caller creates the instance and every later call returns it.
     */
    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way in; it fills both soft-key slots, which
     * paintSoftKey needs to draw anything.
     */
    private GameScreen() {
        commands[0] = new Command(0);
        commands[1] = new Command(2);
    }

    /**
     * Turns sound back on only if hideNotify found it enabled; otherwise it stays off.
     */
    public final void showNotify() {
        if (soundPreserved) {
            SoundPlayer.setSoundEnabled(true);
        }
    }

    /**
     * Records whether sound was on, then mutes while the screen is hidden.
     */
    public final void hideNotify() {
        if (SoundPlayer.isSoundEnabled()) {
            soundPreserved = true;
        } else {
            soundPreserved = false;
        }
        SoundPlayer.setSoundEnabled(false);
    }

    /**
     * Handles one key. The soft-key switch drives navigation and state changes, solved-state keys
     * go to the name editor, and the rest handles notes, the grid toggle and digits. Keys are
     * ignored while Main.paused is set.
     */
    public final void keyPressed(int keyCode) {
        if (Main.paused) {
            return;
        }

        // Keys are first mapped to the filter's codes; negative values stand for directions and
        // soft keys, and digits are matched against GameConfig.DIGIT_CODES below.
        int soft = KeyFilter.filterKey(keyCode);

        // The direction cases only break, so after moving the cursor they still reach the digit
        // loop, which resets pendingDigit to -1.
        switch (soft) {
            // Up: in play the cursor moves up and wraps from row 0 to row 8; moving the cursor
            // always ends pencil mode, so notes are only edited in place.
            case -1:
                if (state == STATE_PLAY) {
                    if (cursorRow > 0) {
                        cursorRow--;
                    } else {
                        cursorRow = 8;
                    }
                    if (pencilMode == 1) {
                        setPencilMode(0);
                    }
                } else if (state == STATE_PAUSE) {
                    // In the pause menu this key calls selectNext, while in the hint menu it calls
                    // selectPrevious; the down key does the reverse in each.
                    currentMenu.selectNext();
                } else if (state == STATE_HINT) {
                    // The tick sound plays only when the selection really moved, for example not
                    // when the hint menu cannot move past its end.
                    previousSelection = currentMenu.getSelected();
                    currentMenu.selectPrevious();
                    if (SoundPlayer.isSoundEnabled()
                      && currentMenu.getSelected() != previousSelection) {
                        Assets.swing1Music.play();
                    }
                }
                break;

            // Down: row 8 wraps to row 0.
            case -2:
                if (state == STATE_PLAY) {
                    if (cursorRow < 8) {
                        cursorRow++;
                    } else {
                        cursorRow = 0;
                    }
                    if (pencilMode == 1) {
                        setPencilMode(0);
                    }
                } else if (state == STATE_PAUSE) {
                    currentMenu.selectPrevious();
                } else if (state == STATE_HINT) {
                    previousSelection = currentMenu.getSelected();
                    currentMenu.selectNext();
                    if (SoundPlayer.isSoundEnabled()
                      && currentMenu.getSelected() != previousSelection) {
                        Assets.swing1Music.play();
                    }
                }
                break;

            // Left and right change the column with the same wraparound and only act during play.
            case -3:
                if (state == STATE_PLAY) {
                    if (cursorCol > 0) {
                        cursorCol--;
                    } else {
                        cursorCol = 8;
                    }
                    if (pencilMode == 1) {
                        setPencilMode(0);
                    }
                }
                break;

            case -4:
                if (state == STATE_PLAY) {
                    if (cursorCol < 8) {
                        cursorCol++;
                    } else {
                        cursorCol = 0;
                    }
                    if (pencilMode == 1) {
                        setPencilMode(0);
                    }
                }
                break;

            // Fire and the left soft key share this branch. Each state handles it differently, and
            // most paths return before the digit loop.
            case -5:
            case -6:
                // Makes paintSoftKey outline the left soft key on the next paint, then clear the
                // flag.
                leftHighlight = true;

                // From play, opens the hint menu with its help text (messageState 0) and the first
                // character selected.
                if (state == STATE_PLAY) {
                    state = STATE_HINT;
                    selected = 0;
                    rebuildMenu();
                    messageState = 0;
                    if (SoundPlayer.isSoundEnabled()) {
                        Assets.rollingMusic.play();
                    }
                    return;
                } else if (state == STATE_PAUSE) {
                    currentMenu.activateSlot(0);
                    currentMenu = currentMenu.getActiveMenu();
                    return;
                } else if (state == STATE_HINT) {
                    messageState = 1;
                    currentMenu = currentMenu.getActiveMenu();
                    currentMenu.activateSlot(0);
                    if (SoundPlayer.isSoundEnabled() && currentMenu.getBackMenu() == null) {
                        Assets.rollingMusic.play();
                        return;
                    }
                } else if (state == STATE_SOLVED) {
                    // With a high score pending, the first press only jumps the animation to its
                    // final sequence.
                    if (nameEntry) {
                        if (!answerShown) {
                            Assets.models[selected].setSequence(2);
                            answerShown = true;
                        } else if (TextInput.getTextOf(nameInput).length() > 0) {
                            nameInput.scores[TextInput.getMaxRowsOf(nameInput)][0]
                              .setElementAt(TextInput.getTextOf(nameInput), TextInput.getMaxLengthOf(nameInput));
                            nameInput.scores[TextInput.getMaxRowsOf(nameInput)][1]
                              .setElementAt("" + elapsedSeconds, TextInput.getMaxLengthOf(nameInput));
                            Sprite.saveScores(nameInput.scores);
                            pendingDigit = -1;
                            resumeFlag = true;
                            state = STATE_PAUSE;
                            rebuildMenu();
                            pauseStart = System.currentTimeMillis();
                        } else {
                            nameInput.caretAtEnd = true;
                        }
                    } else {
                        resumeFlag = true;
                    }
                    // Any confirm on the solved screen clears the saved-game flag, so a finished
                    // puzzle is not restored by the next load.
                    Preferences.getInstance().putBoolean(false, "SAVE");
                    return;
                }
                return;

            // Right soft key: it leaves the intro or help, opens the pause menu during play, or
            // backs out of menus.
            case -7:
                rightHighlight = true;

                // From the intro, this skips straight to the help message with character 2, as the
                // intro does when its cycle ends.
                if (state == STATE_MENU) {
                    message = Assets.infoLines[0];
                    selected = 2;
                    Assets.models[selected].setSequence(1);
                    timerPending = true;
                    state = STATE_HELP;
                    if (SoundPlayer.isSoundEnabled()) {
                        Assets.swing1Music.play();
                    }
                    break;
                }
                // Leaving help starts play: the first time this sets startTime, and afterwards the
                // time spent in help is added to pausedTotal.
                if (state == STATE_HELP) {
                    state = STATE_PLAY;
                    // timerPending is true only when help was entered from the intro.
                    if (timerPending) {
                        startTime = System.currentTimeMillis();
                        timerPending = false;
                    } else {
                        pausedTotal += (System.currentTimeMillis() - pauseStart);
                    }
                } else if (state == STATE_PLAY || (state == STATE_SOLVED && resumeFlag)) {
                    state = STATE_PAUSE;
                    rebuildMenu();
                    if (SoundPlayer.isSoundEnabled()) {
                        Assets.rollingMusic.play();
                    }
                    pauseStart = System.currentTimeMillis();
                } else if (state == STATE_HINT) {
                    state = STATE_PLAY;
                } else if (state == STATE_PAUSE && currentMenu.getBackMenu() != null) {
                    currentMenu.activateSlot(1);
                    rebuildMenu();
                }
                break;

            default:
                break;
        }

        // While solved, keys edit the name instead of the grid, so nothing below runs; -8 removes
        // the last character.
        if (state == STATE_SOLVED) {
            TextInput.getHelperOf(nameInput).handleKey(soft);
            nameInput.caretAtEnd = false;
            // The helper has already handled the key; this trims one more character for -8 when
            // the text is non-empty.
            if (soft == -8 && TextInput.getTextOf(nameInput).length() != 0) {
                TextInput.setTextOf(nameInput,
                  TextInput.getTextOf(nameInput).substring(0, TextInput.getTextOf(nameInput).length() - 1));
                return;
            }
            return;
        }

        // Pound on a non-locked cell toggles pencil mode and makes that cell's note the last one
        // in notes. An existing note is moved to the end, otherwise a new empty note is added.
        if (soft == Canvas.KEY_POUND
          && givenDigits[cursorRow][cursorCol] == 0) {
            setPencilMode(-1);
            boolean found = false;
            // Removing and re-adding inside the loop moves the match to the end; later iterations
            // see it again, but the move leaves the order unchanged.
            for (int hint = 0; hint < notes.size(); hint++) {
                ByteStream candidate = (ByteStream) notes.elementAt(hint);
                if (candidate.column == cursorCol
                  && candidate.row == cursorRow) {
                    notes.removeElement(candidate);
                    notes.trimToSize();
                    notes.addElement(candidate);
                    found = true;
                }
            }
            if (!found) {
                ByteStream entry = new ByteStream(cursorCol, cursorRow);
                notes.addElement(entry);
            }
        }

        // Star only flips the row, column and box outline drawn by paintBoard.
        if (soft == Canvas.KEY_STAR) {
            showGrid = !showGrid;
        }

        // For a digit key at index i, pendingDigit becomes i; each index that does not match first
        // resets pendingDigit to -1, so a key with no match leaves -1. For example, a key equal to
        // DIGIT_CODES[3] writes -1 three times and then 3.
        for (int i = 0; i < GameConfig.DIGIT_CODES.length; i++) {
            if (soft == GameConfig.DIGIT_CODES[i]) {
                pendingDigit = i;
                // In pencil mode the digit goes into the last note, the one the cursor was on when
                // pound was pressed, instead of being placed on the board.
                if (pencilMode == 1) {
                    int digit = pendingDigit;
                    ByteStream last = (ByteStream) notes.lastElement();
                    if (digit >= 0) {
                        last.writeByte(digit);
                    }
                }
                vibratePending = true;
                return;
            }
            pendingDigit = -1;
        }
    }

    /**
     * Returns a constant 100 whatever the state.
     */
    public final long getTime() {
        return 100L;
    }

    /**
     * Loads the game graphics and, on a fresh entry, either starts a new puzzle at the intro or
     * restores a saved game straight into play. requestPaint is called with increasing values
     * between the steps.
     */
    public final void load() {
        RunLoop.getInstance().requestPaint(0);
        Assets.loadGame();
        RunLoop.getInstance().requestPaint(51);

        // Only the first load after firstFrame is set resets play state; later loads keep the game
        // in progress.
        if (firstFrame) {
            notes = new Vector();
            pencilMode = 0;
            selected = 2;
            focusState = 1;
            resumeFlag = false;
            pausedTotal = 0L;
            answerShown = false;
            nameEntry = false;

            // The SAVE flag is set by pause action 61 and cleared when a solved puzzle is
            // confirmed.
            if (!Preferences.getInstance().getBoolean("SAVE", false)) {
                loadPuzzle();
                clearGrid(wrongDigits);
                RunLoop.getInstance().requestPaint(68);
                state = STATE_MENU;
                RunLoop.getInstance().requestPaint(78);
                // Starting coins depend on the stored difficulty, which also indexes startCoins,
                // so it must stay inside that table's range.
                coins = GameConfig.startCoins[Preferences.getInstance().getInt("DIFFICULTY", 0)];
                RunLoop.getInstance().requestPaint(88);
            } else {
                puzzle = new SudokuBoard((byte) 0);
                loadSavedGame();
                state = STATE_PLAY;
            }
        }

        RunLoop.getInstance().requestPaint(100);
    }

    /**
     * Creates a puzzle at the stored difficulty and copies its cells into both the locked and the
     * entry grids, so entries start from the clues. Any exception is printed and the previous
     * grids are kept.
     */
    private static void loadPuzzle() {
        try {
            byte difficulty = (byte) Preferences.getInstance().getInt("DIFFICULTY", 0);
            RunLoop.getInstance().requestPaint(51);

            puzzle = new SudokuBoard(difficulty);
            RunLoop.getInstance().requestPaint(56);

            // The two grids come from separate copyCells calls, so editing one does not touch the
            // other or the puzzle.
            givenDigits = puzzle.copyCells();
            RunLoop.getInstance().requestPaint(59);

            userDigits = puzzle.copyCells();
            RunLoop.getInstance().requestPaint(65);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets all 81 cells of a 9×9 grid to 0; the grid must have at least 9 rows of 9.
     */
    private static void clearGrid(byte[][] grid) {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                grid[row][col] = 0;
            }
        }
    }

    /**
     * Advances the current state by one tick. It does nothing while the landscape notice is shown.
     */
    public final void update() {
        // isFullSize is the condition under which render shows only the landscape message, so the
        // game stays frozen meanwhile.
        if (RunLoop.getInstance().isFullSize()) {
            return;
        }

        switch (state) {
            case STATE_MENU:
                // Starts the selected head's first sequence if it is idle at sequence 0.
                if (Assets.headModels[selected].sequenceIndex == 0) {
                    Assets.headModels[selected].setSequence(1);
                }

                // Each head whose animation ends this tick moves the intro along. In phase 1 the
                // selected head goes on to sequence 2; in phase 2 selection passes to the next
                // character in buttonOrder, or the intro ends.
                for (int i = 0; i < Assets.headModels.length; i++) {
                    if (Assets.headModels[i].advance()) {
                        // Unselected heads that finish are reset to their idle sequence 0.
                        if (focusState != 2) {
                            if (selected == i) {
                                // setSequence(focusState = 2) both switches the phase and starts
                                // sequence 2.
                                Assets.headModels[i].setSequence(focusState = 2);
                            } else {
                                Assets.headModels[i].setSequence(0);
                            }
                        } else {
                            // moved stays false only when the last character in buttonOrder has
                            // finished, which starts the help message with character 2.
                            boolean moved = false;
                            // Parsed as (selected == 1) == false, that is, selected is not the
                            // last entry of buttonOrder.
                            if (selected == buttonOrder[buttonOrder.length - 1] == false) {
                                for (int a = 0; a < buttonOrder.length; a++) {
                                    if (selected == buttonOrder[a]) {
                                        // The pre-increment makes the next iteration start past
                                        // the new value. For selected 0 this finds index 1, picks
                                        // buttonOrder[2] = 3, and the remaining entry 1 does not
                                        // match 3.
                                        selected = buttonOrder[++a];
                                    }
                                }
                                Assets.headModels[selected].setSequence(focusState = 1);
                                moved = true;
                            }
                            // This repeats the intro-to-help switch from the right soft key.
                            if (!moved) {
                                message = Assets.infoLines[0];
                                selected = 2;
                                Assets.models[selected].setSequence(1);
                                timerPending = true;
                                state = STATE_HELP;
                            }
                        }
                    }
                }
                return;

            // tickCount rises every play tick; once resumeFlag is set after a high score, the
            // clock and cursor blink stop.
            case STATE_PLAY:
                tickCount++;
                // cursorBlink flips every tick, so the pencil cursor shows on alternate paints.
                if (!resumeFlag) {
                    updateTimeText();
                    cursorBlink = !cursorBlink;
                }
                return;

            case STATE_PAUSE:
                return;

            // The clock keeps running while the hint menu is open.
            case STATE_HINT:
                updateTimeText();
                // Once a hint submenu is entered and the character's animation ends, sequences 0
                // and 1 go back to idle, while any other sequence (2 after a purchase, 3 when
                // funds are short) returns to play.
                if (currentMenu != null && currentMenu.getSelectedItem() != null && currentMenu.getSelectedItem().getMenu() != null
                  && !currentMenu.getSelectedItem().getMenu().getId().equals("hint")
                  && selected >= 0 && selected < 4
                  && Assets.models[selected].advance()) {
                    if (Assets.models[selected].sequenceIndex == 1) {
                        Assets.models[selected].setSequence(0);
                        return;
                    } else if (Assets.models[selected].sequenceIndex == 0) {
                        Assets.models[selected].setSequence(0);
                        return;
                    } else {
                        state = STATE_PLAY;
                        return;
                    }
                }
                return;

            // While a name is typed, the caret flag flips each tick to make it blink.
            case STATE_SOLVED:
                if (nameEntry) {
                    TextInput.setFlagOf(nameInput, !TextInput.getFlagOf(nameInput));
                }
                // When the congratulation sequence 1 finishes, the character moves to sequence 2
                // and the result text replaces the congratulation.
                if (Assets.models[selected].advance() && Assets.models[selected].sequenceIndex == 1) {
                    Assets.models[selected].setSequence(2);
                    answerShown = true;
                }
                return;

            // Help ends by itself when the character's animation finishes, with the same clock
            // handling as the right soft key.
            case STATE_HELP:
                if (Assets.models[selected].advance()) {
                    message = null;
                    state = STATE_PLAY;
                    if (timerPending) {
                        startTime = System.currentTimeMillis();
                        timerPending = false;
                        return;
                    } else {
                        pausedTotal += (System.currentTimeMillis() - pauseStart);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Formats the play time as mm:ss from wall-clock time minus startTime and pausedTotal.
     */
    private static void updateTimeText() {
        long now = System.currentTimeMillis();
        // Example: now 1,000,000, startTime 200,000 and pausedTotal 46,000 give 754,000 ms, which
        // is 754 seconds.
        elapsedSeconds = Math.abs(now - startTime - pausedTotal) / 1000L;
        // 754 seconds gives 34 seconds and 12 minutes, shown as "12:34". Minutes are not capped,
        // so 6000 seconds shows as "100:00".
        int seconds = (int) elapsedSeconds % 60;
        int minutes = (int) elapsedSeconds / 60;
        // Each part is zero-padded to two digits.
        timeText = "";
        timeText += (minutes < 10)
          ? ("0" + minutes)
          : ("" + minutes);
        timeText += ":";
        timeText += (seconds < 10)
          ? ("0" + seconds)
          : ("" + seconds);
    }

    /**
     * Releases the game graphics loaded by load.
     */
    public final void unload() {
        Assets.unloadGame();
    }

    /**
     * Clears to black and draws the current state. The pause, solved and help screens are drawn
     * over the board; the intro is not.
     */
    public final void render(Graphics graphics) {
        // In full-size mode it only draws the translated landscape message, split into lines at
        // '|' and centred one font height apart.
        if (RunLoop.getInstance().isFullSize()) {
            graphics.setClip(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());
            graphics.setColor(0);
            graphics.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());
            graphics.setColor(16777215);
            Main.landscapeLines = Sprite.splitString(Localization.translate("LANDE_SCAPE_MSG"), '|');

            for (int i = 0; i < Main.landscapeLines.size(); i++) {
                graphics.drawString(Main.landscapeLines.elementAt(i).toString().toUpperCase(),
                  RunLoop.getInstance().getWidth() /2,
                  RunLoop.getInstance().getHeight()/2 + Assets.pauseMenuMap.getHeight() * i,
                  Graphics.HCENTER | Graphics.BASELINE);
            }
            return;
        }

        // Art coordinates below are authored for the welcome or background image, which is centred
        // on the screen.
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenCanvas.getScreenWidth(), ScreenCanvas.getScreenHeight());

        switch (state) {
            case STATE_MENU:
                ScreenCanvas.drawImage(graphics, Assets.welcomeScreen,
                  ScreenCanvas.getCenterX(), ScreenCanvas.getCenterY(),
                  Graphics.HCENTER | Graphics.VCENTER);

                // The subtraction binds before the shift, so this is half the image's overflow. A
                // 240-wide image on a 176-wide screen gives 32, and art x 69 lands at screen x 37.
                int offsetX = Assets.welcomeScreen.getWidth() - ScreenCanvas.getScreenWidth() >> 1;
                int offsetY = Assets.welcomeScreen.getHeight() - ScreenCanvas.getScreenHeight() >> 1;

                // Heads share art row 108; their x positions come from GameConfig.headModelsX.
                for (int i = 0; i < Assets.headModels.length; i++) {
                    Assets.headModels[i].paint(graphics,
                      GameConfig.headModelsX[i] - offsetX,
                      108 - offsetY);
                }

                // The badge and intro text follow selected, which advances through buttonOrder as
                // the animations end.
                paintBadge(graphics, 40, 208, selected);

                ScreenCanvas.setFont(graphics, Assets.sayMap);

                // Locale 0 draws text left-aligned from art x 53; other locales right-align it at
                // art x 200.
                if (Localization.getLocale() == 0) {
                    drawWrappedText(graphics,
                      Assets.wsHints[selected],
                      53, 245, 16, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    drawWrappedText(graphics,
                      Assets.wsHints[selected],
                      200, 245, 16, Graphics.RIGHT | Graphics.BOTTOM);
                }

                // Draws frame 2 of the soft-key sprite on the right only; the right key skips the
                // intro.
                paintSoftKey(graphics, 2, 1);
                return;

            case STATE_PLAY:
                paintBoard(graphics);
                paintSoftKey(graphics, 4, 0);
                paintSoftKey(graphics, 3, 1);
                return;

            // Hint menu over the board: the top level shows stacked character badges, and a
            // submenu shows the chosen character with a speech box.
            case STATE_HINT:
                paintBoard(graphics);

                if (currentMenu != null && currentMenu.items.size() > 0) {
                    String id = currentMenu.getSelectedItem().getMenu().getId();

                    // Badges are drawn from the last item to the first, 15 pixels apart, with an
                    // 89-pixel gap under the selected one to make room for its text. For four
                    // items with item 1 selected, they land at art y 175, 190, 205 and 294.
                    if (id.equals("hint")) {
                        int selIndex = currentMenu.getSelected();
                        int off = 175;

                        for (int i = currentMenu.items.size() - 1; i >= 0; i--) {
                            paintBadge(graphics, 40, off, i);

                            if (i == selIndex) {
                                off += 89;
                            } else {
                                off += 15;
                            }
                        }
                    } else {
                        // Inside a submenu, selected follows the item's action code, which must be
                        // 0 to 3 because it indexes the model and position tables.
                        MenuItem item = currentMenu.getSelectedItem();
                        selected = item.getAction();

                        int w = Assets.welcomeScreen.getWidth();
                        int h = Assets.welcomeScreen.getHeight();
                        int ox = w - ScreenCanvas.getScreenWidth() >> 1;
                        int oy = h - ScreenCanvas.getScreenHeight() >> 1;

                        Assets.models[selected].paint(graphics,
                          GameConfig.modelsX[selected] - ox,
                          GameConfig.modelsY[selected] - oy);

                        ScreenCanvas.drawImage(graphics, Assets.speakBox,
                          GameConfig.speakBoxX[selected] - ox,
                          GameConfig.speakBoxY[selected] - oy,
                          Graphics.LEFT | Graphics.TOP);
                    }
                }

                // The coin balance is centred on the price image in the top-left corner.
                ScreenCanvas.setFont(graphics, Assets.clockNoMap);

                ScreenCanvas.drawImage(graphics, Assets.priceImage, 0, 0,
                  Graphics.LEFT | Graphics.TOP);

                ScreenCanvas.drawString(graphics, coins + "",
                  Assets.priceImage.getWidth() >> 1,
                  Assets.priceImage.getHeight() >> 1,
                  Graphics.HCENTER | Graphics.VCENTER);

                // messageState chooses the text: 0 is the menu item's help, 1 the character's
                // info, 2 a successful purchase, 3 too few coins, 4 a cell that cannot take the
                // hint.
                switch (messageState) {
                    case 0:
                        ScreenCanvas.setFont(graphics, Assets.scoreMapAlt);

                        if (Localization.getLocale() == 0) {
                            drawWrappedText(graphics,
                              Assets.menuHints[currentMenu.getSelected()].toUpperCase(),
                              62, 260 - 15 * currentMenu.getSelected(), 16, Graphics.LEFT | Graphics.BOTTOM);
                        } else {
                            drawWrappedText(graphics,
                              Assets.menuHints[currentMenu.getSelected()].toUpperCase(),
                              200, 260 - 15 * currentMenu.getSelected(), 16, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                        break;

                    // Texts 1, 3 and 4 share art row 148; the success text 2 sits 15 pixels lower.
                    case 1:
                        ScreenCanvas.setFont(graphics, Assets.sayMap);

                        if (Localization.getLocale() == 0) {
                            drawWrappedText(graphics,
                              Assets.infoHints[selected].toUpperCase(),
                              78, 148, 15, Graphics.LEFT | Graphics.BOTTOM);
                        } else {
                            drawWrappedText(graphics,
                              Assets.infoHints[selected].toUpperCase(),
                              178, 148, 15, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                        break;

                    case 2:
                        ScreenCanvas.setFont(graphics, Assets.sayMap);

                        if (Localization.getLocale() == 0) {
                            drawWrappedText(graphics,
                              Assets.acceptHints[selected].toUpperCase(),
                              78, 163, 15, Graphics.LEFT | Graphics.BOTTOM);
                        } else {
                            drawWrappedText(graphics,
                              Assets.acceptHints[selected].toUpperCase(),
                              178, 163, 15, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                        break;

                    case 3:
                        ScreenCanvas.setFont(graphics, Assets.sayMap);

                        if (Localization.getLocale() == 0) {
                            drawWrappedText(graphics,
                              Assets.rejectHints[selected].toUpperCase(),
                              78, 148, 15, Graphics.LEFT | Graphics.BOTTOM);
                        } else {
                            drawWrappedText(graphics,
                              Assets.rejectHints[selected].toUpperCase(),
                              178, 148, 15, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                        break;

                    case 4:
                        ScreenCanvas.setFont(graphics, Assets.sayMap);

                        if (Localization.getLocale() == 0) {
                            drawWrappedText(graphics,
                              Assets.errorHints[selected].toUpperCase(),
                              78, 148, 15, Graphics.LEFT | Graphics.BOTTOM);
                        } else {
                            drawWrappedText(graphics,
                              Assets.errorHints[selected].toUpperCase(),
                              178, 148, 15, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                        break;

                    default:
                        break;
                }

                paintSoftKey(graphics, 0, 0);
                paintSoftKey(graphics, 3, 1);
                return;

            // Pause menu: a framed panel over the board. The three rectangles are an outer
            // 153-square frame, an inner panel inset by 2 pixels, and a 2-pixel divider 26 pixels
            // below the top under the caption.
            case STATE_PAUSE:
                paintBoard(graphics);
                int bgW = Assets.gameBackground.getWidth() - ScreenCanvas.getScreenWidth() >> 1;
                int bgH = Assets.gameBackground.getHeight() - ScreenCanvas.getScreenHeight() >> 1;
                int x1 = 91 - bgW;
                int y1 = 100 - bgH;
                int y2 = 126 - bgH;

                ScreenCanvas.fillArgbRect(graphics, x1, y1,
                  153, 153,
                  85, 7475473);
                ScreenCanvas.fillArgbRect(graphics, x1 + 2, y1 + 2,
                  149, 149,
                  85, 9261650);
                ScreenCanvas.fillArgbRect(graphics, x1 + 2, y2,
                  149, 2, 85, 7475473);

                paintMenu(graphics);

                // The back key is drawn only when the menu level has a parent, the same condition
                // that keyPressed checks.
                if (currentMenu.getBackMenu() != null) {
                    paintSoftKey(graphics, 1, 1);
                }
                paintSoftKey(graphics, 0, 0);
                return;

            // Solved screen: the character and speech box, then either the congratulation or the
            // result with optional name entry.
            case STATE_SOLVED:
                paintBoard(graphics);
                // Without a valid character index only the board is drawn.
                if (selected < 0 || selected > 3) {
                    return;
                }

                // After the score is saved only the board and the pause key remain.
                if (resumeFlag) {
                    paintSoftKey(graphics, 3, 1);
                    return;
                }

                int w3 = Assets.welcomeScreen.getWidth();
                int h3 = Assets.welcomeScreen.getHeight();
                int ox3 = w3 - ScreenCanvas.getScreenWidth() >> 1;
                int oy3 = h3 - ScreenCanvas.getScreenHeight() >> 1;
                Assets.models[selected].paint(graphics,
                  GameConfig.modelsX[selected] - ox3,
                  GameConfig.modelsY[selected] - oy3);

                ScreenCanvas.drawImage(graphics, Assets.speakBox,
                  GameConfig.speakBoxX[selected] - ox3,
                  GameConfig.speakBoxY[selected] - oy3,
                  Graphics.LEFT | Graphics.TOP);

                ScreenCanvas.setFont(graphics, Assets.scoreMap);

                // Until answerShown, the congratulation text is shown.
                if (!answerShown) {
                    if (Localization.getLocale() == 0) {
                        drawWrappedText(graphics,
                          Assets.congratsHints[selected].toUpperCase(),
                          78, 148, 15, Graphics.LEFT | Graphics.BOTTOM);
                    } else {
                        drawWrappedText(graphics,
                          Assets.congratsHints[selected].toUpperCase(),
                          178, 148, 15, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                } else if (nameEntry) {
                    ScreenCanvas.setFont(graphics, Assets.scoreMap);
                    Vector lines = Sprite.splitString(Assets.scoreHints[selected], '|');
                    String prefix = (String) lines.elementAt(0);
                    prefix += " " + rank + "|";
                    prefix += (String) lines.elementAt(1);

                    if (Localization.getLocale() == 0) {
                        drawWrappedText(graphics, prefix.toUpperCase(),
                          78, 148, 15, Graphics.LEFT | Graphics.BOTTOM);
                    } else {
                        drawWrappedText(graphics, prefix.toUpperCase(),
                          178, 148, 15, Graphics.RIGHT | Graphics.BOTTOM);
                    }

                    // The caret sits 2 pixels right of the typed text, measured in the pause menu
                    // font.
                    if (TextInput.getFlagOf(nameInput)) {
                        System.err.println("draw caret");

                        ScreenCanvas.setFont(graphics, Assets.scoreMapAlt);

                        int ow = 100;
                        int oh = 168;
                        int cw = Assets.gameBackground.getWidth();
                        int ch = Assets.gameBackground.getHeight();
                        int xx = ow - (cw - ScreenCanvas.getScreenWidth() >> 1);
                        int yy = oh - (ch - ScreenCanvas.getScreenHeight() >> 1);

                        ScreenCanvas.drawArabicString(graphics, "|",
                          xx + (Assets.pauseMenuMap.measureWidth(TextInput.getTextOf(nameInput)) + 2),
                          yy + 1,
                          Graphics.LEFT | Graphics.TOP);
                    }

                    String txt = TextInput.getTextOf(nameInput);
                    System.err.println("draw chars");

                    ScreenCanvas.setFont(graphics, Assets.scoreMapAlt);
                    int bgW2 = Assets.gameBackground.getWidth();
                    int bgH2 = Assets.gameBackground.getHeight();
                    int leftX = 100 - (bgW2 - ScreenCanvas.getScreenWidth() >> 1);
                    int topY = 168 - (bgH2 - ScreenCanvas.getScreenHeight() >> 1);

                    // The box outline turns to the alternate colour while caretAtEnd is set, that
                    // is, after an empty name was refused.
                    if (nameInput.caretAtEnd) {
                        graphics.setColor(16729156);
                    } else {
                        graphics.setColor(8978312);
                    }

                    // The name box is 58 pixels wide and two pixels taller than the pause menu
                    // font.
                    graphics.drawRect(leftX, topY, 58, Assets.pauseMenuMap.getHeight() + 2);
                    ScreenCanvas.drawArabicString(graphics, txt.toUpperCase(),
                      leftX + 2, topY + 1,
                      Graphics.LEFT | Graphics.TOP);
                }

                paintSoftKey(graphics, 0, 0);
                return;

            // Help screen: the character, a left-facing speech box at art 49,124, and the help
            // message.
            case STATE_HELP:
                paintBoard(graphics);
                int w5 = Assets.welcomeScreen.getWidth();
                int h5 = Assets.welcomeScreen.getHeight();
                int ox5 = w5 - ScreenCanvas.getScreenWidth() >> 1;
                int oy5 = h5 - ScreenCanvas.getScreenHeight() >> 1;
                Assets.models[selected].paint(graphics,
                  GameConfig.modelsX[selected] - ox5,
                  GameConfig.modelsY[selected] - oy5);

                ScreenCanvas.drawImage(graphics, Assets.speakBoxLeft,
                  49 - ox5,
                  124 - oy5,
                  Graphics.LEFT | Graphics.TOP);

                if (Localization.getLocale() == 0) {
                    drawWrappedTextWithFont(graphics, message, Assets.sayMap,
                      55, 140, 133, 16, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    drawWrappedTextWithFont(graphics, message, Assets.sayMap,
                      190, 140, 133, 16, Graphics.RIGHT | Graphics.BOTTOM);
                }

                paintSoftKey(graphics, 2, 1);
                return;
        }
    }

    /**
     * Draws the board and performs the deferred digit placement. The background and pencil cursor
     * are drawn first, then the cursor frame, clock, digits and notes. Placement needs load to
     * have created notes and the puzzle.
     */
    private void paintBoard(Graphics graphics) {
        ScreenCanvas.drawImage(graphics, Assets.gameBackground,
          ScreenCanvas.getCenterX(),
          ScreenCanvas.getCenterY(),
          Graphics.HCENTER | Graphics.VCENTER);

        // Blinking pencil cursor and the slot of the candidate being edited
        if (pencilMode == 1 && cursorBlink) {
            // On a blink paint in pencil mode, any digit in the cursor cell is cleared and the
            // puzzle cell reset to its clue value, so a cell with notes holds no entry.
            userDigits[cursorRow][cursorCol] = 0;
            wrongDigits[cursorRow][cursorCol] = 0;
            puzzle.getCells()[cursorRow][cursorCol] = givenDigits[cursorRow][cursorCol];
            // With grid type 0, cellX and cellY ignore the slot argument and return the cell's
            // top-left corner.
            int cx = cellX(0, 0, cursorCol);
            int cy = cellY(0, 0, cursorRow);
            ScreenCanvas.drawImage(graphics, Assets.crossImage, cx, cy,
              Graphics.LEFT | Graphics.TOP);

            if (notes != null && notes.size() != 0) {
                ByteStream bs = (ByteStream) notes.lastElement();
                int bx = cellX(0, -1, bs.column);
                int by = cellY(0, -1, bs.row);
                // Candidate slots form a 2×2 layout: an odd slot moves 11 pixels right and slots 2
                // and 3 move 11 down. Slot 3, for instance, highlights the bottom-right quarter.
                if (ByteStream.getPos(bs) % 2 == 1) {
                    bx += 11;
                }
                if (ByteStream.getPos(bs) > 1) {
                    by += 11;
                }
                ScreenCanvas.fillArgbRect(graphics, bx, by, 10, 10, 170, 16754989);
            }
        }


        // Cursor frame colour: one for locked cells, another in pencil mode, and the default, with
        // corner dots, for editable cells.
        if (givenDigits[cursorRow][cursorCol] != 0) {
            graphics.setColor(13436217);
            graphics.drawRect(cellX(0, 0, cursorCol), cellY(0, 0, cursorRow), 20, 20);
            graphics.drawRect(cellX(0, 0, cursorCol) + 1, cellY(0, 0, cursorRow) + 1, 18, 18);
        } else if (pencilMode == 1) {
            graphics.setColor(11206451);
            graphics.drawRect(cellX(0, 0, cursorCol), cellY(0, 0, cursorRow), 20, 20);
            graphics.drawRect(cellX(0, 0, cursorCol) + 1, cellY(0, 0, cursorRow) + 1, 18, 18);
        } else {
            // Outlines every cell in the cursor's column and row, then its 3×3 box.
            if (showGrid) {
                graphics.setColor(0);
                for (int i = 0; i < 9; i++) {
                    graphics.drawRect(cellX(0, -1, cursorCol), cellY(0, -1, i), 20, 20);
                }
                for (int i = 0; i < 9; i++) {
                    graphics.drawRect(cellX(0, -1, i), cellY(0, -1, cursorRow), 20, 20);
                }

                // The box starts at the column and row rounded down to a multiple of 3; column 7
                // gives 6, so columns 6 to 8.
                int i5 = cursorCol - cursorCol % 3;
                int i6 = cursorRow - cursorRow % 3;
                for (int col5 = i5; col5 < i5 + 3; col5++) {
                    int cellXpos = cellX(0, -1, col5);
                    for (int row5 = i6; row5 < i6 + 3; row5++) {
                        int cellYpos = cellY(0, -1, row5);
                        graphics.drawRect(cellXpos, cellYpos, 20, 20);
                    }
                }
            }

            graphics.setColor(6217337);
            graphics.drawRect(cellX(0, 0, cursorCol), cellY(0, 0, cursorRow), 20, 20);
            graphics.drawRect(cellX(0, 0, cursorCol) + 1, cellY(0, 0, cursorRow) + 1, 18, 18);

            graphics.drawRect(cellX(0, 0, cursorCol) + 1, cellY(0, 0, cursorRow) + 1, 1, 1);
            graphics.drawRect(cellX(0, 0, cursorCol) + 1, cellY(0, 0, cursorRow) + 21 - 3, 1, 1);
            graphics.drawRect(cellX(0, 0, cursorCol) + 21 - 3, cellY(0, 0, cursorRow) + 1, 1, 1);
            graphics.drawRect(cellX(0, 0, cursorCol) + 21 - 3, cellY(0, 0, cursorRow) + 21 - 3, 1, 1);
        }

        ScreenCanvas.setFont(graphics, Assets.clockNoMap);

        // The clock sits at art 215,39 relative to the centred background.
        int bgW = Assets.gameBackground.getWidth() - ScreenCanvas.getScreenWidth() >> 1;
        int bgH = Assets.gameBackground.getHeight() - ScreenCanvas.getScreenHeight() >> 1;
        int xx = 215 - bgW;
        int yy = 39 - bgH;

        // Before the first clock update timeText is null, and 00:00 is drawn.
        if (timeText == null || timeText == "") {
            timeText = "00:00";
        }

        ScreenCanvas.drawString(graphics, timeText, xx, yy, Graphics.LEFT | Graphics.TOP);

        // Only the first paint draws the clues on their own. Clearing firstFrame here stops load
        // from resetting the game on later loads.
        if (firstFrame) {
            paintDigits(givenDigits, graphics);
            firstFrame = false;
        }

        // A pending digit is applied only to an editable cell and only outside pencil mode.
        // trySetValue decides whether it is accepted or stored as wrong.
        if (pendingDigit != -1) {
            int digit = pendingDigit;

            if (givenDigits[cursorRow][cursorCol] == 0) {
                switch (pencilMode) {
                    case 0:
                        // When accepted, the digit becomes an entry, any wrong mark is cleared,
                        // and notes for the cell are dropped.
                        if (puzzle.trySetValue(digit, cursorRow, cursorCol)) {
                            userDigits[cursorRow][cursorCol] = (byte) digit;
                            wrongDigits[cursorRow][cursorCol] = 0;
                            for (int h = 0; h < notes.size() && notes.size() != 0; h++) {
                                ByteStream bs = (ByteStream) notes.elementAt(h);
                                if (bs.column == cursorCol && bs.row == cursorRow) {
                                    notes.removeElementAt(h);
                                }
                            }
                        } else {
                            // When rejected, the digit is shown as wrong and the phone vibrates
                            // once for this key press if vibration is enabled.
                            wrongDigits[cursorRow][cursorCol] = (byte) digit;
                            userDigits[cursorRow][cursorCol] = 0;
                            if (Preferences.getInstance().getBoolean("VIBRATE", true) && vibratePending) {
                                SoundPlayer.vibrate(300);
                                vibratePending = false;
                            }
                            for (int h = 0; h < notes.size() && notes.size() != 0; h++) {
                                ByteStream bs = (ByteStream) notes.elementAt(h);
                                if (bs.column == cursorCol && bs.row == cursorRow) {
                                    notes.removeElementAt(h);
                                }
                            }
                        }
                        // Wrong entries that have become valid move over to the valid grid
                        for (int r = 0; r < 9; r++) {
                            for (int c = 0; c < 9; c++) {
                                if (wrongDigits[r][c] != 0 && puzzle.trySetValue(wrongDigits[r][c], r, c)) {
                                    userDigits[r][c] = wrongDigits[r][c];
                                    wrongDigits[r][c] = 0;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Entries are drawn over the clues; paintDigits also detects a finished puzzle here.
        paintDigits(userDigits, graphics);

        // An empty note (all four slots 0) is dropped once the cursor has left its cell. The loop
        // reaches the last index only while every slot so far is zero; for data 0,0,0,0 at another
        // cell it removes the note, and for 0,5,0,0 it stops at k = 1.
        if (notes != null && notes.size() != 0) {
            ByteStream lastHint = (ByteStream) notes.lastElement();
            for (int k = 0; k < lastHint.data.length && lastHint.data[k] == 0; k++) {
                if (k == lastHint.data.length - 1
                  && (lastHint.column != cursorCol || lastHint.row != cursorRow)) {
                    notes.removeElementAt(notes.size() - 1);
                }
            }

            // Each note draws a cross over its cell and each non-zero candidate j in slot j;
            // candidate value v uses sprite cell v − 1.
            for (int i = 0; i < notes.size(); i++) {
                ByteStream bs = (ByteStream) notes.elementAt(i);
                int bx2 = cellX(0, 0, bs.column);
                int by2 = cellY(0, 0, bs.row);
                ScreenCanvas.drawImage(graphics, Assets.crossImage, bx2, by2, Graphics.LEFT | Graphics.TOP);
                for (int j = 0; j < bs.data.length; j++) {
                    if (bs.data[j] != 0) {
                        int nx = cellX(1, j, bs.column);
                        int ny = cellY(1, j, bs.row);
                        Assets.hintNoSprite.drawCell(graphics, nx, ny, 0, bs.data[j] - 1);
                    }
                }
            }
        }
    }

    /**
     * Draws locked cells from givenDigits and other cells from the given grid, with wrong digits
     * on top. The first time a placed digit is drawn while the puzzle reports complete, the result
     * and any high-score slot are decided.
     */
    private void paintDigits(byte[][] digits, Graphics graphics) {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // Locked cells always come from givenDigits, whatever grid is passed in.
                if (givenDigits[row][col] != 0) {
                    Assets.initNoSprite.drawFrame(graphics, cellX(0, 0, col), cellY(0, 0, row), givenDigits[row][col]);
                } else {
                    if (digits[row][col] != 0) {
                        Assets.trueNoSprite.drawFrame(graphics, cellX(0, 0, col), cellY(0, 0, row), digits[row][col]);

                        // resumeFlag blocks the completion check after a score has been saved;
                        // setting STATE_SOLVED below blocks it for the rest of this paint.
                        if (state != STATE_SOLVED && !resumeFlag && puzzle.isComplete()) {
                            if (Preferences.getInstance().getBoolean("VIBRATE", true) && vibratePending) {
                                SoundPlayer.vibrate(1500);
                                vibratePending = false;
                            }

                            if (state != STATE_SOLVED) {
                                int difficulty = Preferences.getInstance().getInt("DIFFICULTY", 0);
                                // scores[difficulty][1] holds stored times in seconds as strings;
                                // the first entry larger than this game's time is the slot that is
                                // beaten.
                                Vector[][] scores = Sprite.loadScores();
                                int i = 0;

                                // Look for the first stored time that this game beats
                                for (; i < scores[difficulty][1].size(); i++) {
                                    // Example: stored times 120, 300 and 600 with elapsedSeconds
                                    // 250 stop at i = 1, which gives rank 2 and opens name entry
                                    // for that slot.
                                    long saved = Long.parseLong((String) scores[difficulty][1].elementAt(i));
                                    if (saved > elapsedSeconds) {
                                        nameInput = new TextInput(this, scores, difficulty, i, elapsedSeconds);
                                        nameEntry = true;
                                        state = STATE_SOLVED;
                                        rank = i + 1;
                                        break;
                                    }
                                }

                                // If no stored time is beaten, character 2 goes straight to its
                                // final sequence and no name is asked for.
                                if (i >= scores[difficulty][1].size()) {
                                    selected = 2;
                                    Assets.models[selected].setSequence(2);
                                    state = STATE_SOLVED;
                                }
                            }
                        }
                    }

                    if (wrongDigits[row][col] != 0) {
                        Assets.falseNoSprite.drawFrame(graphics, cellX(0, 0, col), cellY(0, 0, row), wrongDigits[row][col]);
                    }
                }
            }
        }
    }

    /**
     * Draws a character badge: a cell from the box sprite at art x 40 and the given y, then that
     * character's sprite frame 8 offset by 230,88.
     */
    private static void paintBadge(Graphics graphics, int baseW, int baseH, int index) {
        int bw = Assets.welcomeScreen.getWidth();
        int bh = Assets.welcomeScreen.getHeight();
        int x = 40 - (bw - ScreenCanvas.getScreenWidth() >> 1);
        int y = baseH - (bh - ScreenCanvas.getScreenHeight() >> 1);

        Assets.boxSprite.drawCell(graphics, x, y, index, 0);

        x += 230;
        y += 88;
        Assets.sprites[index].drawFrame(graphics, x, y, 8);
    }

    /**
     * Draws text split at '|' into lines lineHeight apart, starting from art coordinates on the
     * welcome image; no width wrapping is done.
     */
    private static void drawWrappedText(Graphics graphics, String text, int x, int y, int lineHeight, int anchor) {
        Vector lines = Sprite.splitString(text, '|');

        int width = Assets.welcomeScreen.getWidth();
        int height = Assets.welcomeScreen.getHeight();
        // The art coordinates are converted to screen coordinates with the same half-overflow
        // offset used in render.
        int ox = x - (width - ScreenCanvas.getScreenWidth() >> 1);
        int oy = y - (height - ScreenCanvas.getScreenHeight() >> 1);

        for (int i = 0; i < lines.size(); i++) {
            ScreenCanvas.drawString(graphics, (String) lines.elementAt(i), ox, oy, anchor);
            oy += lineHeight;
        }
    }

    /**
     * Draws the help message: each '|' part is also wrapped to 133 pixels in the given font, and
     * lines step 16 pixels down from art row 140 on the game background.
     */
    private static void drawWrappedTextWithFont(Graphics graphics, String text, TextRenderer font, int x, int y, int maxWidth, int lineHeight, int anchor) {
        Vector lines = Sprite.splitString(text, '|');

        int w = Assets.gameBackground.getWidth();
        int h = Assets.gameBackground.getHeight();
        int ox = x - (w - ScreenCanvas.getScreenWidth() >> 1);
        int oy = 140 - (h - ScreenCanvas.getScreenHeight() >> 1);

        ScreenCanvas.setFont(graphics, font);
        for (int i = 0; i < lines.size(); i++) {
            Vector wrapped = Sprite.wrapText(lines.elementAt(i).toString(), font, 133);

            for (int j = 0; j < wrapped.size(); j++) {
                ScreenCanvas.drawString(graphics, wrapped.elementAt(j).toString(), ox, oy, anchor);
                oy += 16;
            }
        }
    }

    /**
     * Draws soft-key frame action at the bottom-left (side 0) or bottom-right (side 1) corner. A
     * pending key highlight adds a one-paint outline.
     */
    private void paintSoftKey(Graphics graphics, int action, int side) {
        int w = Assets.commandSprite.getFrameWidth(0);
        int h = Assets.commandSprite.getFrameHeight(0);

        switch (side) {
            case 0:
                if (commands[0] != null) {
                    Assets.commandSprite.drawFrame(graphics, 1, ScreenCanvas.getScreenHeight() - (h + 1), action);
                    // The highlight flag is cleared once drawn, so the outline flashes for a
                    // single paint after the key press.
                    if (leftHighlight) {
                        graphics.setColor(8978312);
                        graphics.drawRect(0, ScreenCanvas.getScreenHeight() - (h + 2), w + 1, h + 1);
                        leftHighlight = false;
                    }
                }
                break;

            case 1:
                if (commands[1] != null) {
                    Assets.commandSprite.drawFrame(graphics, ScreenCanvas.getScreenWidth() - (w + 1), ScreenCanvas.getScreenHeight() - (h + 1), action);
                    if (rightHighlight) {
                        graphics.setColor(16746632);
                        graphics.drawRect(ScreenCanvas.getScreenWidth() - (w + 2), ScreenCanvas.getScreenHeight() - (h + 2), w + 1, h + 1);
                        rightHighlight = false;
                    }
                }
                break;
        }
    }

    /**
     * Art x of a cell or a candidate slot: the board starts at art x 69 and cells are 22 pixels
     * apart. Grid type 1 adds 4 for slots 0 and 2, or 13 for slots 1 and 3. For example, column 2
     * slot 1 gives 69 + 44 + 13 = 126 before centring.
     */
    private static int cellX(int gridType, int offset, int column) {
        int bgW = Assets.gameBackground.getWidth();
        int scrW = ScreenCanvas.getScreenWidth();
        int xx = 69 - (bgW - scrW >> 1);

        switch (gridType) {
            case 0:
                xx += column * 22;
                break;

            case 1:
                xx += column * 22;
                // candidate slots 0 and 2 sit left, 1 and 3 right
                if (offset % 2 == 0) {
                    xx += 4;
                } else {
                    xx += 13;
                }
                break;
        }

        return xx;
    }

    /**
     * Art y of a cell or a candidate slot: the board starts at art y 78 with 22-pixel rows. Grid
     * type 1 adds 2 for slots 0 and 1, or 13 for slots 2 and 3.
     */
    private static int cellY(int gridType, int offset, int row) {
        int bgH = Assets.gameBackground.getHeight();
        int scrH = ScreenCanvas.getScreenHeight();
        int yy = 78 - (bgH - scrH >> 1);

        switch (gridType) {
            case 0:
                yy += row * 22;
                break;

            case 1:
                yy += row * 22;
                // candidate slots 0 and 1 sit on top, 2 and 3 below
                if (offset < 2) {
                    yy += 2;
                } else {
                    yy += 13;
                }
                break;
        }

        return yy;
    }

    /**
     * Ends a pause from outside this class: the time since pauseStart is added to pausedTotal and
     * play resumes.
     */
    public static void resume(int unused) {
        pausedTotal += System.currentTimeMillis() - pauseStart;
        state = STATE_PLAY;
    }

    /**
     * Values 0 and 1 set the mode; any other value, such as -1 from the pound key, toggles it.
     */
    private static void setPencilMode(int mode) {
        switch (mode) {
            case 0:
                pencilMode = 0;
                break;
            case 1:
                pencilMode = 1;
                break;
            default:
                if (pencilMode == 0) {
                    pencilMode = 1;
                } else {
                    pencilMode = 0;
                }
                break;
        }
    }

    /**
     * Starts a new puzzle at the stored difficulty. Grids, notes, coins and intro state are reset,
     * and the screen goes directly to play with the clock starting now.
     */
    private void restartGame() {
        clearGrid(userDigits);
        clearGrid(wrongDigits);
        // Graphics are reloaded before the new puzzle is built.
        Assets.loadGame();
        loadPuzzle();
        clearGrid(wrongDigits);
        state = STATE_MENU;
        pencilMode = 0;
        selected = 2;
        focusState = 1;
        coins = GameConfig.startCoins[Preferences.getInstance().getInt("DIFFICULTY", 0)];
        notes = new Vector();
        resumeFlag = false;
        answerShown = false;
        nameEntry = false;
        notes.removeAllElements();
        // The final state is play, so the STATE_MENU assigned above never reaches a paint.
        state = STATE_PLAY;
        pauseStart = 0L;
        pausedTotal = 0L;
        startTime = 0L;
        elapsedSeconds = 0L;
        startTime = System.currentTimeMillis();
    }

    /**
     * Restores a game saved by pause action 61. The five grids are read row by row, then the
     * notes, coins and clock values.
     */
    private static void loadSavedGame() {
        int progress = 68;
        RunLoop.getInstance().requestPaint(68);

        // Each row reads the keys INIT, VALID, INVALID, DATA and SOLVE plus the row index; these
        // match the keys written when saving.
        for (int row = 0; row < 9; row++) {
            byte[] rowData = Preferences.getInstance().loadBytes("INIT" + row);
            Sprite.writeRow(givenDigits, rowData, row);

            rowData = Preferences.getInstance().loadBytes("VALID" + row);
            Sprite.writeRow(userDigits, rowData, row);

            rowData = Preferences.getInstance().loadBytes("INVALID" + row);
            Sprite.writeRow(wrongDigits, rowData, row);

            rowData = Preferences.getInstance().loadBytes("DATA" + row);
            Sprite.writeRow(puzzle.getCells(), rowData, row);

            rowData = Preferences.getInstance().loadBytes("SOLVE" + row);
            Sprite.writeRow(puzzle.getSolution(), rowData, row);

            progress += 3;
            RunLoop.getInstance().requestPaint(progress);
        }

        notes = new Vector();
        Vector rawHints = Preferences.getInstance().getVector("HINT");

        // Each entry: column, row, slot and four candidate digits, one character each
        for (int n = 0; n < rawHints.size(); n++) {
            // Subtracting 48 turns each character '0'–'9' into its digit. Column 3, row 4, slot 1
            // and candidates 2,0,5,0 were saved as "3412050".
            String hintStr = (String) rawHints.elementAt(n);
            int hx = hintStr.charAt(0) - 48;
            int hy = hintStr.charAt(1) - 48;
            int pos = hintStr.charAt(2) - 48;
            byte[] data = {
              (byte) (hintStr.charAt(3) - 48), (byte) (hintStr.charAt(4) - 48),
              (byte) (hintStr.charAt(5) - 48), (byte) (hintStr.charAt(6) - 48) };

            ByteStream bs = new ByteStream(hx, hy, data);
            ByteStream.setPos(bs, pos);
            notes.addElement(bs);
        }

        progress += 3;
        RunLoop.getInstance().requestPaint(progress);

        // Times were stored as ints; startTime and pauseStart are restored as they were saved.
        coins = Preferences.getInstance().getInt("COINS", 0);
        startTime = Preferences.getInstance().getInt("STIME", 0);
        elapsedSeconds = Preferences.getInstance().getInt("TIME", 0);
        pauseStart = Preferences.getInstance().getInt("PTIME", 0);
        // The game was saved while paused, so the stored paused total plus everything since the
        // saved pause start counts as paused. The clock therefore continues from where it stopped.
        pausedTotal += Preferences.getInstance().getInt("PAUSED", 0) + System.currentTimeMillis() - pauseStart;
    }

    /**
     * Menu changes need no handling here.
     */
    public final void onMenuChanged(Menu menu) {
    }

    /**
     * Shows the translated label, falling back to the raw label when the translation is empty;
     * items without a label show an empty string.
     */
    public final String getItemText(MenuItem item) {
        if (item.getLabel() != null) {
            String label = Localization.translate(item.getLabel());
            if (label.equals("") || label == null) {
                label = item.getLabel();
            }
            return label;
        }
        return "";
    }

    /**
     * Runs a menu action. Pause codes resume, reset, change settings, save or leave; leaving cases
     * break to open the main menu. Hint codes 0 to 3 buy hints for the cursor cell.
     */
    public final void onItemAction(MenuItem item) {
        int action = item.getAction();

        // In pause, the switch cases that break fall through to setNextScreen; those that return
        // stay on this screen.
        if (state == STATE_PAUSE) {
            switch (action) {
                // Resume: the pause time is added to pausedTotal before play continues.
                case 11:
                    pausedTotal += (System.currentTimeMillis() - pauseStart);
                    state = STATE_PLAY;
                    if (SoundPlayer.isSoundEnabled()) {
                        Assets.rollingMusic.play();
                    }
                    return;

                // Clears all entries, wrong marks and notes but keeps clues and revealed cells.
                case 7:
                    clearGrid(userDigits);
                    clearGrid(wrongDigits);
                    notes.removeAllElements();
                    return;

                // Leaves to the main menu only when the puzzle is complete; otherwise nothing
                // happens.
                case 6:
                    if (puzzle.isComplete()) {
                        break;
                    }
                    return;

                // Difficulty items store 0, 1 or 2, save preferences, start a new puzzle and
                // rebuild the menu for the new state.
                case 211:
                    Preferences.getInstance().putInt(0, "DIFFICULTY");
                    Preferences.getInstance().save();
                    restartGame();
                    rebuildMenu();
                    return;

                case 212:
                    Preferences.getInstance().putInt(1, "DIFFICULTY");
                    Preferences.getInstance().save();
                    restartGame();
                    rebuildMenu();
                    return;

                case 213:
                    Preferences.getInstance().putInt(2, "DIFFICULTY");
                    Preferences.getInstance().save();
                    restartGame();
                    rebuildMenu();
                    return;

                // Sound on and off, followed by a rebuild so the menu shows the new setting.
                case 221:
                    if (!SoundPlayer.isSoundEnabled()) {
                        SoundPlayer.setSoundEnabled(true);
                    }
                    rebuildMenu();
                    return;

                case 222:
                    if (SoundPlayer.isSoundEnabled()) {
                        SoundPlayer.setSoundEnabled(false);
                    }
                    rebuildMenu();
                    return;

                // Saves the game to Preferences, then falls through to open the main menu.
                case 61: {
                    RunLoop.getInstance().requestPaint(5);
                    int progress = 0;
                    RunLoop.getInstance().requestPaint(0);

                    // Each row writes five grids under keys with the row index appended;
                    // loadSavedGame reads back the same keys.
                    for (int y = 0; y < 9; y++) {
                        byte[] values = Sprite.copyRow(givenDigits, y);
                        Preferences.getInstance().saveBytes(values, "INIT" + y);

                        values = Sprite.copyRow(userDigits, y);
                        Preferences.getInstance().saveBytes(values, "VALID" + y);

                        values = Sprite.copyRow(wrongDigits, y);
                        Preferences.getInstance().saveBytes(values, "INVALID" + y);

                        values = Sprite.copyRow(puzzle.getCells(), y);
                        Preferences.getInstance().saveBytes(values, "DATA" + y);

                        values = Sprite.copyRow(puzzle.getSolution(), y);
                        Preferences.getInstance().saveBytes(values, "SOLVE" + y);

                        progress += 4;
                        RunLoop.getInstance().requestPaint(progress);
                    }

                    // Each note becomes a string of single-digit numbers: column, row, slot and
                    // four candidates, which loadSavedGame decodes one character each.
                    Vector toSave = new Vector();

                    for (int h = 0; h < notes.size(); h++) {
                        ByteStream bs = (ByteStream) notes.elementAt(h);
                        String s = new String();
                        s += bs.column;
                        s += bs.row;
                        s += ByteStream.getPos(bs);

                        for (int d = 0; d < bs.data.length; d++) {
                            s += bs.data[d];
                        }

                        toSave.addElement(s);
                    }

                    Preferences.getInstance().putVector(toSave, "HINT");

                    progress += 4;
                    RunLoop.getInstance().requestPaint(progress);
                    RunLoop.getInstance().requestPaint(5);

                    // Clock values are cast to int when stored.
                    Preferences.getInstance().putInt((int) startTime, "STIME");
                    Preferences.getInstance().putInt((int) elapsedSeconds, "TIME");
                    Preferences.getInstance().putInt((int) pauseStart, "PTIME");
                    Preferences.getInstance().putInt((int) pausedTotal, "PAUSED");
                    Preferences.getInstance().putInt(coins, "COINS");

                    progress += 4;
                    RunLoop.getInstance().requestPaint(progress);
                    // The SAVE flag is written last, so load only takes the restore path after
                    // everything else has been stored.
                    Preferences.getInstance().putBoolean(true, "SAVE");
                    Preferences.getInstance().save();

                    progress += 4;
                    RunLoop.getInstance().requestPaint(progress);
                    break;
                }

                // Leaves to the main menu without saving.
                case 62:
                    break;

                default:
                    return;
            }
            // Reached from actions 6, 61 and 62.
            RunLoop.getInstance().setNextScreen(MainMenu.getInstance());
            return;
        } else if (state == STATE_HINT) {
            switch (action) {
                // Reveal: refused with text 4 on a locked cell and with text 3 when coins are
                // short.
                case 0:
                    if (givenDigits[cursorRow][cursorCol] != 0) {
                        Assets.models[selected].setSequence(1);
                        messageState = 4;
                        if (Preferences.getInstance().getBoolean("VIBRATE", true)) {
                            SoundPlayer.vibrate(300);
                            vibratePending = false;
                        }
                        return;
                    }
                    // The price check comes after the locked-cell check, so a refused hint on a
                    // locked cell costs nothing.
                    if (coins < GameConfig.hintPrices[0]) {
                        messageState = 3;
                        Assets.models[selected].setSequence(3);
                        if (Preferences.getInstance().getBoolean("VIBRATE", true)) {
                            SoundPlayer.vibrate(300);
                            vibratePending = false;
                        }
                        return;
                    } else {
                        // The solution digit is written into the clues, so the cell becomes
                        // locked, into the entries and into the puzzle. Notes for the cell are
                        // dropped.
                        Assets.models[selected].setSequence(2);
                        givenDigits[cursorRow][cursorCol] = puzzle.getSolutionAt(cursorRow, cursorCol);
                        userDigits[cursorRow][cursorCol] = puzzle.getSolutionAt(cursorRow, cursorCol);
                        wrongDigits[cursorRow][cursorCol] = 0;

                        // Notes for this cell are removed before the puzzle cell is updated.
                        for (int h = 0; h < notes.size(); h++) {
                            ByteStream h2 = (ByteStream) notes.elementAt(h);
                            if (h2.column == cursorCol && h2.row == cursorRow) {
                                notes.removeElementAt(h);
                            }
                        }

                        puzzle.getCells()[cursorRow][cursorCol] = puzzle.getSolutionAt(cursorRow, cursorCol);
                        coins -= GameConfig.hintPrices[0];
                        messageState = 2;
                        if (SoundPlayer.isSoundEnabled()) {
                            Assets.selectMusic.play();
                            return;
                        }
                    }
                    return;

                // Candidate hint: replaces the cell's entry and notes with a new note listing up
                // to four digits that canPlace allows.
                case 1:
                    if (givenDigits[cursorRow][cursorCol] != 0) {
                        messageState = 4;
                        Assets.models[selected].setSequence(1);
                        if (Preferences.getInstance().getBoolean("VIBRATE", true)) {
                            SoundPlayer.vibrate(300);
                            vibratePending = false;
                        }
                        return;
                    }
                    if (coins < GameConfig.hintPrices[1]) {
                        messageState = 3;
                        Assets.models[selected].setSequence(3);
                        if (Preferences.getInstance().getBoolean("VIBRATE", true)) {
                            SoundPlayer.vibrate(300);
                            vibratePending = false;
                        }
                    } else {
                        Assets.models[selected].setSequence(2);
                        wrongDigits[cursorRow][cursorCol] = 0;
                        userDigits[cursorRow][cursorCol] = 0;

                        for (int h = 0; h < notes.size(); h++) {
                            ByteStream h2 = (ByteStream) notes.elementAt(h);
                            if (h2.column == cursorCol && h2.row == cursorRow) {
                                notes.removeElementAt(h);
                            }
                        }

                        // Up to four candidates are collected; unused slots stay 0 and are not
                        // drawn.
                        byte[] data = new byte[4];
                        int i = 0;
                        boolean found = false;

                        // Collect placeable digits and make sure the solution is among them
                        for (byte v = 1; v < 10; v++) {
                            if (puzzle.canPlace(cursorRow, cursorCol, v)) {
                                data[i++] = v;
                            }
                            if (puzzle.getSolutionAt(cursorRow, cursorCol) == v) {
                                found = true;
                            }
                            if (i == data.length) {
                                break;
                            }
                        }

                        // If the solution was not reached, it replaces the first candidate. With
                        // placeable digits 1, 3, 4, 6 and 8 and solution 8, the loop stops at 6
                        // and the note becomes 8, 3, 4, 6.
                        if (!found) {
                            data[0] = puzzle.getSolutionAt(cursorRow, cursorCol);
                        }

                        notes.addElement(new ByteStream(cursorCol, cursorRow, data));
                        coins -= GameConfig.hintPrices[1];
                        messageState = 2;
                        if (SoundPlayer.isSoundEnabled()) {
                            Assets.selectMusic.play();
                            return;
                        }
                    }
                    return;

                // Check hint: every entry that differs from the solution is moved from the entry
                // grid to the wrong grid across the whole board.
                case 2:
                    if (coins < GameConfig.hintPrices[2]) {
                        messageState = 3;
                        Assets.models[selected].setSequence(3);
                        if (Preferences.getInstance().getBoolean("VIBRATE", true)) {
                            SoundPlayer.vibrate(300);
                            vibratePending = false;
                        }
                    } else {
                        Assets.models[selected].setSequence(2);

                        // Clues are skipped, and empty cells stay empty.
                        for (int row = 0; row < 9; row++) {
                            for (int col = 0; col < 9; col++) {
                                if (givenDigits[row][col] == 0
                                  && userDigits[row][col] != 0
                                  && userDigits[row][col] != puzzle.getSolutionAt(row, col)) {
                                    wrongDigits[row][col] = userDigits[row][col];
                                    userDigits[row][col] = 0;
                                }
                            }
                        }

                        coins -= GameConfig.hintPrices[2];
                        messageState = 2;
                        if (SoundPlayer.isSoundEnabled()) {
                            Assets.selectMusic.play();
                        }
                    }
                    return;

                // Confirm-note hint: if the cursor cell's note holds the solution, the cell is
                // revealed and locked and the note is removed. Pencil mode is ended first.
                case 3:
                    if (pencilMode == 1) {
                        pencilMode = 0;
                    }
                    if (coins < GameConfig.hintPrices[3]) {
                        messageState = 3;
                        Assets.models[selected].setSequence(3);
                        if (Preferences.getInstance().getBoolean("VIBRATE", true)) {
                            SoundPlayer.vibrate(300);
                            vibratePending = false;
                        }
                        return;
                    }
                    // If several notes matched, the last one found is used.
                    boolean hasHint = false;
                    int hintIdx = 0;
                    ByteStream hint = null;
                    for (int h = 0; h < notes.size(); h++) {
                        ByteStream candidate = (ByteStream) notes.elementAt(h);
                        if (candidate.column == cursorCol && candidate.row == cursorRow) {
                            hasHint = true;
                            hintIdx = h;
                            hint = candidate;
                        }
                    }
                    // Without a note for the cell, text 4 is shown and nothing is charged.
                    if (!hasHint) {
                        Assets.models[selected].setSequence(1);
                        messageState = 4;
                        if (Preferences.getInstance().getBoolean("VIBRATE", true)) {
                            SoundPlayer.vibrate(300);
                            vibratePending = false;
                        }
                    } else {
                        // Text 2 and the success animation are set before the candidates are
                        // checked. A note without the solution still shows them, but nothing is
                        // placed or charged.
                        Assets.models[selected].setSequence(2);
                        messageState = 2;
                        boolean ok = false;
                        // ok becomes true if any slot equals the solution digit.
                        for (int i = 0; i < hint.data.length; i++) {
                            if (hint.data[i] == puzzle.getSolutionAt(cursorRow, cursorCol)) {
                                ok = true;
                            }
                        }
                        // Coins are deducted only when the cell is actually revealed.
                        if (ok) {
                            givenDigits[cursorRow][cursorCol] = puzzle.getSolutionAt(cursorRow, cursorCol);
                            userDigits[cursorRow][cursorCol] = puzzle.getSolutionAt(cursorRow, cursorCol);
                            puzzle.getCells()[cursorRow][cursorCol] = puzzle.getSolutionAt(cursorRow, cursorCol);
                            notes.removeElementAt(hintIdx);
                            notes.trimToSize();
                            coins -= GameConfig.hintPrices[3];
                            messageState = 2;
                            if (SoundPlayer.isSoundEnabled()) {
                                Assets.selectMusic.play();
                            }
                        }
                    }
                    return;

                // These codes restart every character's sequence 1.
                case 10:
                case 20:
                case 30:
                case 40:
                    for (int i = 0; i < Assets.models.length; i++) {
                        Assets.models[i].setSequence(1);
                    }
                    return;

                default:
                    break;
            }
        }
    }

    /**
     * Discards the current menu tree and builds a new one from the config node for the state:
     * "hint" in the hint state, otherwise "pause". Selection starts at the first item.
     */
    private void rebuildMenu() {
        String id = "pause";
        if (state == STATE_PAUSE) {
            id = "pause";
        } else if (state == STATE_HINT) {
            id = "hint";
        }

        // Old item lists are emptied before the references are dropped.
        if (menu != null) {
            menu.items.removeAllElements();
            menu = null;
        }
        if (currentMenu != null) {
            currentMenu.items.removeAllElements();
            currentMenu = null;
        }

        // The config must contain a "menu" node with a child of this id; this screen handles both
        // item text and item actions.
        menu = MenuItem.buildMenu(Main.getConfig().findChildById("menu").findChildById(id), this, this);
        menu.setSelected(0);

        // Only the pause menu wraps its selection around the ends.
        if (state == STATE_PAUSE) {
            menu.enableWrap(true);
        }
        currentMenu = menu.getActiveMenu();
    }

    /**
     * Draws the current menu level inside the pause panel: a centred caption at art row 114 and
     * items in 20-pixel rows from art row 139, with the selected row filled.
     */
    private void paintMenu(Graphics graphics) {
        if (currentMenu == null || currentMenu.items.size() <= 0) {
            return;
        }

        ScreenCanvas.setFont(graphics, Assets.pauseMenuMap);

        int bgW = Assets.gameBackground.getWidth();
        int bgH = Assets.gameBackground.getHeight();
        int scrH = ScreenCanvas.getScreenHeight();
        // Art rows come from the game background, centred by half its overflow.
        int y = 139 - (bgH - scrH >> 1);
        int topY = 114 - (bgH - scrH >> 1);
        int leftX = 91 - (bgW - ScreenCanvas.getScreenWidth() >> 1);

        // x + 76 is about the middle of the 153-pixel panel.
        ScreenCanvas.drawString(graphics, Localization.translate(currentMenu.getCaption()).toUpperCase(),
          leftX + 76, topY, Graphics.HCENTER | Graphics.VCENTER);

        // When the pause menu is open on a complete puzzle, the first item is skipped and the
        // selection moves off it.
        int startIndex = 0;

        // A finished puzzle hides the first pause entry
        if (currentMenu.getId().equals("pause") && puzzle.isComplete()) {
            startIndex = 1;
            if (currentMenu.getSelected() == 0) {
                currentMenu.setSelected(1);
            }
        }

        // Rows start at y 139 whatever startIndex is, so a skipped first item leaves no gap.
        for (int i = startIndex; i < currentMenu.items.size(); i++) {
            boolean sel = i == currentMenu.getSelected();

            if (sel) {
                ScreenCanvas.fillArgbRect(graphics, leftX + 2, y, 149, 20, 255, 15422819);
            }

            ScreenCanvas.drawString(graphics, ((MenuItem) currentMenu.items.elementAt(i)).getDisplayText().toUpperCase(),
              leftX + 76, y + 10, Graphics.HCENTER | Graphics.VCENTER);
            // Each row is 20 pixels tall, the same height as the selection fill.
            y += 20;
        }
    }
}
