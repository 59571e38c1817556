/*
 * Carries a user's profile and session values and lets Android pass them between components as a
 * Parcelable. The values are a numeric id, strings such as email, access token and social id, a
 * role int and a password flag. They come from the thirteen-argument constructor or the setters.
 * writeToParcel writes all fourteen fields in declaration order, and CREATOR rebuilds the object
 * through the private Parcel constructor, which reads them back in that same order. Outside
 * parcelling, the flag is set only through setIsPassword.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Logged-in or pending social user. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
public class ItemUser implements Parcelable {

    private int id;
    private String email;
    private String avatar;
    private String phone;
    private String fullname;
    private String gender;
    private String address;
    private String birthday;
    private String socialId;
    private String accessToken;
    private String fbToken;
    private String affiliateId;
    private int role;
    private boolean isPassword;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getFullname() {
        return fullname;
    }

    /**
     * Same value as getFullname.
     */
    public String getName() {
        return fullname;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Reports the isPassword field, which setIsPassword sets or the parcel restores.
     */
    public boolean isNewPasswordRequired() {
        return isPassword;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setIsPassword(boolean isPassword) {
        this.isPassword = isPassword;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. Adding or moving a
        // field means changing both, or later values land in the wrong fields.
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeString(avatar);
        dest.writeString(phone);
        dest.writeString(fullname);
        dest.writeString(gender);
        dest.writeString(address);
        dest.writeString(birthday);
        dest.writeString(socialId);
        dest.writeString(accessToken);
        dest.writeString(fbToken);
        dest.writeString(affiliateId);
        dest.writeInt(role);
        // Parcel has no boolean write used here, so the flag goes out as one byte, 1 or 0. The
        // reader turns any nonzero byte back into true.
        dest.writeByte((byte) (isPassword ? 1 : 0));
    }

    public static final Creator<ItemUser> CREATOR = new Creator<ItemUser>() {
        @Override
        public ItemUser createFromParcel(Parcel in) {
            return new ItemUser(in);
        }

        @Override
        public ItemUser[] newArray(int size) {
            return new ItemUser[size];
        }
    };

    /**
     * Leaves every field at its default: id and role 0, all strings null, isPassword false.
     */
    public ItemUser() {
    }

    /**
     * isPassword is not a parameter, so an object built here reports false until setIsPassword is
     * called.
     */
    public ItemUser(int id, String email, String avatar, String phone, String fullname, String gender, String address, String birthday, String socialId, String accessToken, String fbToken, String affiliateId, int role) {
        this.id = id;
        this.email = email;
        this.avatar = avatar;
        this.phone = phone;
        this.fullname = fullname;
        this.gender = gender;
        this.address = address;
        this.birthday = birthday;
        this.socialId = socialId;
        this.accessToken = accessToken;
        this.fbToken = fbToken;
        this.affiliateId = affiliateId;
        this.role = role;
    }

    /**
     * Only CREATOR calls this. Each read consumes the next value in the stream, so the sequence
     * must mirror writeToParcel exactly, including readInt for the two int fields.
     */
    private ItemUser(Parcel in) {
        id = in.readInt();
        email = in.readString();
        avatar = in.readString();
        phone = in.readString();
        fullname = in.readString();
        gender = in.readString();
        address = in.readString();
        birthday = in.readString();
        socialId = in.readString();
        accessToken = in.readString();
        fbToken = in.readString();
        affiliateId = in.readString();
        role = in.readInt();
        // Any nonzero byte counts as true.
        isPassword = in.readByte() != 0;
    }
}
