package unnamed;

import javax.microedition.lcdui.Graphics;

/** An object that can perform some state transition or animation. */
public interface Playable  {

	public void init();

	public void reset();

	public void setState(int state);

	public long getTime();

	public void update();

	public void pause();

	public void resume();

	public void render(Graphics g);
}
