package unnamed;

public final class CommentRecord {

    public String key;
    public String userId;
    public String channelName;
    public String mediaName;
    public String commentText;
    public String mediaTitle;
    public int commentDate;
    public String commentId;

    public final boolean isUser(String study) {
        return userId.toLowerCase().equals(study.toLowerCase());
    }

    public final boolean matchesBaseName(String thisBase) {
        int dot = channelName.lastIndexOf('.');
        String base = (channelName.substring(0, dot)).toLowerCase();
        return base.equals(thisBase.toLowerCase());
    }
}
