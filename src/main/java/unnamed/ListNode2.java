package unnamed;

final class ListNode2 {
	private ListNode2 prev;
	private ListNode2 next;
	private Object value;

	public ListNode2(LinkedQueue container, Object obj) {
		prev = null;
		next = null;
		value = obj;
	}

	static ListNode2 setPrev(ListNode2 base, ListNode2 prev) {
		return base.prev = prev;
	}

	static ListNode2 setNext(ListNode2 base, ListNode2 next) {
		return base.next = next;
	}

	static Object getValue(ListNode2 view) {
		return view.value;
	}

	static ListNode2 getNext(ListNode2 view) {
		return view.next;
	}

	static ListNode2 getPrev(ListNode2 view) {
		return view.prev;
	}
}
