package unnamed;

final class ObjectRing {
	private ListNode head;
	private ListNode tail;

	public ObjectRing() {
		tail = new ListNode(this, null);
		head = new ListNode(this, null);

		tail.next = head;
		head.prev = tail;
	}

	public final void addLast(Object obj) {
		ListNode newNode = new ListNode(this, obj);
			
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
			ListNode node = tail.next;
				
			tail.next.next.prev = tail;
			tail.next = tail.next.next;

			return node.value;
		}

		return null;
	}

	public final Object removeFirst() {
		if (!isEmpty()) {
			ListNode node = head.prev;
	
			head.prev.prev.next = head;
			head.prev = head.prev.prev;

			return node.value;
		}

		return null;
	}

	public final boolean remove(Object obj) {
		boolean result = false;

		if (!isEmpty()) {
			for (ListNode node = head.prev; node != tail; node = node.prev) {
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
