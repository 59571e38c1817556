/*
 * Persists user settings and per-article lists in SharedPreferences. Flags, font size and theme
 * are single values in the default preferences. Liked, saved and viewed article ids are each kept
 * as one comma-joined string, newest first and capped at 100, while read history is a
 * Gson-serialized list capped at 30. Each add method reads the whole list, changes it in memory
 * and writes it back with apply(). Login credentials live apart in the "CONFIG" file, which
 * ApiHelper reads for auto login.
 */
package vn.galnodex.longan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.theme.ThemeConfig;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemReadHistory;

public class PrefsHelper {
    /**
     * Holds the read-history JSON that saveReadHistory writes and getReadHistory reads.
     */
    private static String keyNotification = "KEY_NOTIFICATION";
    private static String keyBackgroundRadio = "KEY_BACKGROUND_RADIO";
    private static String keyPinPlayerTab = "KEY_PIN_PLAYER_TAB_HOME";
    private static String keyReceiveNotification = "KEY_RECEIVE_NOTIFICATION";
    private static String keyDarkMode = "KEY_DARK_MODE";
    private static String keyFontSize = "KEY_FONT_SIZE";
    /**
     * Selected for newsType 3. Every other type shares the viewed key.
     */
    private static String keySavedNewsId = "KEY_SAVED_NEWS_ID";
    private static String keyViewedNewsId = "KEY_VIEWED_NEWS_ID";
    private static String keyLikeNewsId = "KEY_LIKE_NEWS_ID";
    private static String keyTheme = "KEY_THEME";
    private static String keyAutoLogin = "KEY_AUTO_LOGIN";

    /**
     * Passing null for both values, as ApiHelper does when the server refuses the token, removes
     * the stored entries, so later reads get the null default.
     */
    public static void saveLogin(Context context, String username, String accessToken) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit();

        editor.putString("USERNAME", username);
        editor.putString("ACCESS_TOKEN", accessToken);

