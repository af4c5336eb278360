package unnamed;

/**
 * Circular list implementation, that can be used as queue, stack and deque.
 */
final class CircularQueue {

    /**
     * head and tail are sentinel nodes holding null. Elements always lie between them, so linking
     * never meets a null neighbour.
     */
    private Node head, tail;

    // _______________________________________________________________________

    /** Creates a new instance of CircularQueue */
    public CircularQueue() {
        tail = new Node( this, null );
        head = new Node( this, null );
        tail.prev = head;
        head.next = tail;
    }

    /**
     * Add element to the end of the queue.
     * @param value
     */
    public final void addLast( Object value ) {
        final Node node = new Node( this, value );

        node.prev = tail.prev;
        node.next = tail;
        tail.prev.next = node;
        tail.prev = node;
    } // ~addLast()

    /**
     * Returns the first node of this list.
     *
     * @return the first node of this list, or null if this list is empty
     */
    public final Object peekFirst() {
        if( isEmpty() ) {
            return null;
        } else {
            return head.next;
        }
    } // ~peekFirst()

    /**
     * Returns the last node of this list.
     *
     * @return the last node of this list, or null if this list is empty
     */
    public final Object peekLast() {
        if( isEmpty() ) {
            return null;
        } else {
            return tail.prev;
        }
    } // ~peekLast()

    /** Removes all of the elements from this list */
    public final void clear() {
        // Relinking the sentinels drops every node at once; a collection is then requested to
        // reclaim them.
        head.next = tail;
        tail.prev = head;
        System.gc();
    } // ~clear()

    /**
     * Removes the last element of this list and return its value.
     * @return Last element of this list.
     */
    public final Object pollLast() {
        // Returns null when empty, so a stored null value cannot be told apart from an empty list.
        if( isEmpty() ) {
            return null;
        } else {
            final Node node = tail.prev;
            tail.prev.prev.next = tail;
            tail.prev = tail.prev.prev;
            return node.value;
        }
    } // ~pollLast()

    /**
     * Removes the first element of this list and return its value.
     * @return First element of this list.
     */
    public final Object pollFirst() {
        // Returns null when empty, so a stored null value cannot be told apart from an empty list.
        if( isEmpty() ) {
            return null;
        } else {
            final Node node = head.next;
            head.next.next.prev = head;
            head.next = head.next.next;
            return node.value;
        }
    } // ~pollFirst()

    /**
     * Removes the first occurrence of the specified element from this list,
     * if it is present.
     * @param value Value to remove.
     * @return  true, if this list contained the specified element (or equivalently, if this list changed as a result of the call).
     */
    public final boolean remove( final Object value ) {
        boolean result = false;
        if( !isEmpty() ) {
            Node node = head.next;
            for( ; node != tail; node = node.next ) {
                // Compares by identity, not equals(). Only the first matching node is unlinked,
                // and duplicates stay.
                if( node.value == value ) {
                    result = true;
                    node.prev.next = node.next;
                    node.next.prev = node.prev;
                    break;
                }
            }
        }
        return result;
    } // ~remove()

    /** Returns true if this list contains no elements. */
    public final boolean isEmpty() {
        // The list is empty exactly when the two sentinels point at each other.
        if( head.next == tail ) {
            return true;
        } else {
            return false;
        }
    } // ~isEmpty()
} //~CircularQueue
