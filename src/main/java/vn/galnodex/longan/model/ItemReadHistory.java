/*
 * Records one received notification: title, body, icon and image urls, card type, type, news id,
 * time and date, plus a category id. Gson can map it through the @SerializedName keys, and toJson
 * writes a JSON string by hand with org.json using the same key names. Several getters turn null
 * into an empty string so callers can compare or test text directly.
 */
package vn.galnodex.longan.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemReadHistory {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
    @SerializedName("icon")
    private String icon;
    @SerializedName("cardType")
    private String cardType;
    @SerializedName("type")
    private String type;
    @SerializedName("newsId")
    private String newsId;
    @SerializedName("img")
    private String img;
    @SerializedName("time")
    private long time;
    @SerializedName("date")
    private String date;
    @SerializedName("categoryId")
    private String categoryId;

    /**
     * Returns "" for null without storing it, whereas getCardType and getType write "" back into
     * the field.
     */
    public String getBody() {
        if (body == null) {
            return "";
        }
        return body;
    }

    public String getCardType() {
        if (cardType == null) {
            cardType = "";
        }
        return cardType;
    }

    public String getDate() {
        return date;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getNewsId() {
        return newsId;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        if (title == null) {
            return "";
        }
        return title;
    }

    public String getType() {
        if (type == null) {
            type = "";
        }
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategoryId() { return categoryId == null ? "" : categoryId; }
    /**
     * Index is another name for id; setIndex overwrites the same value that toJson writes as "id".
     */
    public int getIndex() { return id; }
    public void setIndex(int index) { this.id = index; }

    /**
     * Builds the JSON through the getters, so title, body, cardType and type appear as "" when
     * null, and categoryId is not written. On a JSONException it returns an empty string.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", getId());
            jsonObject.put("title", getTitle());
            jsonObject.put("body", getBody());
            // JSONObject.put with a null value removes the key, so an unset icon, newsId, img or
            // date is absent from the output rather than written as null.
            jsonObject.put("icon", getIcon());
            jsonObject.put("cardType", getCardType());
            jsonObject.put("type", getType());
            jsonObject.put("newsId", getNewsId());
            jsonObject.put("img", getImg());
            jsonObject.put("time", getTime());
            jsonObject.put("date", getDate());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
