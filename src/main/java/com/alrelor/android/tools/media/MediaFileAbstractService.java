/*
 * Base class for one media file of a book. Subclasses give its ids, title, type, URI, offset,
 * length, validity, save behaviour and two ZMBean arrays, and rsyncLoadImage takes a
 * LoaderInterfaces listener. As in BookAbstractService, a JSON object serves as a typed key/value
 * store with defaults, and getConfigJson returns it as a string.
 */
package com.alrelor.android.tools.media;

import com.alrelor.android.tools.imageload.LoaderInterfaces;

import org.json.JSONObject;

public abstract class MediaFileAbstractService {
    public static final int MEDIA_FILE_TYPE_MP3 = 40964;
    /**
     * Shares its value, 40963, with BookAbstractService.BOOK_TYPE_EXT, so a bare int cannot tell
     * the two apart.
     */
    public static final int MEDIA_FILE_TYPE_URL = 40963;

    private JSONObject jsonObject = new JSONObject();

    /**
     * As in the book store, a failing put is swallowed here, and a failing get below returns def
     * instead of throwing.
     */
    public void setInt(String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setLong(String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setString(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setBoolean(String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public int getInt(String key, int def) {
        try {
            return jsonObject.getInt(key);
        } catch (Exception e) {
        }
        return def;
    }

    public long getLong(String key, long def) {
        try {
            return jsonObject.getLong(key);
        } catch (Exception e) {
        }
        return def;
    }

    public String getString(String key, String def) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
        }
        return def;
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            return jsonObject.getBoolean(key);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Serialises only the key/value store, not the values from the abstract getters.
     */
    public String getConfigJson() {
        return jsonObject.toString();
    }

    public abstract long getBookId();

    public abstract long getMediaId();

    public abstract String getTitle();

    public abstract int getMediaType();

    public abstract String getFileUri();

    public abstract long getOffset();

    public abstract long getLength();

    public abstract boolean isValid();

    public abstract boolean saveOpenInfo();

    public abstract String getFileFlag();

    public abstract ZMBean[] getCnZMBean();

    public abstract ZMBean[] getEnZMBean();

    public abstract void rsyncLoadImage(LoaderInterfaces.OnLoaderListener onLoaderListener);
}
