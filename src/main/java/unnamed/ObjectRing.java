/*
 * Doubly linked list with two sentinel nodes: head.prev is the newest element and tail.next the
 * oldest. addFirst inserts before head, removeFirst takes the newest, and removeLast takes the
 * oldest.
 */
package unnamed;

final class ObjectRing {
	private Node head;
	private Node tail;

	public ObjectRing() {
		tail = new Node(this, null);
		head = new Node(this, null);

		tail.next = head;
		head.prev = tail;
	}

	public final void addFirst(Object obj) {
		Node newNode = new Node(this, obj);
			
		newNode.prev = head.prev;
		newNode.next = head;
			
		head.prev.next = newNode;
		head.prev = newNode;
	}

	public final void clear() {
		head.prev = tail;
		tail.next= head;
		System.gc();
	}

	public final Object removeLast() {
		if (!isEmpty()) {
			Node node = tail.next;
				
			tail.next.next.prev = tail;
			tail.next = tail.next.next;

			return node.value;
		}

		return null;
	}

	public final Object removeFirst() {
		if (!isEmpty()) {
			Node node = head.prev;
	
			head.prev.prev.next = head;
			head.prev = head.prev.prev;

			return node.value;
		}

		return null;
	}

	public final boolean remove(Object obj) {
		boolean result = false;

		if (!isEmpty()) {
			// Scans from newest to oldest and unlinks only the first element matching by identity.
			for (Node node = head.prev; node != tail; node = node.prev) {
				if (node.value == obj) {
					result = true;
				
					node.next.prev = node.prev;
					node.prev.next = node.next;
					break;
				}
			}
		}

		return result;
	}

	public final boolean isEmpty() {
		if (head.prev == tail) {
			return true;
		}
	
		return false;
	}
}
