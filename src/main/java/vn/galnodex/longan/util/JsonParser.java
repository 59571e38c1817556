/*
 * Turns server JSON into the app's model objects and, for config, home and user responses, also
 * writes the results into the shared MyApplication session. Every field read goes through the opt*
 * helpers, which share hasValue, so a missing key and a JSON null are treated alike and give 0,
 * false or null instead of throwing. List parsers build one model per array element with
 * single-item parsers such as parseNews, parseComment and parseHomeCategory. parseNewsList sizes
 * thumbnail URLs through getThumbnailSize, which reads the screen size held by MyApplication.
 */
package vn.galnodex.longan.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.Comment;
import vn.galnodex.longan.model.ItemAppConfig;
import vn.galnodex.longan.model.ItemAuction;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemHome;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemSchedule;
import vn.galnodex.longan.model.ItemSimpleParam;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.model.ItemWeather;
import vn.galnodex.longan.model.NewsNewsCardInfo;

public class JsonParser {
    /**
     * Reads the nested "config" object. A missing, null or empty object gives null, and absent
     * fields inside it default to 0, null or false through the opt helpers.
     */
    public static ItemAppConfig parseAppConfig(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject jsObj = optJsonObject(json, "config");
        if (jsObj == null || jsObj.length() == 0) {
            return null;
        }
        int version = optInt(jsObj, "version");
        String title = optString(jsObj, "title");
        String message = optString(jsObj, "message");
        String url = optString(jsObj, "url");
        boolean isUpdate = optBoolean(jsObj, "is_update");
        return new ItemAppConfig(version, title, url, message, isUpdate);
    }

    /**
     * Reads the nested "weather" object. Unlike parseAppConfig, an empty object still yields an
     * ItemWeather, with every field null.
     */
    public static ItemWeather parseWeather(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject jsObj = optJsonObject(json, "weather");
        if (jsObj == null) {
            return null;
        }
        String city = optString(jsObj, "city");
        String high = optString(jsObj, "high");
        String low = optString(jsObj, "low");
        String current = optString(jsObj, "current");
        String text = optString(jsObj, "text");
        String icon = optString(jsObj, "icon");
        return new ItemWeather(city, high, low, current, text, icon);
    }

    /**
     * Shared guard for every opt* helper. It is true only when both arguments are non-null and the
     * key is present with a non-null value, so for key "a" both {"a": null} and {} give false.
     */
    private static boolean hasValue(JSONObject object, String key) {
        if (object == null || key == null) {
            return false;
        }
        if (!object.has(key)) {
            return false;
        }
        return !object.isNull(key);
    }

