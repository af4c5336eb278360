package unnamed;

/**
 * A simple double-linked list node.
 */
final class Node {
	public Node next;
	public Node prev;
	public Object value;
	
	public Node( Object list, Object value ) {
		this.value = value;
		next = prev = null;
	}
}
