/*
 * Holds one name/value pair of strings, set by the constructor or rebuilt from a Parcel, where the
 * two strings are read in the order writeToParcel writes them: name first, then value.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemSimpleParam implements Parcelable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public ItemSimpleParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    private ItemSimpleParam(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    /**
     * Lets ItemNews restore its simpleParams list from a Parcel through readList and this class's
     * loader.
     */
    public static final Creator<ItemSimpleParam> CREATOR = new Creator<ItemSimpleParam>() {
        @Override
        public ItemSimpleParam createFromParcel(Parcel in) {
            return new ItemSimpleParam(in);
        }

        @Override
        public ItemSimpleParam[] newArray(int size) {
            return new ItemSimpleParam[size];
        }
    };
}
