package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameEngine {

    public int getState();

    public long getFrameTime(int i);

    public void setState(int state);

    public void reset();

    public void paintLayer(Graphics grphcs, int fps);

    public void paintOverlay(Graphics grphcs, int value);

    public void tick();

    public Playable getScene();

    public void setScene(Playable scene);

    public void pushScene(Playable scene);

    public boolean isRunning();
}
