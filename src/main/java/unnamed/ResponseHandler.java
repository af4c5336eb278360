package unnamed;

/**
 * Receives a response body as raw bytes together with the multipart boundary taken from its
 * Content-Type.
 */
public abstract class ResponseHandler {
   public abstract void onResponse(byte[] data, String boundary);
}
