package unnamed;

/**
 * Declares no default methods, so an implementing class must define all eight.
 */
public interface InputHandler {

    public void keyPressed(char key);

    public void keyReleased(char key);

    public String getTitle();

    public int getSelectedIndex();

    public int getCount();

    public boolean isVisible();

    /**
     * The interface itself sets no range for index relative to getCount.
     */
    public void setSelectedIndex(int index);

    public boolean isEnabled();
}
