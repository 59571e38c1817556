/*
 * Holds a weather snapshot of six strings: city, high, low, current, text and icon. It can be
 * passed between Android components as a Parcelable. writeToParcel writes the six strings in
 * declaration order, and CREATOR rebuilds the object through the private Parcel constructor, which
 * reads them in the same order. getTemperature returns current and getDescription returns text.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Weather from the app info call. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
public class ItemWeather implements Parcelable {

    private String city;
    private String high;
    private String low;
    private String current;
    private String text;
    private String icon;

    public String getCity() {
        return city;
    }

    public String getTemperature() {
        return current;
    }

    public String getDescription() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor. Swapping two writes would
        // silently swap the two values on the receiving side.
        dest.writeString(city);
        dest.writeString(high);
        dest.writeString(low);
        dest.writeString(current);
        dest.writeString(text);
        dest.writeString(icon);
    }

    public static final Creator<ItemWeather> CREATOR = new Creator<ItemWeather>() {
        @Override
        public ItemWeather createFromParcel(Parcel in) {
            return new ItemWeather(in);
        }

        @Override
        public ItemWeather[] newArray(int size) {
            return new ItemWeather[size];
        }
    };

    public ItemWeather(String city, String high, String low, String current, String text, String icon) {
        this.city = city;
        this.high = high;
        this.low = low;
        this.current = current;
        this.text = text;
        this.icon = icon;
    }

    /**
     * Only CREATOR calls this. The reads follow writeToParcel's order, so the sixth string read
     * becomes icon.
     */
    private ItemWeather(Parcel in) {
        city = in.readString();
        high = in.readString();
        low = in.readString();
        current = in.readString();
        text = in.readString();
        icon = in.readString();
    }
}
