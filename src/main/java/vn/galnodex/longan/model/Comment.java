/*
 * Holds one comment together with the author and article details, all set once in the constructor
 * and only read afterwards through getters. The article fields (news id, title and thumbnail) let
 * a comment list open or show the post it belongs to.
 */
package vn.galnodex.longan.model;

/**
 * One of the user's own comments, with the article it was posted on.
 */
public class Comment {

    private int commentId;
    private String message;
    private String time;
    private String avatar;
    private String fullName;
    private String updateAt;
    private String newsId;
    private String title;
    private String timeago;
    private String thumbnail;
    private String contentType;
    private String cardType;

    /**
     * Arguments are assigned in the order they are declared, so callers must pass them in exactly
     * this order.
     */
    public Comment(int commentId, String message, String time, String avatar, String fullName, String updateAt, String newsId, String title, String timeago, String thumbnail, String contentType, String cardType) {
        this.commentId = commentId;
        this.message = message;
        this.time = time;
        this.avatar = avatar;
        this.fullName = fullName;
        this.updateAt = updateAt;
        this.newsId = newsId;
        this.title = title;
        this.timeago = timeago;
        this.thumbnail = thumbnail;
        this.contentType = contentType;
        this.cardType = cardType;
    }

    /**
     * The article id is kept as a string, not as a number.
     */
    public String getNewsId() {
        return newsId;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns contentType, not cardType.
     */
    public String getType() {
        return contentType;
    }
}
