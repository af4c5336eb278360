/*
 * Holds one comment's fields and matches a user against its author or channel, ignoring case.
 */
package unnamed;

public final class CommentRecord {

    public String group;
    public String author;
    public String channel;
    public String mediaId;
    public String message;
    public String title;
    public int timestamp;
    public String commentId;

    public final boolean isOwner(String user) {
        return author.toLowerCase().equals(user.toLowerCase());
    }

    public final boolean isRecipient(String user) {
        // The base is the text before the last dot, so "Bob.videos" gives "bob"; with no dot the
        // whole channel is used.
        int dot = channel.lastIndexOf('.');
        String base = (dot < 0 ? channel : channel.substring(0, dot)).toLowerCase();
        return base.equals(user.toLowerCase());
    }
}
