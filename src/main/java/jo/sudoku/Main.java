/*
 * Boots the game as a MIDlet and acts as the engine the run loop drives. startApp reads the
 * resource pack index, parses config.xml from the pack, loads the locales, and seeds the
 * high-score tables when the preferences are fresh. It then creates the 240×320 run loop, makes
 * itself the driver, and shows and starts the loop. The GameEngine methods give the loop the
 * current scene and a loading bar, and exit and destroyApp end the MIDlet and the loop.
 */
package jo.sudoku;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.GameEngine;
import unnamed.Localization;
import unnamed.PakInputStream;
import unnamed.Playable;
import unnamed.Preferences;
import unnamed.RunLoop;
import unnamed.ScreenCanvas;
import unnamed.SplashScreen;
import unnamed.Sprite;
import unnamed.XmlNode;
import unnamed.XmlParser;

/**
 * The MIDlet: starts the run loop and drives it as its game engine.
 */
public final class Main extends MIDlet implements GameEngine
{
    /** Name of the resource pack read at start. */
    public static final String PACK_NAME = "/sudoku.pak";

    /** Default high-score names and times (seconds), the same for every difficulty. */
    private static final String[] defaultNames = {"ZIAD", "DANA", "MIA", "LUNA", "SAMI", "HALA", "OMAR", "NOUR"};
    private static final int[] defaultTimes = {600, 900, 1200, 1500, 1800, 2100, 2400, 2700};

    /**
     * Set by pauseApp and cleared on every startApp, including resumes that skip the setup.
     */
    public static boolean paused = false;

    /** Lines of the landscape message. */
    public static Vector landscapeLines = null;

    /**
     * Set by the constructor, so getInstance returns null until the platform has built the MIDlet.
     */
    private static Main instance = null;

    public Display display = null;

    private XmlNode config = null;

    private Playable scene = null;

    /**
     * Guards both the one-time setup in startApp and the single notifyDestroyed call in exit;
     * isRunning reports it.
     */
    private boolean running = false;

    public Main()
    {
        instance = this;
    }

    public static Main getInstance()
    {
        return instance;
    }

    public static XmlNode getConfig()
    {
        // Null until startApp has parsed the configuration.
        return instance.config;
    }

    protected final void startApp()
    {
        paused = false;

        // The platform calls startApp again when it resumes after pauseApp; this flag limits setup
        // to the first call.
        if (running)
        {
            return;
        }
        running = true;

        display = Display.getDisplay(this);

        // The pack index must be read before any file, config.xml included, is opened from the
        // pack.
        PakInputStream.readIndex(PACK_NAME);
        config = new XmlParser().parse(PakInputStream.open("/config.xml"), true);
        Localization.loadLocales(config.findChildById("locales"));

        // On first run each of the three difficulty tables gets the same eight default names and
        // times, with times stored as strings, e.g. "600" for first place.
        if (Preferences.getInstance().isFresh())
        {
            Vector[][] scores = new Vector[3][2];
            for (int mode = 0; mode < scores.length; mode++)
            {
                scores[mode][0] = new Vector();
                scores[mode][1] = new Vector();
                for (int rank = 0; rank < defaultNames.length; rank++)
                {
                    scores[mode][0].addElement(defaultNames[rank]);
                    scores[mode][1].addElement("" + defaultTimes[rank]);
                }
            }
            Sprite.saveScores(scores);
        }

        scene = SplashScreen.getInstance();

        // The run loop must exist before getInstance is used, and this MIDlet becomes its driver
        // before the loop is shown and started.
        RunLoop.init(240, 320);
        RunLoop.getInstance().setDriver(this);
        display.setCurrent(RunLoop.getInstance());
        RunLoop.getInstance().start();
    }

    protected final void pauseApp()
    {
        paused = true;
    }

    /** Stops the run loop; the MIDlet is already being ended. */
    protected final void destroyApp(boolean unconditional)
    {
        running = false;
        RunLoop.getInstance().stop();
    }

    // GameEngine ---------------------------------------------------------------------

    /** The splash screen is the intro: no frames are played before it. */
    public final int getIntroFrameCount()
    {
        return 0;
    }

    public final long getFrameTime(int i)
    {
        return 0;
    }

    public final void showIntroFrame(int frame)
    {
    }

    public final void reset()
    {
    }

    public final void paintIntroFrame(Graphics g, int frame)
    {
    }

    /** Draws the loading bar at the given percentage. */
    public final void paintOverlay(Graphics g, int progress)
    {
        int width = ScreenCanvas.getScreenWidth();
        int height = ScreenCanvas.getScreenHeight();
        int barWidth = width - 40;

        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawRect(20, height / 2 - 5, barWidth, 10);
        // On a 240-wide screen the bar is 200 wide, so at 50 percent the fill is (200 - 3) * 50 /
        // 100 = 98 pixels. Math.min caps progress at 100 so the fill stays inside the outline.
        g.fillRect(22, height / 2 - 3, (barWidth - 3) * Math.min(progress, 100) / 100, 7);
    }

    /** Ends the MIDlet. */
    public final void exit()
    {
        // Clearing running first makes a second exit do nothing and lets isRunning report the end.
        if (running)
        {
            running = false;
            notifyDestroyed();
        }
    }

    public final Playable getScene()
    {
        return scene;
    }

    public final void setScene(Playable scene)
    {
        this.scene = scene;
    }

    public final void pushScene(Playable scene)
    {
        // Replaces the scene exactly as setScene does, and no earlier scene is kept.
        this.scene = scene;
    }

    public final boolean isRunning()
    {
        return running;
    }
}
