/*
 * Plays one MIDI clip through a Mobile Media API Player built by create from bytes returned by
 * SpriteModel.readBytes. The static field current records the instance that is sounding, so play
 * stops that one before starting its own player. The static soundEnabled flag gates both play and
 * stopCurrent, and switching it off first stops the current sound. close stops and releases the
 * player and clears current when it points at this instance. isReady compares the time since the
 * last start with the clip's duration.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import jo.sudoku.Main;

public final class SoundPlayer {
    // private static variables --------------------------------------------------------
    private static boolean soundEnabled = true;

    // private static local variables --------------------------------------------------
    private static SoundPlayer current;

    // private variables ---------------------------------------------------------------
    private int loopCount = 1;
    /**
     * Times from System.currentTimeMillis, set by play and read by isReady.
     */
    private long lastStart  = 0, lastStop = 0;
    private javax.microedition.media.Player player;
    /**
     * Only ever set to the literal "audio/midi"; the == comparisons against the same literals
     * elsewhere hold because Java interns string literals.
     */
    private String mimeType;
    
    // constructors---------------------------------------------------------------------
    private SoundPlayer() { }
    
    /**
    * 	::: PUBLIC METHODS 
    ************/
    
    public static SoundPlayer create(String fileId) throws IOException, MediaException {
        SoundPlayer sndPlayer = new SoundPlayer();
        ByteArrayInputStream is = null;

        // If readBytes returns null, is stays null and that null is what createPlayer receives.
        byte[] data = SpriteModel.readBytes(fileId);
        if (data != null) {
            is = new ByteArrayInputStream(data);
        }
        sndPlayer.player = Manager.createPlayer(is, "audio/midi");
        // Realizing once here means play only has to realize again when the player has dropped
        // back to UNREALIZED.
        sndPlayer.player.realize();
        sndPlayer.mimeType = "audio/midi";
        return sndPlayer;
    }
    
     public static boolean vibrate(int time) { return Main.getInstance().display.vibrate(time); }
    
    public final void close()    {
        if (player == null) 
            return;
        // Errors from stopping are swallowed so the deallocate and close below still run.
        try {
            stopCurrent();
        } catch (Exception e)    {
        }
        // stopCurrent returns early while sound is disabled and then leaves current untouched, so
        // it is cleared here as well.
        if (current == this)    {
            current = null;
        }
        if (player != null) {
            player.deallocate();
            player.close();
            player = null;
        }
    }
    
    public static boolean isSoundEnabled() { return soundEnabled; }
    
    /**
     * The current sound is stopped before the flag changes, because stopCurrent does nothing once
     * soundEnabled is false.
     */
    public static void setSoundEnabled(boolean b) {
        if (!b && current != null) {
            try {
                current.stopCurrent();
            } catch (Exception e) { }
            current = null;
        }
        soundEnabled = b;
    }

    public final void play() {
        if (!soundEnabled) 
            return;
            try {
                // For a MIDI clip, stopCurrent sets current to null when it stops this same
                // instance, so a replay usually takes the else branch; the first branch runs only
                // when current still equals this afterwards.
                if (current != null) {
                    current.stopCurrent();
                }
                if (current == this)    {
                    if (player.getState() == Player.UNREALIZED) {
                        player.realize();
                    }
                    // Only this branch updates lastStop, which isReady uses as the gap between
                    // stop and restart.
                    lastStop = System.currentTimeMillis();
                    player.prefetch();
                } else {
                    if (mimeType == "audio/midi") {
                        // stopCurrent deallocates MIDI players, so each new start has to prefetch
                        // again.
                        player.prefetch();
                    } else if (mimeType == "audio/amr") {
                        player.prefetch();
                    }
                    current = this;
                    // loopCount keeps its initial value of 1 in the shown code, so the clip plays
                    // once.
                    player.setLoopCount(loopCount);
                }
                player.start();
                // isReady measures elapsed play time from this timestamp.
                lastStart = System.currentTimeMillis();
            } catch (Exception e) {
            }
    }
    
    /**
     * MIDI players are stopped and deallocated, while AMR players are only stopped; any exception
     * is swallowed and then current is left as it was.
     */
    private void stopCurrent() {
        if (!soundEnabled) 
            return;
        if (player == null) 
            return;
            try {
                if (mimeType == "audio/midi") {
                    player.stop();
                    player.deallocate();
                } else if (mimeType == "audio/amr") {
                    player.stop();
                }
                if (current == this) {
                    current = null;
                }
            } catch (Exception e) {
            }
    }
    
    public final boolean isReady() {
        if (player == null) 
            return false;
        // A loop count of -1 means endless looping in the Mobile Media API, and -1 from
        // getDuration means the length is unknown, so neither case can be timed.
        if (loopCount == -1) 
            return false;
        if (player.getDuration() == -1) 
            return false;
            // Milliseconds are scaled by 1000 to match getDuration's microseconds: with loopCount
            // 1 the second term is zero, so a 2,000,000 µs clip counts as ready once more than
            // 2000 ms have passed since lastStart.
            if ( (System.currentTimeMillis() - lastStart) * 1000L >
                 player.getDuration() * loopCount + (lastStart - lastStop) * (loopCount - 1) )
                return true;
            System.err.println("NOT ENOUPH TIME");
        return false;
    }
}
