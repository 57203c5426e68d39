/*
 * Runs the start-up sequence as one shared scene driven by the integer state: a sound prompt (0),
 * a dropping logo (1), two images sliding in over a splash picture (3), and a hand-off to the main
 * menu (4). keyPressed answers the prompt or skips ahead, update animates the current state
 * through logoY, slideX and frameCounter, and render draws what that state shows. load must run
 * before update or render, since both use the images and text map it fills in. While the run loop
 * reports full size, input and animation stop and render shows a landscape message instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jo.sudoku.Main;

public final class SplashScreen implements Playable {

    /**
     * Created by the first getInstance call; every later call returns this same object.
     */
    private static SplashScreen instance = null;
    /**
     * Counts idle updates once an animation reaches its target; states 1 and 3 both use it, and it
     * is zeroed when moving from 1 to 3.
     */
    private int frameCounter = 0;
    /**
     * Sequence step: 0 sound prompt, 1 logo drop, 3 slide-in, 4 leave for the main menu; no other
     * value is assigned in this class.
     */
    private int state;
    private Image mrdImage = null;
    private Image splashImage = null;
    private Image friendsImage = null;
    private Image sudokuImage = null;
    private TextRenderer pauseMenuMap = null;
    /**
     * The friends image is drawn at slideX and the sudoku image at the mirrored position, screen
     * width minus slideX.
     */
    private int slideX = 0;
    /**
     * Vertical centre of the logo; load starts it at minus the logo height, so the whole image
     * begins above the top edge.
     */
    private int logoY = 0;
    /**
     * Static, so the sound setting seen at the last hideNotify is what showNotify restores.
     */
    private static boolean soundOn;

    public static SplashScreen getInstance() {
        if (instance == null) {
            instance = new SplashScreen();
        }
        return instance;
    }

    /**
     * Turns sound back on only if it was on when the scene was last hidden; it never mutes here.
     */
    public final void showNotify() {
        if (soundOn) {
            SoundPlayer.setSoundEnabled(true);
        }
    }

    public final void hideNotify() {
        if (SoundPlayer.isSoundEnabled()) {
            soundOn = true;
        } else {
            soundOn = false;
        }
        SoundPlayer.setSoundEnabled(false);
    }

    /**
     * In state 0 the key answers the sound prompt: -7 mutes, -6 or -5 enables sound, and either
     * answer starts the logo drop. In any later state -7 skips straight to state 4.
     */
    public final void keyPressed(int key) {
        if (RunLoop.getInstance().isFullSize()) {
            return;
        }
        int action = KeyFilter.filterKey(key);
        if (state == 0) {
            if (action == -7) {
                SoundPlayer.setSoundEnabled(false);
                state = 1;
            }
            if (action == -6 || action == -5) {
                SoundPlayer.setSoundEnabled(true);
                state = 1;
            }
            // Returning here keeps the -7 press that answered the prompt from also skipping the
            // intro.
            return;
        }
        if (action == -7) {
            state = 4;
        }
    }

    public final long getTime() {
        return 50;
    }

    public final void load()
    {
        this.mrdImage = SpriteModel.loadImage("/mrd.png");
        this.splashImage = SpriteModel.loadImage("/splashscreen.png");
        this.friendsImage = SpriteModel.loadImage("/frinds.png");
        this.sudokuImage = SpriteModel.loadImage("/sudoku.png");
        this.pauseMenuMap = TextRenderer.create("/pausemenu.map", 0);
        this.logoY = (0 - this.mrdImage.getHeight());
        this.slideX = 0;
        this.state = 0;
    }

    public final void update()
    {
        if (RunLoop.getInstance().isFullSize()) {
            return;
        }
        switch (this.state)
        {
            // Logo drop: move logoY toward the screen centre with Sprite.stepToward and limit 8,
            // pause, then move it away until it is fully below the screen.
            case 1:
                if (this.logoY < ScreenCanvas.getCenterY()) {
                    this.logoY = Sprite.stepToward(this.logoY, ScreenCanvas.getCenterY(), 8);
                }
                else {
                    if (this.logoY < ScreenCanvas.getScreenHeight() + this.mrdImage.getHeight())
                    {
                        // The pause ends only when frameCounter exceeds 10, so eleven updates pass
                        // at the centre before the logo moves on.
                        if (this.frameCounter > 10) {
                            // move away from the centre line, faster the farther the logo is
                            int centerY = ScreenCanvas.getCenterY();
                            int bottom = ScreenCanvas.getScreenHeight();
                            int step;
                            // Example with centre 160: logoY 160 gives step 1, 161 gives (1+8)/8 =
                            // 1, 168 gives (8+8)/8 = 2, so the speed rises by one every 8 pixels
                            // past the centre.
                            if (centerY == this.logoY) {
                                step = this.logoY < bottom ? 1 : -1;
                            } else if (centerY > this.logoY) {
                                step = -1 * ((centerY - this.logoY + 8) / 8);
                            } else {
                                step = (this.logoY - centerY + 8) / 8;
                            }
                            this.logoY = this.logoY + step;
                        }
                        else {
                            this.frameCounter += 1;
                        }
                    }
                    else {
                        // Zeroing here gives state 3 a fresh pause count.
                        this.frameCounter = 0;
                        this.state = 3;
                    }
                }
                break;

            case 3:
                // Slide-in: bring slideX toward the horizontal centre with stepToward and limit 5,
                // then wait until frameCounter exceeds 30 before leaving.
                if (this.slideX < ScreenCanvas.getCenterX()) {
                    this.slideX = Sprite.stepToward(this.slideX, ScreenCanvas.getCenterX(), 5);
                }
                else {
                    if (this.frameCounter > 30)
                    {
                        this.state = 4;
                    }
                    else {
                        this.frameCounter += 1;
                    }
                }
                break;

            case 4:
                RunLoop.getInstance().requestPaint(0);
                RunLoop.getInstance().setNextScreen(MainMenu.getInstance());
                break;

            default:
                break;
        }
    }

    public final void unload()
    {
        this.mrdImage = null;
        this.splashImage = null;
        this.friendsImage = null;
        this.sudokuImage = null;
        this.pauseMenuMap = null;
    }

    public final void render(Graphics graphics)
    {
        // Full-size mode: black background with white lines of the localized landscape message,
        // split at '|', starting at mid-height and spaced the pause-menu font height plus 2 pixels
        // apart.
        if (RunLoop.getInstance().isFullSize()) {
            graphics.setClip(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());
            graphics.setColor(0);
            graphics.fillRect(0, 0, RunLoop.getInstance().getWidth(), RunLoop.getInstance().getHeight());
            graphics.setColor(16777215);
            Main.landscapeLines = Sprite.splitString(Localization.translate("LANDE_SCAPE_MSG"), '|');
            for (int i = 0; i < Main.landscapeLines.size(); i++) {
                graphics.drawString(Main.landscapeLines.elementAt(i).toString().toUpperCase(), RunLoop.getInstance().getWidth() / 2, RunLoop.getInstance().getHeight() / 2 + (this.pauseMenuMap.getHeight() + 2) * i, Graphics.HCENTER | Graphics.BASELINE);
            }
        }
        else {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, ScreenCanvas.getScreenWidth(), ScreenCanvas.getScreenHeight());
            if (this.state == 0) {
                ScreenCanvas.fillArgbRect(graphics, 0, 0, ScreenCanvas.getScreenWidth(), ScreenCanvas.getScreenHeight(), 255, 0);
                graphics.setColor(16777215);
                // One-pixel inset white border, then the prompt centred, the yes label bottom-left
                // and the no label bottom-right, each 3 pixels from the edges.
                graphics.drawRect(1, 1, ScreenCanvas.getScreenWidth() - 2, ScreenCanvas.getScreenHeight() - 2);
                ScreenCanvas.setFont(graphics, this.pauseMenuMap);
                ScreenCanvas.drawString(graphics, Localization.translate("ID_ASK_SOUND").toUpperCase(), ScreenCanvas.getCenterX(), ScreenCanvas.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
                ScreenCanvas.drawString(graphics, Localization.translate("ID_YES").toUpperCase(), 3, ScreenCanvas.getScreenHeight() - 3, Graphics.LEFT | Graphics.BOTTOM);
                ScreenCanvas.drawString(graphics, Localization.translate("ID_NO").toUpperCase(), ScreenCanvas.getScreenWidth() - 3, ScreenCanvas.getScreenHeight() - 3, Graphics.RIGHT | Graphics.BOTTOM);
                return;
            }
            switch (this.state)
            {
                case 1:
                    ScreenCanvas.drawImage(graphics, this.mrdImage, ScreenCanvas.getCenterX(), this.logoY, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 3:
                    ScreenCanvas.drawImage(graphics, this.splashImage, ScreenCanvas.getCenterX(), ScreenCanvas.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
                    // 28, 178, 182 and 271 are splash-image coordinates; subtracting half the
                    // image-minus-screen size moves them onto the centred splash. Example: a
                    // 320-wide image on a 240-wide screen gives (320-240)>>1 = 40, so the 263 by
                    // 142 clip starts at x = -12.
                    graphics.setClip(28 - (this.splashImage.getWidth() - ScreenCanvas.getScreenWidth() >> 1), 178 - (this.splashImage.getHeight() - ScreenCanvas.getScreenHeight() >> 1), 263, 142);
                    int x = this.slideX;
                    int y = 182 - (this.splashImage.getHeight() - ScreenCanvas.getScreenHeight() >> 1);
                    ScreenCanvas.drawImage(graphics, this.friendsImage, x, y, Graphics.HCENTER | Graphics.TOP);
                    ScreenCanvas.drawImage(graphics, this.sudokuImage, ScreenCanvas.getScreenWidth() - this.slideX, 271 - (this.splashImage.getHeight() - ScreenCanvas.getScreenHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
                    break;

                default:
                    break;
            }
        }
    }
}
