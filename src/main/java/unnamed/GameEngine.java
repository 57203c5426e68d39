/*
 * Contract for an engine: counting, timing and painting intro frames, painting a progress overlay,
 * reset, exit, and getting, setting or pushing the current scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameEngine {

    public int getIntroFrameCount();

    public long getFrameTime(int i);

    public void showIntroFrame(int frame);

    public void reset();

    public void paintIntroFrame(Graphics g, int frame);

    public void paintOverlay(Graphics g, int progress);

    public void exit();

    public Playable getScene();

    public void setScene(Playable scene);

    public void pushScene(Playable scene);

    public boolean isRunning();
}
