/*
 * Drives the menu screen as a single shared instance: load builds the menu tree from the "menu"
 * config node, adjusts it from saved preferences and takes its active submenu as the current menu.
 * keyPressed turns filtered key codes into selection moves, page changes or slot activations on
 * that current menu. The menu calls back through onMenuChanged when another submenu becomes
 * current and through onItemAction when an item fires, and these update sound, language, vibration
 * and difficulty or switch to the game screen. render draws either a full-screen message or the
 * background, the current menu (plain list, high-score table or paged help/about text), a one-shot
 * transition animation and the two command icons, sharing currentMenu, selectedIndex, pageNo and
 * the flash and animation flags with the input and callback paths.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import jo.sudoku.Main;

/**
 * Menu Screen.
 */
public final class MainMenu implements ItemHandler, MenuListener, Playable
{

    /**
     * Created on the first getInstance call; it is assigned nowhere else, so later calls get the
     * same object.
     */
    private static MainMenu instance = null;

    /**
     * Root of the menu tree built in load; the Continue insertion and the removal of the root
     * sound and vibrate items are applied to it.
     */
    private Menu menu = null;

    /**
     * Menu that is drawn and receives keys; set at the end of load and replaced on every
     * onMenuChanged call.
     */
    private Menu currentMenu = null;

    /**
     * Set when a left command fires; render draws one highlight around the left icon and clears
     * it, so the flash lasts a single frame.
     */
    private boolean leftFlash = false;

    private boolean rightFlash = false;

    /**
     * While true, keys are ignored and each render draws the next animation frame; set by
     * onMenuChanged and by paging help/about, cleared by paintAnimation after the last frame.
     */
    private boolean animating = false;

    /**
     * Shared index into Assets.menuAnimFrames and GameConfig.menuAnimY, so both arrays must be at
     * least as long as the frame list.
     */
    private int animFrame = 0;

    /**
     * Copy of the current menu's selection that paintMenu uses to choose the highlighted font.
     */
    private int selectedIndex = 0;

    /**
     * Offset from 0 to 2 added to the stored difficulty to choose which high-score table is shown.
     */
    private int pageOffset = 0;

    /**
     * Zero-based page of help or about text; drawPaged sets it back to 0 and leaves the screen
     * once it passes the last page.
     */
    private int pageNo = 0;

    /**
     * Static so the sound state seen at hide time survives until showNotify restores it.
     */
    private static boolean soundPreserved;

    public static MainMenu getInstance() {
        // get instance
        if (instance == null)
            instance = new MainMenu();
        return instance;
    }

    /**
     * Sound and menu music come back only if hideNotify found sound enabled; otherwise sound stays
     * off.
     */
    public final void showNotify() {
        // set music state
        if (soundPreserved) {
            SoundPlayer.setSoundEnabled(true);
            Assets.menuMusic.play();
        }
    }

    /**
     * The state is recorded before muting because the setSoundEnabled(false) call below would
     * otherwise lose it.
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
     * Input is dropped while the full-size message is shown or a transition animation runs, so a
     * key cannot change the menu mid-animation.
     */
    public final void keyPressed(int key) {
        // ignore keys while the landscape message is shown or the screen is animating
        if (RunLoop.getInstance().isFullSize())
            return;
        if (animating)
            return;

        // get fixed keycode
        key = KeyFilter.filterKey(key);
        switch (key) {

            case -1:
                // select previous menu item
                currentMenu.selectPrevious();
                // Keeps selectedIndex in step with the menu so paintMenu highlights the new item.
                selectedIndex = currentMenu.getSelected();
                break;

            case -2:
                // select next menu item
                currentMenu.selectNext();
                selectedIndex = currentMenu.getSelected();
                break;
            case -3:
                // Cycles the high-score offset downward with wraparound, for example 0 becomes -1
                // and then 2.
                pageOffset--;
                if (pageOffset < 0)
                    pageOffset = 2;
                break;
            case -4:
                // Cycles upward with wraparound, for example 2 becomes 3 and then 0.
                pageOffset++;
                if (pageOffset > 2)
                    pageOffset = 0;
                break;
            case -6:
            case -5:
                // Both codes share the left command; leftFlash marks the icon for one highlighted
                // frame.
                leftFlash = true;
                // On help and about this key turns the page instead of activating a slot; the
                // animation replays and drawPaged leaves the screen once pageNo runs past the
                // text.
                if (currentMenu.getId().equals("about") ||
                        currentMenu.getId().equals("help")) {
                    animating = true;

                    pageNo++;

                    if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady())
                        Assets.swingMusic.play();
                    // Leaves early so slot 0 is not also activated on a text page.
                    break;
                }

                // On the high-score screen the left command fires slot 1 and plays the swing
                // sound; every other menu fires slot 0 silently here.
                if (currentMenu.getId().equals("hiscore")) {
                    currentMenu.activateSlot(1);

                    // play sound
                    if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady())
                        Assets.swingMusic.play();
                } else
                    currentMenu.activateSlot(0);
                break;

