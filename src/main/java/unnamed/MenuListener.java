/*
 * Callback that receives the Menu instance passed in when a change is signalled.
 */
package unnamed;

public interface MenuListener
{
    public void onMenuChanged(Menu theMenu);
}
