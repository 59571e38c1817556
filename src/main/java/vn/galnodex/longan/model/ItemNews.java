/*
 * Carries one news or video entry as mostly string fields, with optional child entries and
 * name/value parameters, and can be passed between Android components as a Parcel. writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order, because a
 * Parcel is read back by position, not by name. Some getters turn a null field into an empty
 * string, and several alias getters expose the same fields under other names.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemNews implements Parcelable {

    private String id;
    private String image;
    private String name;
    private String description;
    private String info;
    private String views;
    private String comment;
    private int like;
    private String file;
    private String type;
    private String url;
    private String youtubeUrl;
    private String timeago;
    private String parentId;
    private String categoryId;
    private String category;
    private String relates;
    private String publishDate;
    private String contentType;
    private String webview;
    private String extra;
    private String iconType;
    private String gallery;
    private String cardType;
    private String typeView;
    private long timeStartPosition;
    /**
     * updateAt, categoryType and option are not written to the parcel, so an instance rebuilt from
     * a Parcel has them null.
     */
    private String updateAt;
    private String categoryType;
    private String option;

    /**
     * Nested entries of the same type, parceled with writeTypedList so each child is written
     * through its own writeToParcel, recursively.
     */
    private ArrayList<ItemNews> children;
    /**
     * Parceled with writeList and restored with ItemSimpleParam's class loader, so each element
     * must be a Parcelable ItemSimpleParam.
     */
    private ArrayList<ItemSimpleParam> simpleParams;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setTimeStartPosition(long timeStartPosition) {
        this.timeStartPosition = timeStartPosition;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeView(String typeView) {
        this.typeView = typeView;
    }

    public void setSimpleParams(ArrayList<ItemSimpleParam> simpleParams) {
        this.simpleParams = simpleParams;
    }

    /**
     * Returns an empty string for a null cardType but, unlike getType and getContentType, leaves
     * the field itself null.
     */
    public String getCardType() {
        if (cardType == null) {
            return "";
        }
        return cardType;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<ItemNews> getChildren() {
        return children;
    }

    public String getComment() {
        return comment;
    }

    public String getContentType() {
        // Stores the empty string back into the field, so later reads, toString and writeToParcel
        // see "" rather than null.
        if (contentType == null)
        {
            contentType = "";
        }
        return contentType;
    }

    public String getDescription() {
        return description;
    }

    public String getFile() {
        return file;
    }

    public String getGallery() {
        return gallery;
    }

    public String getIconType() {
        return iconType;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getLike() {
        return like;
    }

    public String getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public long getTimeStartPosition() {
        return timeStartPosition;
    }

    public String getTimeago() {
        return timeago;
    }

    public String getType() {
        // Same lazy replacement as getContentType: a null type becomes "" in the field itself.
        if (type == null) {
            type = "";
        }
        return type;
    }

    public String getTypeView() {
        if (typeView == null) {
            typeView = "";
        }
        return typeView;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Lists the parceled string fields plus timeStartPosition; extra, children, simpleParams and
     * the non-parceled fields are left out, and the like count is quoted like the strings.
     */
    @Override
    public String toString() {
        return "ItemNews{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", info='" + info + '\'' +
                ", views='" + views + '\'' +
                ", comment='" + comment + '\'' +
                ", like='" + like + '\'' +
                ", file='" + file + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", youtubeUrl='" + youtubeUrl + '\'' +
                ", timeago='" + timeago + '\'' +
                ", parentId='" + parentId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", category='" + category + '\'' +
                ", relates='" + relates + '\'' +
                ", publishDate='" + publishDate + '\'' +
                ", contentType='" + contentType + '\'' +
                ", webview='" + webview + '\'' +
                ", iconType='" + iconType + '\'' +
                ", gallery='" + gallery + '\'' +
                ", cardType='" + cardType + '\'' +
                ", typeView='" + typeView + '\'' +
                ", timeStartPosition=" + timeStartPosition +
                '}';
    }

    public String getViews() {
        return views;
    }

    public ArrayList<ItemSimpleParam> getSimpleParams() {
        return simpleParams;
    }

    public String getWebview() {
        return webview;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: twenty-four strings with like as an int in eighth place, then timeStartPosition
     * as a long, then children, then simpleParams. Any change here needs the same change in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(info);
        dest.writeString(views);
        dest.writeString(comment);
        dest.writeInt(like);
        dest.writeString(file);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(youtubeUrl);
        dest.writeString(timeago);
        dest.writeString(parentId);
        dest.writeString(categoryId);
        dest.writeString(category);
        dest.writeString(relates);
        dest.writeString(publishDate);
        dest.writeString(contentType);
        dest.writeString(webview);
        dest.writeString(extra);
        dest.writeString(iconType);
        dest.writeString(gallery);
        dest.writeString(cardType);
        dest.writeString(typeView);
        dest.writeLong(timeStartPosition);
        dest.writeTypedList(children);
        dest.writeList(simpleParams);
    }

    /**
     * Used by the system to rebuild instances, and by readTypedList in the Parcel constructor to
     * rebuild each child.
     */
    public static final Creator<ItemNews> CREATOR = new Creator<ItemNews>() {
        @Override
        public ItemNews createFromParcel(Parcel in) {
            return new ItemNews(in);
        }

        @Override
        public ItemNews[] newArray(int size) {
            return new ItemNews[size];
        }
    };

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setChildren(ArrayList<ItemNews> children) {
        this.children = children;
    }

    /**
     * Alias accessors over existing fields: title is name, time is timeago, thumbnail and imageUrl
     * are image, images is gallery, link is extra, totalComment is comment and likeCount is like.
     */
    public String getTitle() { return name; }
    public void setTitle(String title) { this.name = title; }
    public void setDescription(String description) { this.description = description; }
    public String getInfo() { return info; }
    public String getTime() { return timeago; }
    public String getCategoryTitle() { return category; }
    public String getThumbnail() { return image; }
    public String getImageUrl() { return image; }
    public String getImages() { return gallery; }
    public String getLink() { return extra; }
    public String getTotalComment() { return comment; }
    public int getLikeCount() { return like; }
    /**
     * The layout value is stored in parentId, so setLayout and the parent id share one field; a
     * null parentId reads as "".
     */
    public String getLayout() { return parentId == null ? "" : parentId; }
    public void setLayout(String layout) { this.parentId = layout; }
    public String getUpdateAt() { return updateAt; }
    public void setUpdateAt(String updateAt) { this.updateAt = updateAt; }
    /**
     * A null categoryType reads as "" without changing the field.
     */
    public String getCategoryType() { return categoryType == null ? "" : categoryType; }
    public void setCategoryType(String categoryType) { this.categoryType = categoryType; }
    public String getOption() { return option; }

    /**
     * Leaves every field null or zero, so values are filled in afterwards through setters.
     */
    public ItemNews() {
    }

    /**
     * Sets the twenty-four string fields and like in the order writeToParcel uses;
     * timeStartPosition, children, simpleParams and the non-parceled fields keep their defaults.
     */
    public ItemNews(String id, String image, String name, String description, String info, String views, String comment, int like, String file, String type, String url,String youtubeUrl, String timeago, String parentId, String categoryId, String category, String relates, String publishDate, String contentType, String webview, String extra, String iconType, String gallery, String cardType, String typeView) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.description = description;
        this.info = info;
        this.views = views;
        this.comment = comment;
        this.like = like;
        this.file = file;
        this.type = type;
        this.url = url;
        this.youtubeUrl = youtubeUrl;
        this.timeago = timeago;
        this.parentId = parentId;
        this.categoryId = categoryId;
        this.category = category;
        this.relates = relates;
        this.publishDate = publishDate;
        this.contentType = contentType;
        this.webview = webview;
        this.extra = extra;
        this.iconType = iconType;
        this.gallery = gallery;
        this.cardType = cardType;
        this.typeView = typeView;
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a mismatch would shift
     * every later value into the wrong field.
     */
    private ItemNews(Parcel in) {
        id = in.readString();
        image = in.readString();
        name = in.readString();
        description = in.readString();
        info = in.readString();
        views = in.readString();
        comment = in.readString();
        like = in.readInt();
        file = in.readString();
        type = in.readString();
        url = in.readString();
        youtubeUrl = in.readString();
        timeago = in.readString();
        parentId = in.readString();
        categoryId = in.readString();
        category = in.readString();
        relates = in.readString();
        publishDate = in.readString();
        contentType = in.readString();
        webview = in.readString();
        extra = in.readString();
        iconType = in.readString();
        gallery = in.readString();
        cardType = in.readString();
        typeView = in.readString();
        timeStartPosition = in.readLong();
        // children is always null at this point in a new instance, so a fresh list is created for
        // readTypedList to fill.
        if (children == null) {
            children = new ArrayList<>();
        }
        in.readTypedList(children, CREATOR);

        // A fresh list for readList to append the parameters into.
        simpleParams = new ArrayList<>();
        in.readList(simpleParams, ItemSimpleParam.class.getClassLoader());
    }
}
