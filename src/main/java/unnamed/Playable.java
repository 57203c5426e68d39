package unnamed;

import javax.microedition.lcdui.Graphics;

/** An object that can perform some state transition or animation. */
public interface Playable  {

	public void showNotify();

	public void hideNotify();

	public void keyPressed(int keyCode);

	public long getTime();

	/**
	 * These declare no call order; callers decide when load, update and unload run.
	 */
	public void load();

	public void update();

	public void unload();

	public void render(Graphics g);
}
