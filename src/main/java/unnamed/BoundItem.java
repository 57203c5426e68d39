package unnamed;

/** A menu item bound to a child menu. */
public class BoundItem extends MenuItem {

	/** Menu bound to this item. */
	private Menu child;

	/**
	 * Constructs bound menu item.
	 *
	 * @param host Input handler.
	 * @param id Item id.
	 * @param label Item label.
	 */
	public BoundItem(ItemHandler host, int id, String label) {
		super(host, id, label);
	}

	/**
	 * Returns bound menu.
	 *
	 * @return Bound menu.
	 */
	public final Menu getChild() {
		return child;
	}

	/**
	 * Sets bound menu.
	 *
	 * @param child Child menu.
	 */
	public final void setChild(Menu child) {
		this.child = child;
	}

	/** Links the bound menu and the owning menu to each other. */
	public final void activate() {
		super.activate();
		// Both links are made only when this item has an owning menu and a child; otherwise the
		// menus are left untouched.
		if (menu != null && child != null) {
			child.setBackMenu(menu);
			menu.setSubMenu(child);
		}
	}
}
