/*
 * Models a menu entry with a label, an action number and a select command, id 0, stored in slot;
 * when that command is applied, activate passes the item to its ItemHandler. buildMenu is a static
 * factory that turns an XmlNode tree into a Menu of MenuItem and its subclasses. It recurses to
 * build the child menu of every BoundItem.
 */
package unnamed;

public class MenuItem
{
    protected ItemHandler handler;
    
    private int action;
    private String label;

    protected Menu menu;
    
    public Command slot;
   
    /**
     * Leaves handler and slot null, so setCommandName would throw NullPointerException on an item
     * made this way.
     */
    public MenuItem()
    {

    }

    /**
     * Returns null for a null node or for a root not named menu, item, edititem, switchitem or
     * slotitem, and copies the root's id and caption attributes onto the new Menu. Child nodes
     * named menu make no item and are reached only through the menu attribute of a bound item. Any
     * other unrecognised child name also adds nothing.
     */
    public static Menu buildMenu(XmlNode theXml, MenuListener theListener, ItemHandler theHandler)
    {        
        if(theXml != null)
        {
            if(!(theXml.getName().equals("menu") ||
            theXml.getName().equals("item") ||
            theXml.getName().equals("edititem") ||
            theXml.getName().equals("switchitem") ||
            theXml.getName().equals("slotitem")))
            {
                return null;
            }
        }
        else
        {
            return null;
        }     
        
        Menu menu = new Menu(theListener);
        
        if(theXml.getAttribute("id") != null)
        {
            menu.setId(theXml.getAttribute("id"));
        }

        if (theXml.getAttribute("caption") != null)
        {
            menu.setCaption(theXml.getAttribute("caption"));
        }

        if (theXml.isLeaf())
        {
            return menu;
        }

        if (theXml.childCount() <= 0)
        {
            return menu;
        }
        
        for(int xmlIndex = 0; xmlIndex < theXml.childCount(); xmlIndex++)
        {
            XmlNode child = theXml.childAt(xmlIndex);
            
            if(child.getName().equals("menu"))
            {
                continue;
            }

            String caption = child.getAttribute("caption");

            int action = -1;

            String cmdName = child.getAttribute("cmd");
            
            // A non-numeric action attribute makes Integer.parseInt throw NumberFormatException; a
            // missing one leaves the action at -1.
            if(child.getAttribute("action") != null)
            {
                action = Integer.parseInt(child.getAttribute("action"));
            }
            
            String boundMenuId = child.getAttribute("menu");
            
            MenuItem item = null;
            
            // An item child with a menu attribute becomes a BoundItem, so it gets a child menu
            // below, just like a submenuitem child.
            if(child.getName().equals("item"))
            {                   
                if(boundMenuId == null)
                {
                    item = new MenuItem(theHandler, action, caption);
                }
                else
                {
                    item = new BoundItem(theHandler, action, caption);
                }
            }
            else if(child.getName().equals("submenuitem"))
            {
                item = new BoundItem(theHandler, action, caption);
            }
            else if(child.getName().equals("edititem"))
            {
                item = new TextInputItem(theHandler, action, caption);            
            
                String text;

                if ((text = child.getAttribute("value")) != null)
                {
                    TextInputItem textItem = (TextInputItem)item;

                    textItem.text = text;
                }
            }
            else if(child.getName().equals("switchitem"))
            {
                item = new CounterItem(theHandler, action, caption);
            }
            else if (child.getName().equals("slotitem"))
            {
                String slot = child.getAttribute("value");

                // xmlIndex is the position among all children, including skipped menu nodes, not
                // the position in the resulting menu.
                item = new ExtendedItem(theHandler, action, caption, xmlIndex, slot);
            }
            
            if(item != null)
            {
                if (cmdName != null)
                {
                    item.setCommandName(cmdName);
                }
                
                if(item instanceof BoundItem)
                {
                    // The bound menu is looked up by id among the children of the current node
                    // only; when none is found an empty Menu is bound instead.
                    XmlNode boundMenuNode = theXml.findChildById(child.getAttribute("menu"));
                
                    Menu boundMenu = null;
                    
                    if (boundMenuNode != null)
                    {
                        boundMenu = buildMenu(boundMenuNode, theListener, theHandler);
                    }
                    else
                    {
                        boundMenu = new Menu(theListener);
                    }
                
                    BoundItem bindItem = (BoundItem)item;
                
                    bindItem.setChild(boundMenu);
                }    
                
                // addItem also sets the item's back reference to this menu, which refreshMenu
                // relies on.
                menu.addItem(item);
            }
        }
        
        return menu;
    }
    
    /**
     * An empty or null label is stored as null. The item starts with a new command of id 0, the id
     * applySlot treats as select.
     */
    public MenuItem(ItemHandler theHandler, int theAction, String theLabel)
    {
        handler = theHandler;
        slot = new Command(0);
        
        if(theLabel == null || theLabel.equals(""))
        {
            label = null;
        }
        else
        {
            label = theLabel;
        }
        
        action = theAction;
    }

    public void setCommandName(String theName)
    {
        slot.setName(theName);
    }

    public void setMenu(Menu theMenu)
    {
        menu = theMenu;
    }
    
    public String getLabel()
    {
        return label;
    }

    /**
     * Unlike activate, this does not check handler, so it needs an item built with a handler.
     */
    public String getDisplayText()
    {
        return handler.getItemText(this);
    }
    
    public int getAction()
    {
        return action;
    }
    
    public Menu getMenu()
    {
        return menu;
    }
    
    public boolean isSelectable()
    {
        return true;
    }
    
    public void activate()
    {
        if (handler != null)
        {
            handler.onItemAction(this);
        }
    }
    
    /**
     * Re-runs the owning menu's refreshSlots so a changed command shows in the shared slot array;
     * does nothing before the item is added to a menu.
     */
    public void refreshMenu()
    {
        if(menu != null)
        {
            menu.refreshSlots();        
        }
    }

    /**
     * Only slot 0 is filled; slot 1 stays null so refreshSlots can put the back command there.
     */
    public Command[] getSlots(int slotCount)
    {
        Command[] result = new Command[slotCount];

        result[0] = slot;

        return result;
    }
    
    public void applySlot(Command theSlot)
    {
        /* Command id 0 is the select command */
        if(theSlot.getId() == 0)
        {
            activate();
        }
    }
}
