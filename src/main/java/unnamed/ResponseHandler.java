package unnamed;

/**
 * Receives a response body as raw bytes together with a tag string.
 */
public abstract class ResponseHandler {
   public abstract void onResponse(byte[] data, String tag);
}
