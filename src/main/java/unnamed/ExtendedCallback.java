/*
 * Marker interface that adds no members to ByteStream.
 */
package unnamed;

public interface ExtendedCallback extends ByteStream {
}
