package unnamed;

/** An action command. */
public final class Command {

	/** Command names. */
	private static String[] commandNames = {"CMD_SELECT", "CMD_BACK", "CMD_EXIT",
											  "CMD_EDIT_START", "CMD_EDIT_SAVE", "CMD_EDIT_CANCEL",
											  "CMD_SWITCH_NEXT", "CMD_SWITCH_PREV", "CMD_EDIT_CLEAR"};
	/** Command id. */
	private int id;
	/** Command name. */
	private String name;

	/**
	 * Contructs a command.
	 *
	 * @param id Command id.
	 */
	public Command(int id) {
		this.id = id;
		name = commandNames[id];
	}

	/**
	 * Gets command id.
	 *
	 * @return Command id.
	 */
	public final int getId() {
			return id;
	}

	/**
	 * Gets command name.
	 *
	 * @return Command name.
	 */
	public final String getName() {
			return name;
	}

	/**
	 * Sets command name.
	 *
	 * @param name Command name.
	 */
	public final void setName(String name) {
			this.name = name;
	}

}
