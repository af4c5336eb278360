package unnamed;

final class LinkNode
{
	private LinkNode next = null;
	private LinkNode prev = null;
	private Object value = null;
	
	public LinkNode(LinkedQueue aQueue, Object aValue)
	{
		this.value = aValue;
	}
	
	/**
	 * Each setter returns the node it was given, so calls can be chained along the list.
	 */
	static LinkNode setNext(LinkNode obj, LinkNode aNode)
	{
		obj.next = aNode;
		return aNode;
	}
	
	static LinkNode setPrev(LinkNode obj, LinkNode aNode)
	{
		obj.prev = aNode;
		return aNode;
	}
	
	static Object getValue(LinkNode obj)
	{
		return obj.value;
	}
	
	static LinkNode getPrev(LinkNode obj)
	{
		return obj.prev;
	}
	
	static LinkNode getNext(LinkNode obj)
	{
		return obj.next;
	}
}
