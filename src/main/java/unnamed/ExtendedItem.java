package unnamed;

/** A bound menu item with extra construction parameters. */
public final class ExtendedItem extends BoundItem {

	/**
	 * Constructs extended menu item.
	 *
	 * @param host Input handler.
	 * @param id Item id.
	 * @param label Item label.
	 * @param varId Ignored.
	 * @param function Ignored.
	 */
	public ExtendedItem(ItemHandler host, int id, String label, int varId,
					String function) {
		super(host, id, label);
	}
}
