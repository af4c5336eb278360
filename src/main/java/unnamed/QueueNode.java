/*
 * Doubly linked list node holding one item; static accessors read and set its neighbour links and
 * value, and each setter returns the link it has just stored.
 */
package unnamed;

final class QueueNode {
	private QueueNode prev;
	private QueueNode next;
	private Object value;

	public QueueNode(LinkedQueue queue, Object item) {
		prev = null;
		next = null;
		value = item;
	}

	static QueueNode setPrev(QueueNode node, QueueNode prev) {
		return node.prev = prev;
	}

	static QueueNode setNext(QueueNode node, QueueNode next) {
		return node.next = next;
	}

	static Object getValue(QueueNode node) {
		return node.value;
	}

	static QueueNode getNext(QueueNode node) {
		return node.next;
	}

	static QueueNode getPrev(QueueNode node) {
		return node.prev;
	}
}
