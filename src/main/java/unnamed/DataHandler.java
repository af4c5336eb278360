/*
 * Abstract callback that receives a data byte array with a boundary string.
 */
package unnamed;

public abstract class DataHandler {

    public abstract void handleData(byte[] data, String boundary ) ;
}
