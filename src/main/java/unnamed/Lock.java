/*
 * Calling lock() only acquires, then releases, the Lock class monitor.
 */
package unnamed;

public final class Lock {

    public final static synchronized void lock() {
    }

}
