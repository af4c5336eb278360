/*
 * A doubly linked node that holds one value. Static accessors read and relink its next and
 * previous pointers, and the setters return the node they link to so calls can chain.
 */
package unnamed;

final class LinkNode
{
	private LinkNode next = null;
	private LinkNode prev = null;
	private Object value = null;
	
	public LinkNode(LinkedQueue queue, Object value)
	{
		this.value = value;
	}
	
	static LinkNode setNext(LinkNode node, LinkNode next)
	{
		node.next = next;
		return next;
	}
	
	static LinkNode setPrev(LinkNode node, LinkNode prev)
	{
		node.prev = prev;
		return prev;
	}
	
	static Object getValue(LinkNode node)
	{
		return node.value;
	}
	
	static LinkNode getPrev(LinkNode node)
	{
		return node.prev;
	}
	
	static LinkNode getNext(LinkNode node)
	{
		return node.next;
	}
}
