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
public final void push(ViewState node)
{
    if(node == null)
        return;
    if(!items.empty() && !node.isChanged())
    {
        ViewState h = (ViewState)peek();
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
 * @return {@link ViewState}
 */    
public final ViewState pop()
{
    return ((ViewState)items.pop());
}

public final ViewState peek()
{
    return items.empty() ? null : (ViewState)items.peek();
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
