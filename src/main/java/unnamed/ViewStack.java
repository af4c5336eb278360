package unnamed;

import java.util.Stack;

public final class ViewStack
{
private Stack items;

public ViewStack()
{
    items = new Stack();
}

/**
 * insereaza pe stiva
 */
public final void push(ScrollPosition node)
{
    if(node == null)
        return;
    if(!items.empty() && !node.isChanged())
    {
        ScrollPosition h = (ScrollPosition)peek();
        if(h.getLimit() == node.getLimit())
        {
            h.setPosition(node.getPosition());
            return;
        }
    }
    items.addElement(node);
}

/**
 * extrage varful stivei
 *
 * @return {@link ScrollPosition}
 */    
public final ScrollPosition pop()
{
    return ((ScrollPosition)items.pop());
}

public final ScrollPosition peek()
{
    return items.empty() ? null : (ScrollPosition)items.peek();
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
