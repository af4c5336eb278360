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
 * Pushes a state; when the top entry has the same state id and the state is not repeatable, only
 * the top entry's selected index is updated.
 */
public final void push(ViewState state)
{
    if(state == null)
        return;
    if(!items.empty() && !state.isRepeatable())
    {
        ViewState top = peek();
        if(top.getStateId() == state.getStateId())
        {
            top.setSelectedIndex(state.getSelectedIndex());
            return;
        }
    }
    items.addElement(state);
}

/**
 * Removes and returns the top entry.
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
 * Removes all entries.
 */    
public final void clear()
{
    items.removeAllElements();
}

/**
 * Tells whether the stack is empty.
 *
 * @return boolean
 */
public final boolean isEmpty()
{
    return items.empty();
}
}
