package unnamed;

import java.util.Stack;

public final class HistoryStack
{
private Stack items;

public HistoryStack()
{
    items = new Stack();
}

/**
 * insereaza pe stiva
 */
public final void push(Cursor node)
{
    if(node == null)
        return;
    if(!items.empty() && !node.isDirty())
    {
        Cursor h = (Cursor)peek();
        if(h.getBase() == node.getBase())
        {
            h.setCurrent(node.getCurrent());
            return;
        }
    }
    items.addElement(node);
}

/**
 * extrage varful stivei
 *
 * @return {@link Cursor}
 */    
public final Cursor pop()
{
    return ((Cursor)items.pop());
}

public final Cursor peek()
{
    return items.empty() ? null : (Cursor)items.peek();
}

/**
 * curata continutul stivei
 */    
public final void clear()
{
    items.removeAllElements();
}

/**
 * verifica daca stiva este vida
 *
 * @return boolean
 */
public final boolean isEmpty()
{
    return items.empty();
}
}
