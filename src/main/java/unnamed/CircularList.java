/*
 * Keeps a doubly linked list between two sentinel nodes, head and tail, so adding and removing at
 * either end or in the middle never needs a null check on neighbours. The list is empty exactly
 * when head.next is tail, and every method tests that through isEmpty before touching a real node.
 * Nodes are linked only through their prev and next fields and carry the stored object in value.
 */
package unnamed;

final class CircularList
{
    private Node head;
    private Node tail;

    {
        // Runs before the constructor body, so tail already exists when the constructor links head
        // to it.
        tail = new Node(this, null);
    }

    public CircularList()
    {
        head = new Node(this, null);
        tail.prev = head;
        head.next = tail;
    }

    public final void addFirst(Object value)
    {
        Node newNode = new Node(this, value);
        newNode.next = head.next;
        newNode.prev = head;
        head.next.prev = newNode;
        head.next = newNode;
    }

    public final Object peekFirst()
    {
        Object result;

        if (!isEmpty())
        {
            // Returns the first node itself rather than its value, unlike removeFirst; peekLast
            // does the same with the last node.
            result = head.next;
        }
        else
        {
            result = null;
        }

        return result;
    }

    public final Object peekLast()
    {
        if (!isEmpty())
        {
            return tail.prev;
        }
        else
        {
            return null;
        }
    }

    public final void clear()
    {
        head.next = tail;
        tail.prev = head;
        System.gc();
    }

    public final Object removeLast()
    {
        if (!isEmpty())
        {
            Node lastNode = tail.prev;
            tail.prev.prev.next = tail;
            tail.prev = tail.prev.prev;
            return lastNode.value;
        }
        else
        {
            return null;
        }
    }

    public final Object removeFirst()
    {
        if (!isEmpty())
        {
            Node firstNode = head.next;
            head.next.next.prev = head;
            head.next = head.next.next;
            return firstNode.value;
        }
        else
        {
            return null;
        }
    }

    public final boolean remove(Object value)
    {
        boolean removed = false;

        if (!isEmpty())
        {
            Node current = head.next;

            while (current != tail)
            {
                // Compares by identity, not equals, and unlinks only the first match.
                if (current.value == value)
                {
                    removed = true;
                    current.prev.next = current.next;
                    current.next.prev = current.prev;
                    break;
                }

                current = current.next;
            }
        }

        return removed;
    }

    public final boolean isEmpty()
    {
        if (head.next == tail)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
