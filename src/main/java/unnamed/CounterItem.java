/*
 * Keeps an integer count for a bound item and handles slot commands: id 6 raises the count only
 * while it is below -1, id 7 lowers it only while it is positive, and each change refreshes the
 * menu.
 */
package unnamed;

public final class CounterItem extends BoundItem {
    // fields --------------------------------------------------------------------------
    private int count = 0, step = 0;
    
    // public methods ------------------------------------------------------------------
    public CounterItem(final ItemHandler itemHandler, final int itemAccessId, final String initialTitle) {
        super(itemHandler, itemAccessId, initialTitle);
    }

    // overwrite methods ---------------------------------------------------------------
	public final void applySlot(Command source) {
		switch (source.getId()) {
            case 6:
                if (count < -1) {
                    count++;
                    refreshMenu();
                }
                break;
            case 7:
                if (count > 0) {
                    count--;
                    refreshMenu();
                }
                break;
            default:
                // Any id other than 6 or 7 is passed unchanged to the superclass handling.
                super.applySlot(source);
                break;
        }
	}
}
