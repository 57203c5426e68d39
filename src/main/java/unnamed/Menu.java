/*
 * Keeps an ordered Vector of MenuItems, a selected index that is -1 when nothing is selected, and
 * links to an open sub menu and a back menu. selectNext, selectPrevious, getSelectedItem and
 * getActiveMenu follow the subMenu chain to its deepest open menu. slotIcons is a static array
 * shared by all menus. refreshSlots copies the selected item's commands into it and adds a back
 * command, id 1, in slot 1 when a back menu exists. activateSlot runs whatever command sits in a
 * slot. setSubMenu and goBack open and close sub menus and report the newly active menu to the
 * MenuListener.
 */
package unnamed;

import java.util.Vector;

public final class Menu
{
    /**
     * One array for every Menu instance, so the last menu to refresh its slots decides what all of
     * them show and activate.
     */
    public static Command[] slotIcons = new Command[3];

    private String caption;

    /**
     * Must equal slotIcons.length, since refreshSlots indexes both arrays up to this count.
     */
    private static int slotCount = 3;

    private String id;

    public Vector items;
    
    /**
     * Non-null while a sub menu is open; navigation and getSelectedItem are then forwarded to the
     * end of this chain.
     */
    private Menu subMenu;
    private Menu backMenu;
    
    private int selected;
    private MenuListener listener;
    private boolean wrap = false;

    public Menu(MenuListener theListener)
    {
        items = new Vector();

        subMenu = null;
        backMenu = null;
        selected = -1;

        listener = theListener;
    }

    public final String getId()
    {
        return id;
    }

    public final void setId(String theId)
    {
        id = theId;
    }

    /**
     * Searches depth first, checking each item's label and then the child menu of any BoundItem,
     * and returns the first match. theId must not be null because equals is called on it; items
     * built with an empty label hold null and never match.
     */
    public final MenuItem findItem(String theId)
    {
        MenuItem resultItem = null;

        for(int itemIndex = 0; itemIndex < items.size(); itemIndex++)
        {
            MenuItem currentItem = (MenuItem)items.elementAt(itemIndex);

            if(theId.equals(currentItem.getLabel()))
            {
                resultItem = currentItem;
                break;
            }

            if (currentItem instanceof BoundItem)
            {
                BoundItem boundItem = (BoundItem)currentItem;

                if (boundItem.getChild() != null)
                {
                    resultItem = boundItem.getChild().findItem(theId);
                }

                if (resultItem != null)
                {
                    return resultItem;
                }
            }
        }

        return resultItem;
    }

    public final void enableWrap(boolean flag)
    {
        wrap = flag;
    }

    public final void addItem(MenuItem newItem)
    {
        items.addElement(newItem);

        newItem.setMenu(this);
    }

    /**
     * An anchorIndex equal to the size appends, a larger one is ignored, and a negative one throws
     * from Vector.insertElementAt.
     */
    public final void insertItem(MenuItem newItem, int anchorIndex)
    {
        if(newItem == null)
        {
            return;
        }                

        if(anchorIndex > items.size())
        {
            return;
        }        

        items.insertElementAt(newItem, anchorIndex);

        newItem.setMenu(this);
    }
    
    /**
     * Removing an item closes any open sub menu and clears the selection to -1, but does not
     * refresh the slots.
     */
    public final void removeItem(MenuItem item)
    {        
        if (item == null)
        {
            return;
        }
        
        if (!items.contains(item))
        {
            return;
        }
        
        subMenu = null;
        
        items.removeElement(item);
        
        selected = -1;
    }

    public final void setBackMenu(Menu theMenu)
    {
        backMenu = theMenu;
    }

    public final Menu getBackMenu()
    {
        return backMenu;
    }

    public final void setSelected(int selectedIndex)
    {
        subMenu = null;
        
        selected = selectedIndex;

        refreshSlots();
    }

    /**
     * Example: selected 0, an item whose getSlots gives {select, null, null}, and a back menu set
     * produce {select, back, null}. A slot is replaced when exactly one of the old and new
     * commands is null or their names differ; a command with the same name keeps the old object.
     */
    final void refreshSlots()
    {
        Command[] selectedSlots = null;

        if(selected >= 0 && items.size() > 0)
        {       
            MenuItem selectedItem = (MenuItem)items.elementAt(selected);

            selectedSlots = selectedItem.getSlots(slotCount);
        }

        if (selectedSlots == null)
        {
            selectedSlots = new Command[slotCount];
        }

        if (backMenu != null && selectedSlots[1] == null)
        {
            selectedSlots[1] = new Command(1);
        }

        int slotIndex;
        for (slotIndex = 0; slotIndex < slotCount; slotIndex++)
        {
            if (slotIcons[slotIndex] == null && selectedSlots[slotIndex] == null)
            {
                continue;
            }

            if (slotIcons[slotIndex] == null && selectedSlots[slotIndex] != null ||
                slotIcons[slotIndex] != null && selectedSlots[slotIndex] == null)
            {
                slotIcons[slotIndex] = selectedSlots[slotIndex];

                if(listener != null)
                {
                }
            
            }
            else if(!slotIcons[slotIndex].getName().equals(selectedSlots[slotIndex].getName()))
             {
                slotIcons[slotIndex] = selectedSlots[slotIndex];
       
             }
        }
    }
    