            case -7:
                // handle command menu
                // play sound only when not on the first level menu
                if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady() &&
                        currentMenu.getBackMenu() != null)
                    Assets.swingMusic.play();
                // Slot 1 is activated on every menu, including the root, where only the sound is
                // suppressed.
                currentMenu.activateSlot(1);
                rightFlash = true;
                break;
        }
    }

    public final long getTime() {
        return 100;
    }

    /**
     * Steps run in order: assets, then the tree from config, then the Continue insertion and root
     * removals, and only then currentMenu, so the current menu reflects the final tree.
     */
    public final void load() {
        // load menu resources
        Assets.loadMenu();

        RunLoop.getInstance().requestPaint(50);

        // load menu
        XmlNode menuXml = Main.getConfig().findChildById("menu");
        RunLoop.getInstance().requestPaint(60);
        // This screen is passed as both item handler and menu listener, so getItemText,
        // onItemAction and onMenuChanged receive the callbacks.
        menu = MenuItem.buildMenu(menuXml.findChildById("main"), this, this);
        RunLoop.getInstance().requestPaint(70);
        menu.setSelected(0);
        RunLoop.getInstance().requestPaint(80);
        // With wrapping on, moving past the last item returns to the first.
        menu.enableWrap(true);
        // root menu
        /// insert continue if file save is available
        if (Preferences.getInstance().getBoolean("SAVE", false)) {
            // insert continue
            MenuItem item = new MenuItem(this, 11, "ID_CONTINUE");
            // Continue (action 11) goes at index 0 of the new-game submenu, not the root, and only
            // while the SAVE flag is true.
            Menu newGameMenu = menu.findItem("ID_NEW_GAME").getMenu();
            newGameMenu.insertItem(item, 0);
        }

        RunLoop.getInstance().requestPaint(90);
        // remove sound and vibrate entries from the root menu
        MenuItem rootSound = menu.findItem("sound");
        // The root keeps no sound or vibrate entries once loading finishes.
        menu.removeItem(rootSound);
        MenuItem rootVibrate = menu.findItem("vibrate");
        menu.removeItem(rootVibrate);

        currentMenu = menu.getActiveMenu();
        selectedIndex = currentMenu.getSelected();
        RunLoop.getInstance().requestPaint(100);

        // start music
        if (SoundPlayer.isSoundEnabled())
            Assets.menuMusic.play();
    }

    /**
     * Nothing advances per frame here; state changes happen in keyPressed, the menu callbacks and
     * paintAnimation.
     */
    public final void update() {
    }

    public final void render(Graphics g) {
        // In full-size mode only the translated message is drawn, split at '|' into lines centred
        // on a black screen and spaced by the mainMenuMap height, and the menu is skipped.
        if (RunLoop.getInstance().isFullSize()) {
            g.setClip(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());
            g.setColor(0x000000);
            g.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());
            g.setColor(0xFFFFFF);
            // The split lines are stored in Main.landscapeLines again on every frame.
            Main.landscapeLines = Sprite.splitString(Localization.translate("LANDE_SCAPE_MSG"), '|');
            for (int i = 0; i < Main.landscapeLines.size(); i++) {
                g.drawString(Main.landscapeLines.elementAt(i).toString().toUpperCase(), RunLoop.getInstance().getWidth() / 2, RunLoop.getInstance().getHeight() / 2 + (Assets.mainMenuMap.getHeight() * i), Graphics.BASELINE | Graphics.HCENTER);
            }
            return;
        }
        // paint menu
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenCanvas.getScreenWidth(), ScreenCanvas.getScreenHeight());

        // back image
        ScreenCanvas.drawImage(g, Assets.menuBackground, ScreenCanvas.getCenterX(), ScreenCanvas.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
        // current menu
        paintMenu(g);
        //animation
        if (animating) {
            // Drawn after the menu so the frame lies on top of it.
            paintAnimation(g);
        }
        // command icons
        if (currentMenu != null) {
            // Icons sit one pixel in from the bottom-left and bottom-right corners, sized from
            // frame 0 of the command sprite.
            int y = ScreenCanvas.getScreenHeight();
            int width = Assets.commandSprite.getFrameWidth(0);
            int height = Assets.commandSprite.getFrameHeight(0);
            // An icon is drawn only while Menu.slotIcons holds an entry for that slot.
            if (Menu.slotIcons[0] != null) {
                Assets.commandSprite.drawFrame(g, 1, y - (height + 1), 0);
                if (leftFlash) {
                    g.setColor(0x11AA00);
                    // The rectangle sits one pixel outside the icon; clearing the flag after
                    // drawing limits the flash to one frame.
                    g.drawRect(0, y - (height + 2), width + 1, height + 1);
                    leftFlash = false;
                }
            }
            if (Menu.slotIcons[1] != null) {
                Assets.commandSprite.drawFrame(g, ScreenCanvas.getScreenWidth() - (width + 1), y - (height + 1), 1);
                if (rightFlash) {
                    g.setColor(0x11AA00);
                    g.drawRect(ScreenCanvas.getScreenWidth() - (width + 2), y - (height + 2), width + 1, height + 1);
                    rightFlash = false;
                }
            }
        }
    }

    public final void unload() {
        Assets.unloadMenu();
    }

    /**
     * Each new current menu restarts the transition animation and resets paging, so help and about
     * always open at their first page.
     */
    public final void onMenuChanged(Menu menu) {
        // called when another menu becomes current
        // activate animation
        animating = true;
        // help and about open at their first page
        pageNo = 0;

        // Every menu that becomes current wraps, as the root does in load.
        menu.enableWrap(true);

        // preselect entries of option menus
        String id = menu.getCaption();
        // The caption acts as the menu's key: sound and vibrate preselect 0 for on and 1 for off,
        // and difficulty selects its stored number, so difficulty 2 selects the third item.
        if (id != null) {
            // language menu
            if (id.equals("ID_LANGUAGE")) {
                // select active language
                int sel = Localization.getLocale();
                // The locale number is used directly as the item index, so language items must be
                // ordered by locale.
                menu.setSelected(sel);
            } else if (id.equals("ID_SOUND")) {
                // select on/off depending on global sound enabled
                menu.setSelected(SoundPlayer.isSoundEnabled() ? 0 : 1);
            } else if (id.equals("ID_DIFFICULTY")) {
                // select known difficulty
                int diff = Preferences.getInstance().getInt("DIFFICULTY", 0 /* default to easy */);
                menu.setSelected(diff);
            } else if (id.equals("ID_VIBRATE")) {
                boolean vibrate = Preferences.getInstance().getBoolean("VIBRATE", true);
                menu.setSelected(vibrate ? 0 : 1);
            }
        }

        // update
        selectedIndex = ((menu.getSelected() >= 0) ? menu.getSelected() : 0);
        currentMenu = menu;
    }

    /**
     * Returns the translation of the item's label, the raw label when the translation is null or
     * empty, and an empty string when there is no label.
     */
    public final String getItemText(MenuItem item) {
        // translate tag
        String tag;
        String label = item.getLabel();

        // translate tag texts
        if (label != null) {
            tag = Localization.translate(label);

            if (tag == null || tag.equals(""))
                tag = item.getLabel();
        } else
            tag = "";

        return tag;
    }

    public final void onItemAction(MenuItem item) {
        // handle action from menu item

        // perform menu actions
        switch (item.getAction()) {
            // These three actions return to the previous menu with the swing sound.
            case 31:
            case 41:
            case 61:
                // go to previous menu
                currentMenu.goBack();

                // play sound
                if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady())
                    Assets.swingMusic.play();
                break;

            case 11:
                // continue saved game
                GameScreen.getInstance();
                // The game resumes with argument 1 before it is scheduled as the next screen.
                GameScreen.resume(1);
                RunLoop.getInstance().setNextScreen(GameScreen.getInstance());
                break;

            case 211:
                // set difficulty to easy
                Preferences.getInstance().putInt(0, "DIFFICULTY");
                Preferences.getInstance().putBoolean(false, "SAVE");
                Preferences.getInstance().save();
                // start a new game
                GameScreen.firstFrame = true;
                RunLoop.getInstance().setNextScreen(GameScreen.getInstance());
                break;

            case 212:
                // set difficulty to normal
                Preferences.getInstance().putInt(1, "DIFFICULTY");
                Preferences.getInstance().putBoolean(false, "SAVE");
                Preferences.getInstance().save();
                // start a new game
                GameScreen.firstFrame = true;
                RunLoop.getInstance().setNextScreen(GameScreen.getInstance());
                break;

            case 213:
                // set difficulty to hard
                Preferences.getInstance().putInt(2, "DIFFICULTY");
                Preferences.getInstance().putBoolean(false, "SAVE");
                Preferences.getInstance().save();
                // start a new game
                GameScreen.firstFrame = true;
                RunLoop.getInstance().setNextScreen(GameScreen.getInstance());
                break;

            case 221:
                // enable sound globally
                if (!SoundPlayer.isSoundEnabled())
                    SoundPlayer.setSoundEnabled(true);

                // start menu music
                Assets.menuMusic.play();

                // go to previous menu
                currentMenu.goBack();
                break;

            case 222:
                // disable sound globally
                if (SoundPlayer.isSoundEnabled())
                    SoundPlayer.setSoundEnabled(false);

                // go to previous menu
                currentMenu.goBack();
                // Turning sound off plays no sound before going back.
                break;

            case 5:
                // stop app
                RunLoop.getInstance().stop();
                break;

            case 231:
                // set active language
                Localization.setLocale(0);

                // go to previous menu
                currentMenu.goBack();

                // play sound
                if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady())
                    Assets.swingMusic.play();
                break;

            case 232:
                // set active language
                Localization.setLocale(1);

                // go to previous menu
                currentMenu.goBack();

                // play sound
                if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady())
                    Assets.swingMusic.play();
                break;

            case 241:
                // enable vibration
                Preferences.getInstance().putBoolean(true, "VIBRATE");
                Preferences.getInstance().save();
                // Enabling vibration gives one immediate vibration through
                // SoundPlayer.vibrate(100).
                SoundPlayer.vibrate(100);

                // go to previous menu
                currentMenu.goBack();

                // play sound
                if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady())
                    Assets.swingMusic.play();
                break;

            case 242:
                // disable vibration
                Preferences.getInstance().putBoolean(false, "VIBRATE");
                Preferences.getInstance().save();

                // go to previous menu
                currentMenu.goBack();

                // play sound
                if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady())
                    Assets.swingMusic.play();
                break;

            // Actions without their own case only play the swing sound.
            default:
                // play sound
                if (SoundPlayer.isSoundEnabled() && Assets.menuMusic.isReady())
                    Assets.swingMusic.play();
                break;
        }
    }

    /**
     * Picks a layout from the current menu's id: high-score table, help text, about text or a
     * plain item list; nothing is drawn when there is no current menu or it has no items.
     */
    private void paintMenu(Graphics g) {
        int i;
        int x;
        int y;
        // paint current menu
        if (currentMenu != null) {
            // update
            if (currentMenu.items.size() > 0) {
                if (currentMenu.getId().equals("hiscore")) {
                    // Each mode's entry holds a vector of names at [0] and a vector of time
                    // strings at [1]; name and time get one extra slot for the header row.
                    Vector[][] scores = Sprite.loadScores();
                    String[] name = new String[scores[0][0].size() + 1];
                    String[] time = new String[scores[0][1].size() + 1];
                    name[0] = Localization.translate("ID_NAME");
                    time[0] = Localization.translate("ID_TIME");

                    // copy score data
                    String[] hiName = new String[scores[0][0].size()];
                    String[] hiTime = new String[scores[0][1].size()];
                    // get difficulty mode
                    int mode = (Preferences.getInstance().getInt("DIFFICULTY", 0) + pageOffset) % 3;

                    // get high scores for specified mode
                    scores[mode][0].copyInto(hiName);
                    scores[mode][1].copyInto(hiTime);

                    for (i = 0; i < hiTime.length; i++) {
                        // Times are stored as whole seconds, so 125 becomes 02:05.
                        int val = Integer.parseInt(hiTime[i]);
                        int sec = val % 60;
                        int min = val / 60;
                        String minutes = (min < 10 ? "0" + min : "" + min);
                        String seconds = (sec < 10 ? "0" + sec : "" + sec);
                        name[i + 1] = hiName[i];
                        time[i + 1] = minutes + ":" + seconds;
                    }
                    // display high scores for specified mode
                    int centerX = ScreenCanvas.getCenterX();

                    ScreenCanvas.setFont(g, Assets.scoreMapAlt);
                    String sym;
                    // Locale 0 shows the title as "<< NAME >>", any other locale as ">>NAME<<".
                    if (Localization.getLocale() == 0)
                        sym = "<< " + Localization.translate(GameConfig.difficultyIds[mode]).toUpperCase() + " >>";
                    else
                        sym = ">>" + Localization.translate(GameConfig.difficultyIds[mode]).toUpperCase() + "<<";
                    ScreenCanvas.drawString(g, sym,
                            centerX, 95, Graphics.HCENTER | Graphics.BOTTOM);

                    // paint scores relative to bounds
                    int[] columns = new int[GameConfig.scoreColumnsX.length];
                    // Column positions are in background-image coordinates; subtracting half the
                    // width difference between image and screen maps them onto the centred
                    // background, so a 240-wide image on a 176-wide screen shifts them left by 32.
                    for (i = 0; i < GameConfig.scoreColumnsX.length; i++)
                        columns[i] = GameConfig.scoreColumnsX[i] - ((Assets.menuBackground.getWidth() - ScreenCanvas.getScreenWidth()) >> 1);
                    y = 125 - ((Assets.menuBackground.getHeight() - ScreenCanvas.getScreenHeight()) >> 1);

                    // display names and scores
                    ScreenCanvas.setFont(g, Assets.scoreMap);
                    // Row 0 is the header and rows 1 to 8 are ranks, so name and time must hold a
                    // header plus eight entries.
                    for (i = 0; i < 9; i++) {
                        if (i == 0) {
                            ScreenCanvas.setFont(g, Assets.scoreMapAlt);
                            ScreenCanvas.drawString(g, Localization.translate("ID_RANK").toUpperCase(), columns[0], y, Graphics.LEFT | Graphics.BOTTOM);
                        } else {
                            ScreenCanvas.setFont(g, Assets.scoreMap);
                            ScreenCanvas.drawArabicString(g, " " + i, columns[0], y, Graphics.LEFT | Graphics.BOTTOM);
                        }
                        ScreenCanvas.drawString(g, name[i].toUpperCase(), columns[1], y, Graphics.LEFT | Graphics.BOTTOM);
                        ScreenCanvas.drawString(g, time[i].toUpperCase(), columns[2], y, Graphics.LEFT | Graphics.BOTTOM);
                        y += 20;
                    }
                } else if (currentMenu.getId().equals("help")) {
                    x = GameConfig.scoreColumnsX[0] - ((Assets.menuBackground.getWidth() - ScreenCanvas.getScreenWidth()) >> 1);
                    y = 127 - ((Assets.menuBackground.getHeight() - ScreenCanvas.getScreenHeight()) >> 1);

                    // Help text is left-aligned, wrapped to 160 pixels, with a page counter.
                    drawPaged(g, x, y, 160, 20, 8, pageNo, Assets.scoreMap, Graphics.LEFT | Graphics.BOTTOM, true);
                } else if (currentMenu.getId().equals("about")) {
                    x = ScreenCanvas.getCenterX() + 14;
                    y = 127 - ((Assets.menuBackground.getHeight() - ScreenCanvas.getScreenHeight()) >> 1);

                    // About text is centred, wrapped to 300 pixels, without a page counter.
                    drawPaged(g, x, y, 300, 25, 8, pageNo, Assets.scoreMapAlt, Graphics.HCENTER | Graphics.BOTTOM, false);
                } else {
                    // draw all menu items
                    boolean selected;
                    x = ScreenCanvas.getCenterX() + 14;
                    y = 127 - ((Assets.menuBackground.getHeight() - ScreenCanvas.getScreenHeight()) >> 1);
                    // insert a text for menu
                    if (currentMenu.getBackMenu() != null) {
                        // Submenus show their translated caption as a title and push the first
                        // item down by one 31-pixel row.
                        int ytitle = 95 - ((Assets.menuBackground.getHeight() - ScreenCanvas.getScreenHeight()) >> 1);
                        ScreenCanvas.setFont(g, Assets.mainMenuSelMap);
                        ScreenCanvas.drawString(g, Localization.translate(currentMenu.getCaption()).toUpperCase(), x, ytitle, Graphics.HCENTER | Graphics.BOTTOM);
                        y += 31;
                    }
                    for (i = 0; i < currentMenu.items.size(); i++) {
                        // The highlight follows selectedIndex, which keyPressed and onMenuChanged
                        // keep aligned with the menu.
                        selected = (i == selectedIndex);

                        if (selected)
                            ScreenCanvas.setFont(g, Assets.mainMenuSelMap);
                        else
                            ScreenCanvas.setFont(g, Assets.mainMenuMap);

                        ScreenCanvas.drawString(g, ((MenuItem) currentMenu.items.elementAt(i)).getDisplayText().toUpperCase(), x, y, Graphics.HCENTER | Graphics.BOTTOM);

                        y += 31;
                    }
                }
            }
        }
    }

    /**
     * Draws one frame per render call at background x 61 and the frame's own y; after the last
     * frame it stops the animation and rewinds to frame 0.
     */
    private void paintAnimation(Graphics g) {
        int x = 61 - ((Assets.menuBackground.getWidth() - ScreenCanvas.getScreenWidth()) >> 1);
        int y = GameConfig.menuAnimY[animFrame] - ((Assets.menuBackground.getHeight() - ScreenCanvas.getScreenHeight()) >> 1);

        ScreenCanvas.drawImage(g, Assets.menuAnimFrames[animFrame], x, y, Graphics.LEFT | Graphics.TOP);
        animFrame++;
        if (animFrame >= Assets.menuAnimFrames.length) {
            animating = false;
            animFrame = 0;
        }
    }

    /**
     * Shows the translated title of the selected item, which must be a TextInputItem, split at '*'
     * into paragraphs that are wrapped to maxWidth and paged eight lines at a time (page << 3 is
     * page * 8).
     */
    private void drawPaged(Graphics g, int x, int y, int maxWidth, int lineHeight, int linesPerPage, int page, TextRenderer font, int alignment, boolean showPageCount) {
        int offset = y;

        ScreenCanvas.setFont(g, font);

        TextInputItem selItem = (TextInputItem) currentMenu.items.elementAt(currentMenu.getSelected());
        Vector lines = Sprite.splitString(Localization.translate(selItem.getTitle()), '*');


        // apply text wrap
        Vector wrapped;
        // Each paragraph at pos is replaced by its wrapped lines, inserted from the last back so
        // they stay in order, and pos skips past them so they are not wrapped again.
        for (int pos = 0; pos < lines.size(); pos += wrapped.size()) {
            wrapped = Sprite.wrapText(((String) lines.elementAt(pos)).toUpperCase(),
                    font, maxWidth);

            lines.removeElementAt(pos);
            lines.trimToSize();

            for (int q = wrapped.size() - 1; q >= 0; q--)
                lines.insertElementAt(wrapped.elementAt(q), pos);
        }


        // past the last page: reset paging and leave the screen
        if ((page << 3) >= lines.size()) {
            pageNo = 0;
            currentMenu.activateSlot(1);
            return;
        }

        // draw only visible lines
        int size = lines.size() - (page << 3) > 8 ? 8 + (page << 3) : lines.size();

        System.err.println("i = " + (page << 3) + "  size = " + size);

        for (int pos = page << 3; pos < size; pos++) {

            ScreenCanvas.drawString(g, ((String) lines.elementAt(pos)).toUpperCase(),
                    x, offset, alignment);

            offset += lineHeight;
        }
        if (showPageCount) {
            ScreenCanvas.setFont(g, Assets.scoreMapAlt);
            int p = 0;

            // Rounds up, so 19 lines give 2 + 1 = 3 pages.
            p = lines.size() / 8;
            if (lines.size() % 8 != 0)
                p += 1;

            // The counter sits one row below the eighth line slot, whatever the page holds.
            ScreenCanvas.drawString(g, "PAGE " + (pageNo + 1) + " FROM " + p,
                    ScreenCanvas.getCenterX(), y + (lineHeight << 3), Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
