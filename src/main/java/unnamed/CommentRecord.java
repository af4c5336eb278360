package unnamed;

public final class CommentRecord {

    public String group;
    public String author;
    public String channel;
    public String mediaId;
    public String message;
    public String title;
    public int timestamp;
    public String comment;

    public final boolean isOwner(String study) {
        return author.toLowerCase().equals(study.toLowerCase());
    }

    public final boolean isRecipient(String thisBase) {
        int dot = channel.lastIndexOf('.');
        String base = (dot < 0 ? channel : channel.substring(0, dot)).toLowerCase();
        return base.equals(thisBase.toLowerCase());
    }
}