    /**
     * Walks one step at a time past items that are not selectable, so it leaves the loop on the
     * first selectable index or exactly at -1 or size. Example: three items, selected 2, step 1
     * gives pos 3; with wrap the selection becomes 0, otherwise it stays and the slots are not
     * refreshed. The item reached by wrapping is not checked for selectability. From selected -1,
     * step 1 starts the search at index 0.
     */
    private void moveSelection(int step)
    {
        int pos = selected;
        
        while(true)
        {
            pos += step;            
            
            if(pos < 0 || 
               pos >= items.size() ||
               ((MenuItem)items.elementAt(pos)).isSelectable())
            {
                break;
            }
        }
        
        /* Check selection range */
        if(pos < 0 || pos >= items.size())
        {
            /* Wrap around to the other end only if wrapping is enabled,
             * otherwise do nothing.
             */
            if(wrap)
            {
                if(pos == -1)
                {
                    selected = items.size() - 1;
                }
                
                if(pos == items.size())
                {
                    selected = 0;
                }
            }
            else
            {
                return;
            }
        }
        else
        {
            selected = pos;
        }
        
        /* Update all slots to match current selection */
        refreshSlots();
    }

    /**
     * Moves the selection in the deepest open menu rather than in this one.
     */
    public final void selectNext()
    {
        Menu menu = this;

        while(true)
        {
            if(menu.subMenu == null)
            {
                break;
            }

            menu = menu.subMenu;
        }

        menu.moveSelection(1);
    }

    public final void selectPrevious()
    {
        Menu menu = this;

        while(true)
        {
            if(menu.subMenu == null)
            {
                break;
            }

            menu = menu.subMenu;
        }

        menu.moveSelection(-1);
    }
   
    public final MenuItem getSelectedItem()
    {
        Menu menu = this;
        
        while(true)
        {
            if(menu.subMenu == null)
            {
                break;
            }
            
            menu = menu.subMenu;
        }
        
        if(menu.items.size() > 0 && menu.selected >= 0)
        {
            return (MenuItem)menu.items.elementAt(menu.selected);
        }

        return null;
    }

    /**
     * Returns this menu itself when no sub menu is open.
     */
    public final Menu getActiveMenu()
    {
        Menu resultMenu = this;

        while(true)
        {
            if(resultMenu.subMenu == null)
            {
                break;
            }

            resultMenu = resultMenu.subMenu;
        }

        return resultMenu;
    }
 
    public final int getSelected()
    {
        return selected;
    }
    
    /**
     * Opening a sub menu selects its index 0, which refreshes the shared slots for it, and then
     * calls the listener without a null check. Passing null closes the sub menu and refreshes this
     * menu's slots so its own commands come back.
     */
    public final void setSubMenu(Menu theSubMenu)
    {
        subMenu = theSubMenu;

        if(subMenu != null)
        {
            subMenu.setSelected(0);
            listener.onMenuChanged(subMenu);
        }
        else
        {
            refreshSlots();
        }        
    }

    /**
     * Recurses to the deepest open menu, which has no sub menu and closes itself by calling
     * backMenu.setSubMenu(null). Example: A opens B, B opens C, and C's back menu is B. A.goBack
     * reaches C, which closes itself through B. C then reports B, B reports its active menu B, and
     * A reports its active menu B, so the listener hears of B up to three times.
     */
    public final void goBack()
    {
        if(subMenu != null)
        {
            subMenu.goBack();

            if(listener != null)
            {
                listener.onMenuChanged(getActiveMenu());
            }
        }
        else if(backMenu != null)
        {
            backMenu.setSubMenu(null);

            if(listener != null)
            {
                listener.onMenuChanged(backMenu);
            }
        }
    }

    /**
     * The command is applied to this menu's own selected item, not to the active sub menu's item,
     * so selected must be a valid index here whenever the command id is not 1.
     */
    public final void activateSlot(int slotIndex)
    {
        Command selectedSlot = slotIcons[slotIndex];

        if (selectedSlot != null)
        {
            /* Command id 1 is the back command */
            if (selectedSlot.getId() == 1)
            {
                goBack();
            }
            else
            {
                MenuItem selectedItem = (MenuItem)items.elementAt(selected);

                selectedItem.applySlot(selectedSlot);
            }
        }
    }
 
    public final void setCaption(String theCaption)
    {
        caption = theCaption;
    }

    public final String getCaption()
    {
        return caption;
    }
}
