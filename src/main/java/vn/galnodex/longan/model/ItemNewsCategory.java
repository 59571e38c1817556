/*
 * Holds one news category (integer id, name, image, sort order, url) so it can cross Android
 * component boundaries as a Parcel. Instances are built only from a Parcel through CREATOR, and
 * the constructor reads in the same order writeToParcel writes: int, string, string, int, string.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemNewsCategory implements Parcelable {

    private int categoryId;
    private String name;
    private String image;
    private int sortOrder;
    private String url;

    protected ItemNewsCategory(Parcel in) {
        categoryId = in.readInt();
        name = in.readString();
        image = in.readString();
        sortOrder = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(sortOrder);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemNewsCategory> CREATOR = new Creator<ItemNewsCategory>() {
        @Override
        public ItemNewsCategory createFromParcel(Parcel in) {
            return new ItemNewsCategory(in);
        }

        @Override
        public ItemNewsCategory[] newArray(int size) {
            return new ItemNewsCategory[size];
        }
    };
}
