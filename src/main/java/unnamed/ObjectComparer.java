/*
 * Declares a two-argument comparison callback over untyped objects.
 */
package unnamed;

public interface ObjectComparer {	
	public int compare(Object o1, Object o2);
}
