/*
 * Holds one category entry. It is built either from parsed fields through the public constructor
 * or rebuilt from a Parcel through CREATOR. image2, items and childs are not constructor arguments
 * and are filled in afterwards by their setters. Several getters expose fields under other names:
 * info as the description, name as the title, channel as the live key and isLive as visibility.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Category entry from v1/category. writeToParcel and the Parcel constructor must keep the same
 * field order; childs is not parcelled.
 */
public class ItemHomeCategory implements Parcelable {

    private int id;
    private int style;
    private String info;
    private String name;
    private String image;
    private String image2;
    private String type;
    private String url;
    private String alias;
    private String channel;
    private String webview;
    private String link;
    private String banner;
    private String items;
    private boolean isLive;

    private ArrayList<ItemHomeCategory> childs;

    public int getId() {
        return id;
    }

    public int getStyle() {
        return style;
    }

    public String getDescription() {
        return info;
    }

    public String getTitle() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Stores "" on first null read, so callers can call equals on the result.
     */
    public String getType() {
        // Because "" is written back into the field, a later writeToParcel sends "" instead of
        // null for a type that was read while null.
        if (type == null) {
            type = "";
        }
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public String getLiveKey() {
        return channel;
    }

    public boolean isVisible() {
        return isLive;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setChilds(ArrayList<ItemHomeCategory> childs) {
        this.childs = childs;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(style);
        dest.writeString(info);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(image2);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(alias);
        dest.writeString(channel);
        dest.writeString(webview);
        dest.writeString(link);
        dest.writeString(banner);
        dest.writeString(items);
        // The boolean is written as a single byte, 1 or 0. The reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (isLive ? 1 : 0));
    }

    public static final Creator<ItemHomeCategory> CREATOR = new Creator<ItemHomeCategory>() {
        @Override
        public ItemHomeCategory createFromParcel(Parcel in) {
            return new ItemHomeCategory(in);
        }

        @Override
        public ItemHomeCategory[] newArray(int size) {
            return new ItemHomeCategory[size];
        }
    };

    /**
     * image2, items and childs stay null until their setters are called.
     */
    public ItemHomeCategory(int id, int style, String info, String name, String image, String type, String url, String alias, String channel, String webview, String link, String banner, boolean isLive) {
        this.id = id;
        this.style = style;
        this.info = info;
        this.name = name;
        this.image = image;
        this.type = type;
        this.url = url;
        this.alias = alias;
        this.channel = channel;
        this.webview = webview;
        this.link = link;
        this.banner = banner;
        this.isLive = isLive;
    }

    /**
     * Reads two ints, twelve strings and one byte, in the same order as writeToParcel. A mismatch
     * would shift every later field.
     */
    private ItemHomeCategory(Parcel in) {
        id = in.readInt();
        style = in.readInt();
        info = in.readString();
        name = in.readString();
        image = in.readString();
        image2 = in.readString();
        type = in.readString();
        url = in.readString();
        alias = in.readString();
        channel = in.readString();
        webview = in.readString();
        link = in.readString();
        banner = in.readString();
        items = in.readString();
        // childs is left null, so an entry rebuilt from a Parcel has no child list until setChilds
        // is called again.
        isLive = in.readByte() != 0;
    }
}
