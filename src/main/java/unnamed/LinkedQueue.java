/*
 * A first-in, first-out queue over doubly linked nodes: enqueue adds at the tail, while dequeue
 * and peek read the head, which is the oldest entry. Each node's next link points toward the head
 * and its prev link toward the tail, and remove and unlink rely on this.
 */
package unnamed;

public final class LinkedQueue {
	private LinkNode head;

	private LinkNode tail;

	private int size;

	public final void enqueue(final Object value) {
		final LinkNode linkNode = new LinkNode(this, value);
		if (this.isEmpty()) {
			this.head = linkNode;
			this.tail = linkNode;
		} else {
			LinkNode.setNext(linkNode, this.tail);
			LinkNode.setPrev(this.tail, linkNode);
			this.tail = linkNode;
		}
		this.size++;
	}

	public final Object dequeue() {
		if (this.isEmpty())
			return null;
		final Object value = LinkNode.getValue(this.head);
		this.unlink(this.head);
		return value;
	}

	public final Object peek() {
		if (this.isEmpty())
			return null;

		return LinkNode.getValue(this.head);
	}

	/**
	 * Walks from head to tail and unlinks only the first value equal to the argument; if nothing
	 * matches, the queue is left unchanged.
	 */
	public final void remove(final Object value) {
		LinkNode linkNode;
		for (linkNode = this.head; linkNode != null && !LinkNode.getValue(linkNode)
				.equals(value); linkNode = LinkNode.getPrev(linkNode)) {

		}
		if (linkNode == null) {
			return;
		}
		this.unlink(linkNode);
	}

	/**
	 * A null next marks the head and a null prev marks the tail, so removing either end moves that
	 * end pointer instead of relinking a neighbour.
	 */
	private void unlink(final LinkNode linkNode) {
		if (LinkNode.getNext(linkNode) == null)
			this.head = LinkNode.getPrev(linkNode);
		else
			LinkNode.setPrev(LinkNode.getNext(linkNode), LinkNode.getPrev(linkNode));
		if (LinkNode.getPrev(linkNode) == null)
			this.tail = LinkNode.getNext(linkNode);
		else
			LinkNode.setNext(LinkNode.getPrev(linkNode), LinkNode.getNext(linkNode));
		this.size--;
	}

	public final int getSize() {
		return this.size;
	}

	public final boolean isEmpty() {
		if (this.size == 0) {
			return true;
		}
		return false;
	}

	public LinkedQueue() {
		this.head = null;
		this.tail = null;
		this.size = 0;
	}
}