    /**
     * Reads a boolean and returns false when the key is missing or null. A value that getBoolean
     * cannot convert, such as a number, is logged and also reads as false.
     */
    public static boolean optBoolean(JSONObject object, String key) {
        if (!hasValue(object, key)) {
            return false;
        }
        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the width-by-height token that parseNews puts into image URLs. It reads the
     * application's ScreenSize on every call, which is why parseNewsList calls it only once per
     * list.
     */
    public static String getThumbnailSize() {
        String size = "500x281";
        ScreenSize screenSize = MyApplication.getInstance().getScreenSize();
        if (screenSize != null) {
            int width = screenSize.getWidth();
            // Height keeps a 16:9 ratio with integer division, so a 1080 px wide screen gives
            // "1080x607"; without a screen size the fixed "500x281" is used.
            size = width + "x" + width * 9 / 16;
        }
        return size;
    }

    /**
     * Reads an int, with 0 for missing or null keys. getInt accepts numbers and numeric strings,
     * so "12" gives 12, while "abc" is logged and gives 0, which looks the same as a real 0.
     */
    public static int optInt(JSONObject object, String key) {
        if (!hasValue(object, key)) {
            return 0;
        }
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses raw text as a top-level JSON array. Null input gives null, and malformed text gives
     * null after the exception is logged.
     */
    public static JSONArray parseJsonArray(String raw) {
        if (raw == null) {
            return null;
        }
        try {
            return new JSONArray(raw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the array under the key, or null when the key is missing, null, or holds something
     * other than an array; that last case is logged.
     */
    public static JSONArray optJsonArray(JSONObject object, String key) {
        if (!hasValue(object, key)) {
            return null;
        }
        try {
            return object.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has no null guard of its own, unlike parseJsonArray. Malformed text is logged and returns
     * null.
     */
    public static JSONObject parseJsonObject(String raw) {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the nested object under the key, or null when it is missing, null or not an object.
     * Callers such as parseAppConfig and parseComment rely on that null to decide what to do next.
     */
    public static JSONObject optJsonObject(JSONObject object, String key) {
        if (!hasValue(object, key)) {
            return null;
        }
        try {
            return object.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a string, returning null for missing or JSON-null keys and for values that getString
     * rejects. Callers therefore see null, not an empty string, for an absent value.
     */
    public static String optString(JSONObject jsonObject, String key) {
        if (!hasValue(jsonObject, key)) {
            return null;
        }
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the AppConfig from the top-level response. As side effects it stores the header
     * players and the config in the session and passes the secret_key and api_url values to
     * MyApplication. The returned object is the same instance the session now holds.
     */
    public static AppConfig parseAppInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        String app_id = optString(json, "app_id");
        String app_name = optString(json, "app_name");
        String logo = optString(json, "logo");
        String background = optString(json, "background");
        String bg_header = optString(json, "bg_header");
        String bg_launch = optString(json, "bg_launch");
        String video_view = optString(json, "video_view");

        String info = optString(json, "info");
        String link_share = optString(json, "link_share");
        String secret_key = optString(json, "secret_key");
        String api_url = optString(json, "api_url");
        String term_url = optString(json, "term_url");
        // theme_allow is read as an int, and only the value 1 turns it on; 0, 2 or a missing key
        // all give false at the AppConfig constructor.
        int theme_allow = optInt(json, "theme_allow");
        int theme_color = optInt(json, "theme_color");

        // The header list is stored even when "header_player" is absent, so such a response
        // replaces any earlier headers with an empty list.
        ArrayList<ItemSimpleParam> headers = new ArrayList<>();
        JSONArray headerPlayers = optJsonArray(json, "header_player");
        if (headerPlayers != null) {
            for (int i = 0; i < headerPlayers.length(); i++) {
                try {
                    // A non-object entry throws here and only that entry is skipped, because the
                    // try sits inside the loop and the remaining entries are still read.
                    JSONObject jsonObject = headerPlayers.getJSONObject(i);
                    String key = optString(jsonObject, "key");
                    String value = optString(jsonObject, "value");
                    headers.add(new ItemSimpleParam(key, value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        MyApplication.getInstance().getSession().setHeaderPlayers(headers);

        AppConfig appConfig = new AppConfig(app_id, app_name, logo, background, bg_header, bg_launch, video_view, info, link_share, term_url,
                theme_allow == 1, theme_color);
        MyApplication.getInstance().getSession().setAppConfig(appConfig);
        MyApplication.getInstance().setCustomUserAgent(secret_key);
        MyApplication.getInstance().setToken(api_url);
        return appConfig;
    }

    /**
     * Maps each element to an ItemAuction whose last constructor argument is fixed to true. A
     * non-object element ends the loop at that point, and the items parsed so far are still
     * returned.
     */
    public static ArrayList<ItemAuction> parseAuctions(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<ItemAuction> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                int group_id = optInt(jsonObject, "group_id");
                int channel_id = optInt(jsonObject, "channel_id");
                String name = optString(jsonObject, "name");
                String image = optString(jsonObject, "image");
                ItemAuction itemAuction = new ItemAuction(group_id, channel_id, name, image, true);
                items.add(itemAuction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Delegates each element to parseComment and drops its null results, which come from empty
     * objects. As in parseAuctions, the first non-object element stops parsing and returns what
     * was collected.
     */
    public static ArrayList<ItemComment> parseComments(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<ItemComment> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ItemComment item = parseComment(jsonObject);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns null only for a null or empty object. Otherwise the comment always carries a
     * non-null ItemUser, built with the no-arg constructor and filled only when "user" is an
     * object.
     */
    public static ItemComment parseComment(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }
        int id = optInt(jsonObject, "id");
        String message = optString(jsonObject, "message");
        String createdAt = optString(jsonObject, "created_at");
        JSONObject userObj = optJsonObject(jsonObject, "user");
        ItemUser user = new ItemUser();
        if (userObj != null) {
            int userId = optInt(userObj, "id");
            String name = optString(userObj, "fullname");
            String avatar = optString(userObj, "avatar");
            user.setId(userId);
            user.setFullname(name);
            user.setAvatar(avatar);
        }
        String timeAgo = optString(jsonObject, "timeago");
        String subData = optString(jsonObject, "subdata");
        boolean isMore = optBoolean(jsonObject, "is_more");
        return new ItemComment(id, message, createdAt, user, timeAgo, subData, isMore);
    }

    /**
     * Skips entries whose image isBlank reports as blank, so a list of three where one lacks
     * "image" returns two cards. image_thumb is not checked.
     */
    public static ArrayList<NewsNewsCardInfo> parseThumbnails(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<NewsNewsCardInfo> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String id = optString(jsonObject, "id");
                String name = optString(jsonObject, "name");
                String image = optString(jsonObject, "image");
                String image_thumb = optString(jsonObject, "image_thumb");
                if (!MyApplication.getInstance().isBlank(image)) {
                    items.add(new NewsNewsCardInfo(id, name, image, image_thumb));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns null only for a null object; every field is optional. image2 is applied through a
     * setter after construction.
     */
    public static ItemHomeCategory parseHomeCategory(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        int id = optInt(obj, "id");
        int style = optInt(obj, "style");
        String info = optString(obj, "info");

        String type = optString(obj, "type");
        String name = optString(obj, "name");
        String image = optString(obj, "image");
        String image2 = optString(obj, "image2");
        String url = optString(obj, "url");
        String alias = optString(obj, "alias");
        String channel = optString(obj, "channel");
        String webview = optString(obj, "webview");
        String link = optString(obj, "link");
        String banner = optString(obj, "banner");
        boolean isLive = optBoolean(obj, "is_live");

        ItemHomeCategory homeCategory = new ItemHomeCategory(id, style, info, name, image,
                type, url, alias, channel, webview, link, banner, isLive);
        homeCategory.setImage2(image2);
        return homeCategory;
    }

    /**
     * Each element becomes a category with one level of children read from "childs"; children's
     * own "childs" are not read. "items" is kept as a string, and childs is always set, as an
     * empty list when the key is absent.
     */
    public static ArrayList<ItemHomeCategory> parseHomeCategories(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<ItemHomeCategory> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws rather than returning null, so homeCategory is non-null
                // when setItems is called on it.
                JSONObject jsonObject = array.getJSONObject(i);
                ItemHomeCategory homeCategory = parseHomeCategory(jsonObject);
                JSONArray childArray = optJsonArray(jsonObject, "childs");
                homeCategory.setItems(optString(jsonObject, "items"));
                ArrayList<ItemHomeCategory> childs = new ArrayList<>();
                if (childArray != null) {
                    for (int j = 0; j < childArray.length(); j++) {
                        ItemHomeCategory child = parseHomeCategory(childArray.getJSONObject(j));
                        childs.add(child);
                    }
                }
                homeCategory.setChilds(childs);
                items.add(homeCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds one ItemHome per section. Type "horizontal_live" fills only the auction list, while
     * any other type, including a missing one, fills only the news list; the unused list stays
     * null.
     */
    public static ArrayList<ItemHome> parseHomes(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<ItemHome> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String title = optString(jsonObject, "title");
                String type = optString(jsonObject, "type");
                String cardType = optString(jsonObject, "card_type");
                ArrayList<ItemNews> list = null;
                ArrayList<ItemAuction> auctions = null;
                if (type != null && type.equals("horizontal_live")) {
                    auctions = parseAuctions(optJsonArray(jsonObject, "items"));
                    // Marks the session as having live content only when a live section actually
                    // has items. Nothing here resets the flag to false.
                    if (auctions != null && auctions.size() > 0) {
                        MyApplication.getInstance().getSession().setHasLive(true);
                    }
                } else {
                    list = parseNewsList(optJsonArray(jsonObject, "items"));
                }
                ItemHome home = new ItemHome(title, type, cardType, list, auctions);
                items.add(home);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Unwraps the "data" array for parseHomes. A missing key gives null rather than an empty list.
     */
    public static ArrayList<ItemHome> parseHomeData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray array = optJsonArray(jsonObject, "data");
        return parseHomes(array);
    }

    /**
     * Unwraps the "tabhome" array for parseHomeCategories, giving null when the key is missing.
     */
    public static ArrayList<ItemHomeCategory> parseTabHomes(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray array = optJsonArray(jsonObject, "tabhome");
        return parseHomeCategories(array);
    }

    /**
     * Fills the caller's channel in place and returns that same instance, or null when either
     * argument is null. Each item with a non-blank src and title becomes ItemSimpleParam(title,
     * src). Only index 0 can set the channel URL, so with items [{src:"", title:"A"}, {src:"u2",
     * title:"B"}] the URL is left unchanged and params holds just B.
     */
    public static ItemChannel parseChannel(JSONObject jsonObject, ItemChannel channel) {
        if (jsonObject == null || channel == null) {
            return null;
        }
        String src = optString(jsonObject, "src");
        String livestreamType = optString(jsonObject, "livestream_type");
        String image = optString(jsonObject, "image");
        String youtubeUrl = optString(jsonObject, "youtube_url");
        JSONArray array = optJsonArray(jsonObject, "items");
        // Params are replaced only when "items" is an array; otherwise the channel keeps whatever
        // params it already had.
        if (array != null) {
            ArrayList<ItemSimpleParam> list;
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonKey = array.getJSONObject(i);
                    String key = optString(jsonKey, "src");
                    String value = optString(jsonKey, "title");
                    if (!MyApplication.getInstance().isBlank(key) && !MyApplication.getInstance().isBlank(value)) {
                        if (i == 0) {
                            channel.setUrl(key);
                        }
                        list.add(new ItemSimpleParam(value, key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            channel.setParams(list);
        }
        channel.setLink(livestreamType);
        channel.setThumbnail(image);
        channel.setType(youtubeUrl);
        return channel;
    }

    /**
     * Flattens each element's comment, author and news fields into one Comment. The first
     * non-object element ends the loop, and the partial list is returned.
     */
    public static ArrayList<Comment> parseCommentNews(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<Comment> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                int comment_id = optInt(jsonObject, "comment_id");
                String comment_message = optString(jsonObject, "comment_message");
                String comment_timeago = optString(jsonObject, "comment_timeago");
                String avatar = optString(jsonObject, "avatar");
                String fullname = optString(jsonObject, "fullname");
                String comment_update_at = optString(jsonObject, "comment_update_at");
                String news_id = optString(jsonObject, "news_id");
                String title = optString(jsonObject, "title");
                String timeago = optString(jsonObject, "timeago");
                String image = optString(jsonObject, "image");
                String contentType = optString(jsonObject, "content_type");
                String cardType = optString(jsonObject, "card_type");
                Comment comment = new Comment(comment_id, comment_message, comment_timeago, avatar, fullname, comment_update_at,
                        news_id, title, timeago, image, contentType, cardType);
                items.add(comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public static ArrayList<ItemNews> parseNewsList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<ItemNews> newses = new ArrayList<>();
        // The thumbnail size is computed once and shared by every item, instead of being looked up
        // for each element.
        String size = getThumbnailSize();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ItemNews news = parseNews(jsonObject, size);
                if (news != null) {
                    newses.add(news);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newses;
    }

    /**
     * Builds one ItemNews. A null size falls back to getThumbnailSize, so single-item callers may
     * pass null.
     */
    public static ItemNews parseNews(JSONObject jsonObject, String size) {
        if (jsonObject == null) {
            return null;
        }
        if (size == null) {
            size = getThumbnailSize();
        }
        String id = optString(jsonObject, "id");
        String rawTitle = optString(jsonObject, "title");
        // Uses "name" as the title when "title" is missing or reported blank by isBlank.
        String title = MyApplication.getInstance().isBlank(rawTitle) ? optString(jsonObject, "name") : rawTitle;
        String image = optString(jsonObject, "image");
        if (image != null) {
            // Swaps both known size tokens for the screen-based size. For example,
            // ".../100x100/a.jpg" with size "1080x607" becomes ".../1080x607/a.jpg", and URLs
            // without either token are unchanged.
            image = image.replace("100x100", size).replace("320x320", size);
        }
        String sapo = optString(jsonObject, "sapo");
        String publishDate = optString(jsonObject, "publishDate");
        String views = optString(jsonObject, "views");
        String comment = optString(jsonObject, "comment");
        int like = optInt(jsonObject, "like");
        String iconType = optString(jsonObject, "icon_type");
        String file = optString(jsonObject, "file");
        String type = optString(jsonObject, "type");
        String url = optString(jsonObject, "url");
        String youtubeUrl = optString(jsonObject, "youtube_url");
        String timeago = optString(jsonObject, "timeago");
        String fulltext = optString(jsonObject, "fulltext");

        JSONObject categoryObj = optJsonObject(jsonObject, "category");
        // category, layout and categoryType start as empty strings. Once a "category" object
        // exists, layout and categoryType take its "parent_id" and "type" even when those are
        // null. Name and id replace their defaults only when present.
        String category = "";
        String layout = "";
        String categoryType = "";
        // A top-level "category_id" is kept unless the nested category supplies its own id.
        String categoryId = optString(jsonObject, "category_id");
        if (categoryObj != null) {
            String name = optString(categoryObj, "name");
            String catId = optString(categoryObj, "id");
            category = name == null ? category : name;
            categoryId = catId == null ? categoryId : catId;
            layout = optString(categoryObj, "parent_id");
            categoryType = optString(categoryObj, "type");
        }
        String relates = optString(jsonObject, "relates");
        String contentType = optString(jsonObject, "content_type");
        String webview = optString(jsonObject, "webview");
        String link = optString(jsonObject, "link");
        String gallery = optString(jsonObject, "gallery");
        String cardType = optString(jsonObject, "card_type");
        String typeView = optString(jsonObject, "type_view");
        ItemNews news = new ItemNews(id, image, title, sapo, fulltext,
                views, comment, like, file, type,
                url, youtubeUrl, timeago, layout, categoryId,
                category, relates, publishDate, contentType,
                webview, link, iconType, gallery, cardType, typeView);
        news.setUpdateAt(optString(jsonObject, "update_at"));
        news.setCategoryType(categoryType);
        // Voice entries become label/URL pairs labelled "voice - location". A missing part is
        // concatenated as "null", so {voice:"A"} gives "A - null". A non-object entry is skipped
        // on its own.
        JSONArray voice = optJsonArray(jsonObject, "voice");
        if (voice != null) {
            ArrayList<ItemSimpleParam> values = new ArrayList<>();
            for (int i = 0; i < voice.length(); i++) {
                JSONObject jsonKey;
                try {
                    jsonKey = voice.getJSONObject(i);
                    String key = optString(jsonKey, "voice");
                    String desc = optString(jsonKey, "location");
                    String url_voice = optString(jsonKey, "file_fullpath");
                    values.add(new ItemSimpleParam(key + " - " + desc, url_voice));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            news.setSimpleParams(values);
        }
        return news;
    }

    /**
     * Maps each element to an ItemSchedule, with absent ints as 0, booleans as false and strings
     * as null. The first non-object element ends the loop.
     */
    public static ArrayList<ItemSchedule> parseSchedules(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<ItemSchedule> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonKey = array.getJSONObject(i);
                String item_id = optString(jsonKey, "item_id");
                int sync = optInt(jsonKey, "sync");
                String code = optString(jsonKey, "code");
                String frame = optString(jsonKey, "frame");
                String program = optString(jsonKey, "program");
                String description = optString(jsonKey, "description");
                boolean live = optBoolean(jsonKey, "live");
                boolean playback = optBoolean(jsonKey, "playback");
                String api_url = optString(jsonKey, "api_url");
                String live_url = optString(jsonKey, "live_url");
                ItemSchedule item = new ItemSchedule(item_id, sync, code, frame, program,
                        description, live, playback, api_url, live_url);
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns null when "dataSlide" is missing; otherwise returns the news list built with one
     * shared thumbnail size.
     */
    public static ArrayList<ItemNews> parseSlideNews(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray data = optJsonArray(jsonObject, "dataSlide");
        if (data == null) {
            return null;
        }
        return parseNewsList(data);
    }

    /**
     * Parses a user and stores it as the session user, but only when access_token is non-blank.
     * Without a token it returns null after reading every field, and the session's current user is
     * left as it was.
     */
    public static ItemUser parseUser(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        int id = optInt(jsonObj, "id");
        String email = optString(jsonObj, "email");
        String avatar = optString(jsonObj, "avatar");
        String phone = optString(jsonObj, "phone");
        String fullname = optString(jsonObj, "fullname");
        String gender = optString(jsonObj, "gender");
        String address = optString(jsonObj, "address");
        String birthday = optString(jsonObj, "birthday");
        String socialId = optString(jsonObj, "social_id");
        String accessToken = optString(jsonObj, "access_token");
        String fbToken = optString(jsonObj, "fb_token");
        String affiliateId = optString(jsonObj, "affiliate_id");
        boolean isPassword = optBoolean(jsonObj, "is_password");
        int role = optInt(jsonObj, "role");

        if (MyApplication.getInstance().isBlank(accessToken)) {
            return null;
        }
        ItemUser item = new ItemUser(id, email, avatar, phone, fullname, gender,
                address, birthday, socialId, accessToken, fbToken, affiliateId, role);
        item.setIsPassword(isPassword);
        MyApplication.getInstance().getSession().setUser(item);
        return item;
    }
}