        editor.apply();
    }

    public static void setAutoLogin(Context context, boolean value) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(keyAutoLogin, value);
        editor.apply();
    }

    public static void setBackgroundRadio(Context context, boolean value) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(keyBackgroundRadio, value);
        editor.apply();
    }

    public static void setDarkMode(Context context, boolean value) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(keyDarkMode, value);
        editor.apply();
    }

    public static void setPinPlayerTab(Context context, boolean value) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(keyPinPlayerTab, value);
        editor.apply();
    }

    public static void setReceiveNotification(Context context, boolean value) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(keyReceiveNotification, value);
        editor.apply();
    }

    public static void addLikedNews(Context context, ItemNews obj) {
        if (obj == null || MyApplication.getInstance().isBlank(obj.getId())) {
            return;
        }

        ArrayList<String> savedIds = PrefsHelper.getLikedNewsIds(context);

        // An id that is already liked is not moved to the front, so the order reflects when each
        // article was first liked.
        if (savedIds != null && savedIds.contains(obj.getId())) {
            return;
        }

        if (savedIds == null) { // Don't have ids
            savedIds = new ArrayList<>();
        }

        // The newest id goes to index 0. On adding a 101st id, the last and oldest one is dropped,
        // keeping 100.
        savedIds.add(0, obj.getId());

        int len = savedIds.size();
        if (len > 100) {
            savedIds.remove(len - 1);
        }

        saveLikedNewsIds(context, savedIds);
    }

    public static void addReadHistory(Context context, ItemReadHistory obj) {
        if (obj == null || MyApplication.getInstance().isBlank(obj.getNewsId())) {
            return;
        }

        ArrayList<ItemReadHistory> lists = getReadHistory(context);

        // Each entry gets the front entry's index plus one, so if the front index is 4 the new
        // entry gets 5, and on an empty list it gets 0. removeReadHistory uses this index to
        // identify entries.
        int newestIndex = -1;

        if (lists != null) {
            if (lists.size() > 0) {
                ItemReadHistory item = lists.get(0);
                // Only the most recent entry is checked. Opening the same article in the same
                // category twice in a row adds nothing, but reading it again after another article
                // adds a second entry.
                if (item.getNewsId().equals(obj.getNewsId()) && item.getCategoryId().equals(obj.getCategoryId())) {
                    return;
                } else {
                    newestIndex = item.getIndex();
                }
            }
        } else {
            lists = new ArrayList<>();
        }

        long currentTime = obj.getTime();
        // A time of zero or less is replaced with the current time, written back into obj.
        if (currentTime <= 0) {
            currentTime = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();

            obj.setTime(currentTime);
        }
        obj.setIndex(newestIndex + 1);

        lists.add(0, obj);

        int len = lists.size();
        // Keeps at most 30 entries by dropping the oldest one at the end.
        if (len > 30) {
            lists.remove(len - 1);
        }

        saveReadHistory(context, lists);
    }

    public static void addNewsIdForType(Context context, ItemNews obj, int newsType) {
        if (obj == null || MyApplication.getInstance().isBlank(obj.getId())) {
            return;
        }

        ArrayList<String> savedIds = PrefsHelper.getNewsIds(context, newsType);

        if (savedIds != null && savedIds.contains(obj.getId())) {
            return;
        }

        if (savedIds == null) { // Don't have ids
            savedIds = new ArrayList<>();
        }

        savedIds.add(0, obj.getId());

        int len = savedIds.size();
        if (len > 100) {
            savedIds.remove(len - 1);
        }

        saveNewsIds(context, savedIds, newsType);
    }

    private static String formatHistoryDate(long millisecond) {
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        return format.format(new Date(millisecond));
    }

    public static boolean isAutoLogin(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharePref.getBoolean(keyAutoLogin, true);
    }

    public static boolean isBackgroundRadio(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharePref.getBoolean(keyBackgroundRadio, false);
    }

    public static boolean isDarkMode(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharePref.getBoolean(keyDarkMode, false);
    }

    public static boolean isPinPlayerTab(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharePref.getBoolean(keyPinPlayerTab, false);
    }

    public static boolean isReceiveNotification(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharePref.getBoolean(keyReceiveNotification, true);
    }

    public static boolean isLikedNews(Context context, ItemNews obj) {
        boolean check = false;

        if (obj == null || MyApplication.getInstance().isBlank(obj.getId())) {
            return check;
        }

        ArrayList<String> savedIds = PrefsHelper.getLikedNewsIds(context);

        if (savedIds != null && savedIds.contains(obj.getId())) {
            check = true;
        }

        return check;
    }

    public static boolean isNewsIdMarked(Context context, ItemNews obj, int newsType) {
        boolean check = false;

        if (obj == null || MyApplication.getInstance().isBlank(obj.getId())) {
            return check;
        }

        ArrayList<String> savedIds = PrefsHelper.getNewsIds(context, newsType);

        if (savedIds != null && savedIds.contains(obj.getId())) {
            check = true;
        }

        return check;
    }

    public static int getFontSize(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to 100 when no size has been saved.
        return sharePref.getInt(keyFontSize, 100);
    }

    public static ArrayList<String> getLikedNewsIds(Context context) {
        String idString = getLikedNewsIdString(context);
        if (MyApplication.getInstance().isBlank(idString)) {
            return null;
        }

        // Ids must not contain commas, because the stored string is split on ",". For example,
        // "b,a" reads back as [b, a].
        String[] split = idString.split(",");

        return new ArrayList<>(Arrays.asList(split));
    }

    public static String getLikedNewsIdString(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharePref.getString(keyLikeNewsId, null);
    }

    public static ArrayList<ItemReadHistory> getReadHistory(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        String result = sharePref.getString(keyNotification, null);
        if (MyApplication.getInstance().isBlank(result)) {
            return null;
        }

        Type type = new TypeToken<List<ItemReadHistory>>() {
        }.getType();
        Gson gson = new Gson();
        ArrayList<ItemReadHistory> readHistory = gson.fromJson(result, type);

        // The display date is recomputed from the stored time on every read, so it follows the
        // device's current time zone. Entries with no time keep whatever date they were saved
        // with.
        if (readHistory != null) {
            for (int i = 0; i < readHistory.size(); i++) {
                ItemReadHistory item = readHistory.get(i);
                if (item.getTime() > 0) {
                    item.setDate(formatHistoryDate(item.getTime()));
                }
            }
        }

        return readHistory;
    }

    public static ArrayList<String> getNewsIds(Context context, int newsType) {
        String idString = getNewsIdString(context, newsType);
        if (MyApplication.getInstance().isBlank(idString)) {
            return null;
        }

        String[] split = idString.split(",");

        return new ArrayList<>(Arrays.asList(split));
    }

    public static String getNewsIdString(Context context, int newsType) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        String key;

        // Type 3 selects the saved list, and any other value maps to the viewed list, matching
        // saveNewsIds.
        if (newsType == 3) {
            key = keySavedNewsId;
        } else {
            key = keyViewedNewsId;
        }

        return sharePref.getString(key, null);
    }

    public static int getTheme(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to ThemeConfig.previousIndex when no theme has been saved.
        return sharePref.getInt(keyTheme, ThemeConfig.previousIndex);
    }

    public static void removeReadHistory(Context context, ItemReadHistory obj) {
        ArrayList<ItemReadHistory> lists = getReadHistory(context);
        if (lists == null) {
            return;
        }

        for (int i = 0; i < lists.size(); i++) {
            ItemReadHistory item = lists.get(i);
            // Entries are matched by index rather than by article id, so obj should come from
            // getReadHistory. The indices of the remaining entries stay as they are.
            if (obj.getIndex() == item.getIndex()) {
                lists.remove(item);

                saveReadHistory(context, lists);

                return;
            }
        }
    }

    public static void removeNewsIdForType(Context context, ItemNews obj, int newsType) {
        ArrayList<String> savedIds = PrefsHelper.getNewsIds(context, newsType);
        if (savedIds == null) {
            return;
        }

        // Only the first occurrence of the id is removed, and nothing is written when the id is
        // absent.
        if (savedIds.contains(obj.getId())) {
            savedIds.remove(obj.getId());

            saveNewsIds(context, savedIds, newsType);
        }
    }

    public static void setFontSize(Context context, int size) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt(keyFontSize, size);
        editor.apply();
    }

    private static void saveLikedNewsIds(Context context, ArrayList<String> stringArrayList) {
        String result;

        // An empty list is written as "", which the readers treat as blank and return null for.
        if (stringArrayList != null && stringArrayList.size() > 0) {
            result = TextUtils.join(",", stringArrayList);
        } else {
            result = "";
        }

        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(keyLikeNewsId, result);
        editor.apply();
    }

    private static void saveReadHistory(Context context, ArrayList<ItemReadHistory> historyList) {

        Type type = new TypeToken<List<ItemReadHistory>>() {
        }.getType();
        Gson gson = new Gson();

        String result;

        // An emptied history is written as "", so getReadHistory returns null rather than an empty
        // list.
        if (historyList != null && historyList.size() != 0) {
            result = gson.toJson(historyList, type);
        } else {
            result = "";
        }

        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(keyNotification, result);
        editor.apply();
    }

    private static void saveNewsIds(Context context, ArrayList<String> stringArrayList, int newsType) {
        String values;

        if (stringArrayList != null && stringArrayList.size() > 0) {
            values = TextUtils.join(",", stringArrayList);
        } else {
            values = "";
        }

        String key;

        if (newsType == 3) {
            key = keySavedNewsId;
        } else {
            key = keyViewedNewsId;
        }

        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(key, values);
        editor.apply();
    }

    public static void setTheme(Context context, int value) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt(keyTheme, value);
        editor.apply();
    }
}
