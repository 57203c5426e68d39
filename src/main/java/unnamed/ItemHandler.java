/*
 * Supplies a MenuItem's display text and handles actions performed on it.
 */
package unnamed;

public interface ItemHandler
{
    public String getItemText(MenuItem item);

    public void onItemAction(MenuItem item);
}
