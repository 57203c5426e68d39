/*
 * Edits a text value through the InputHandler key callbacks and through slot commands, with the
 * text also serving as the title. Command 3 saves the text and enters shifted mode, in which
 * getSlots offers commands 4, 5 and 8. Command 4 keeps the edits, 5 restores the saved text, and 8
 * deletes the last character. Visibility follows the shifted flag.
 */
package unnamed;

public final class TextInputItem extends BoundItem implements InputHandler
{
    // private variables ---------------------------------------------------------------
    String text = null;
    /**
     * Copy taken when command 3 enters shifted mode, put back by command 5.
     */
    private String savedText = null;
        
    private boolean shifted = false, locked = false;

    private int index = 1, limit = 12;
    
    // private local variables ---------------------------------------------------------
    private Command
            normalItem = new Command(3),
            altItem = new Command(4),  
            altWideItem = new Command(5),  
            shiftItem = new Command(8);

    // constructors --------------------------------------------------------------------
    public TextInputItem(final ItemHandler itemHandler, final int itemAccessId, final String initialTitle) {
        super(itemHandler, itemAccessId, initialTitle);
        text = "";
        // t9
        new T9Input(this);
    }

    // public methods ------------------------------------------------------------------

    // T9 ------------------------------------------------------------------------------
    
    public final void keyPressed(char key) { 
        // Appends the key, so text "ab" and key 'c' give "abc".
        text = new StringBuffer(text).append((char)key).toString();
    }

    // replaces the last character with the given one
    public final void keyReleased(char key) {
		// Empty text has no last character to replace, so the key is dropped.
		if (text.length() == 0)
			return;
        StringBuffer sb = new StringBuffer(text);
        sb.deleteCharAt(sb.length()-1);
		text = sb.append((char)key).toString();
        this.text = text;
    }
    
    public final String getTitle() {
        return text;
    }
    
    // T9 ------------------------------------------------------------------------------
    
    public final int getSelectedIndex() {
        return index;
    }
    
    public final int getCount() {
        return limit;
    }
    

    // private methods -----------------------------------------------------------------
    
    private void setShifted(boolean shift) {
        // The menu is refreshed only on a real change of mode.
        if (shift == shifted) 
            return;
        shifted = shift;
        refreshMenu();
    }
    
    // overwrite methods ---------------------------------------------------------------
    
    public final Command[] getSlots(int count) {
        // Unfilled entries stay null: shifted with count 3 gives [5, 8, 4], count 2 gives [4, 8],
        // and unshifted gives [3, null, ...].
        Command[] slots = new Command[count];
        if (!shifted)
            slots[0] = normalItem;
        else {
            if (count > 2) {
                slots[0] = altWideItem;
                slots[2] = altItem;
            } else 
                slots[0] = altItem;
            slots[1] = shiftItem;
        }
        return slots;
    }
    
    public final void applySlot(Command source) {
        // The superclass sees every command before the local switch acts on it.
        super.applySlot(source);
        switch (source.getId())    {
            case 3:
                // For example, "ab" is saved, typing makes "abc", then command 5 returns "ab"
                // while 4 keeps "abc".
                savedText = text;
                setShifted(true);
                break;
            case 4:
                setShifted(false);
                break;
            case 5:
                text = savedText;
                setShifted(false);
                break;
            case 8:
                // Deleting works only in shifted mode and on non-empty text.
                if (shifted && text.length() != 0) {
                    StringBuffer sb = new StringBuffer(text);
                    sb.deleteCharAt(sb.length()-1);
                    text = sb.toString();
                }
                break;
        }
	}
    
    public final void setSelectedIndex(int index) {
        this.index = index;
    }

    public final boolean isEnabled() {
        return false;
    }
    
    public final boolean isVisible() {
        // Visible only while shifted, that is, after command 3 and before command 4 or 5.
        return shifted;
    }
}
