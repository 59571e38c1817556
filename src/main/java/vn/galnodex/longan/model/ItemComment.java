/*
 * A comment with its author, which can be passed between components as a Parcelable or turned into
 * a JSONObject. toJson embeds the author through getUserJson, which keeps only the id, full name
 * and avatar. The Parcel form keeps the whole ItemUser through its own Parcelable.
 */
package vn.galnodex.longan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemComment implements Parcelable {

    private boolean more;

    private int id;

    private String message;
    private String subData;
    private String createdAt;

    private ItemUser user;
    private String timeAgo;

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public ItemUser getUser() {
        return user;
    }

    /**
     * If a put throws a JSONException, the trace is printed and the object is returned with only
     * the keys added before the failure.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", getId());
            json.put("message", getMessage());
            json.put("created_at", getCreatedAt());
            json.put("user", getUserJson());
            // Uses the keys "timeago", "subdata" and "is_more", which differ from the field names;
            // a reader must use these exact keys.
            json.put("timeago", getTimeAgo());
            json.put("subdata", getSubData());
            json.put("is_more", isMore());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns an empty object when there is no user, so the "user" key is still present in
     * toJson's output.
     */
    public JSONObject getUserJson() {
        JSONObject json = new JSONObject();

        try {
            final ItemUser user = getUser();
            if(user == null) return json;

            json.put("id", user.getId());
            json.put("fullname", user.getFullname());
            json.put("avatar", user.getAvatar());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String getMessage() {
        return message;
    }

    public String getSubData() {
        return subData;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public boolean isMore() {
        return more;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubData(String subData) {
        this.subData = subData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeString(createdAt);
        // The user is nested as a Parcelable, and the reader needs ItemUser's class loader to
        // rebuild it.
        dest.writeParcelable(user, flags);
        dest.writeString(timeAgo);
        dest.writeString(subData);
        dest.writeByte((byte) (more ? 1 : 0));
    }

    public static final Creator<ItemComment> CREATOR = new Creator<ItemComment>() {
        @Override
        public ItemComment createFromParcel(Parcel in) {
            return new ItemComment(in);
        }

        @Override
        public ItemComment[] newArray(int size) {
            return new ItemComment[size];
        }
    };

    public ItemComment(int id,
                       String message,
                       String createdAt,
                       ItemUser user,
                       String timeAgo,
                       String subData,
                       boolean isMore) {
        this.id = id;
        this.message = message;
        this.createdAt = createdAt;
        this.user = user;
        this.timeAgo = timeAgo;
        this.subData = subData;
        this.more = isMore;
    }

    private ItemComment(Parcel in) {
        this.id = in.readInt();
        this.message = in.readString();
        this.createdAt = in.readString();
        this.user = in.readParcelable(ItemUser.class.getClassLoader());
        this.timeAgo = in.readString();
        this.subData = in.readString();
        this.more = in.readByte() != 0;
    }
}
