/*
 * Holds one node of a tree of named nodes: a lower-cased name, a parent link, an ordered child
 * list, attributes with lower-cased keys, and text content. Building a node with a parent appends
 * it to that parent's children, so the tree is built from the top down and child order is creation
 * order.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode {

    private String name = null;
    private XmlNode parent;
    /**
     * Null until the first child is attached; isLeaf and the child accessors treat null as no
     * children.
     */
    private Vector children;
    private Hashtable attributes;
    private String content;

    public XmlNode() {
    }

    public XmlNode(String name, XmlNode parent) {
        if (name != null) {
            // Lower-casing here pairs with findChildrenByName, which lower-cases its argument, so
            // name matches ignore case.
            this.name = name.toLowerCase();
        }
        this.parent = parent;
        if (this.parent != null) {
            if (parent.children == null) {
                parent.children = new Vector();
            }
            parent.children.addElement(this);
            parent.children.trimToSize();
        }
    }

    public final int childCount() {
        if (children == null) {
            return 0;
        } else {
            return children.size();
        }
    }

    public final XmlNode childAt(int index) {
        if (children == null) {
            return null;
        } else {
            // An index outside 0 to childCount()-1 makes Vector.elementAt throw
            // ArrayIndexOutOfBoundsException.
            return (XmlNode) children.elementAt(index);
        }
    }

    /**
     * Looks only at direct children and returns the first whose id attribute equals id exactly;
     * null when none match, id is null or the node has no children.
     */
    public final XmlNode findChildById(String id) {
        XmlNode found = null;
        if (!isLeaf() && id != null) {
            for (int i = 0; i < childCount(); i = i + 1) {
                XmlNode child;
                if ((child = childAt(i)).getAttribute("id") != null && child.getAttribute("id").equals(id)) {
                    found = child;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns matching direct children in order, or null rather than an empty array when none
     * match; children built without a name are skipped.
     */
    public final XmlNode[] findChildrenByName(String name) {
        if (name == null) {
            return null;
        }
        XmlNode[] result = null;
        Vector vector = new Vector();
        for (int i = 0; i < childCount(); i = i + 1) {
            XmlNode node = childAt(i);
            if (node.name != null) {
                if (node.name.equals(name.toLowerCase())) {
                    vector.addElement(node);
                }
            }
        }
        if (vector.size() > 0) {
            result = new XmlNode[vector.size()];
            vector.copyInto(result);
        }
        return result;
    }

    public final XmlNode getParent() {
        return parent;
    }

    public final boolean isLeaf() {
        if (children == null) {
            return true;
        } else {
            return false;
        }
    }

    public final String getAttribute(String key) {
        // Keys are lower-cased on both set and get, so attribute lookup ignores case.
        if (key != null && attributes != null && attributes.containsKey(key.toLowerCase())) {
            return (String) attributes.get(key.toLowerCase());
        }
        return null;
    }

    public final void setAttribute(String key, String value) {
        // Null keys or values are dropped, since Hashtable cannot hold null.
        if (key == null || value == null) {
            return;
        }
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(key.toLowerCase(), value);
    }

    public final String getName() {
        return name;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }
}
