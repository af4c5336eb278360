package unnamed;

/**
 * A simple double-linked list node.
 */
final class ListNode {
	public ListNode next;
	public ListNode prev;
	public Object value;
	
	public ListNode( ObjectRing outer, Object value ) {
		this.value = value;
		next = prev = null;
	}
}
